package com.mirelin.pianostudy.components.dargView;

/**
 * Callback for a DraggableLayout gesture that ended without passing the touch slop.
 */
public interface OnDragViewClickListener {
    // 点击（未拖动）时回调，坐标为点击位置
    void onClickButton(float x, float y);
}
