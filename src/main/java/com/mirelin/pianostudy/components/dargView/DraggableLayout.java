/*
 * A FrameLayout that handles the whole touch gesture itself. A gesture that stays within the
 * system touch slop ends as a click reported through OnDragViewClickListener. A longer gesture,
 * when dragging is allowed, moves every child by the finger's motion, clamped so a child larger
 * than the container never leaves a gap and a smaller child stays put.
 */
package com.mirelin.pianostudy.components.dargView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 视频容器：允许拖动时，超出容器的画面可随手指在容器内平移；未移动则视为点击
 */
public class DraggableLayout extends FrameLayout {
    private boolean allowDrag = false;
    private OnDragViewClickListener onDragViewClickListener;
    private float downX, downY, lastX, lastY;
    private boolean isDragging;

    public DraggableLayout(Context context) {
        super(context);
    }

    public DraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
        // Turning drag off snaps every child back to its untranslated place.
        if (!allowDrag) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setTranslationX(0);
                getChildAt(i).setTranslationY(0);
            }
        }
    }

    public void setOnDragViewClickListener(OnDragViewClickListener listener) {
        this.onDragViewClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                isDragging = false;
                // Claiming DOWN is what makes the following MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once the slop is passed, isDragging stays true until the next DOWN, so drifting
                // back near the start point does not turn the gesture into a click.
                if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
                    isDragging = true;
                }
                // With drag off, motion past the slop still cancels the click but moves nothing.
                if (allowDrag && isDragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        child.setTranslationX(clamp(child.getTranslationX() + event.getRawX() - lastX, getWidth() - child.getWidth()));
                        child.setTranslationY(clamp(child.getTranslationY() + event.getRawY() - lastY, getHeight() - child.getHeight()));
                    }
                }
                // Updated on every MOVE, so the first drag step moves only by the change since the
                // last event, not by the whole slop distance.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!isDragging && onDragViewClickListener != null) {
                    onDragViewClickListener.onClickButton(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // 平移范围：画面边缘不进入容器内
    private static float clamp(float value, int min) {
        // Keeps value between min(min, 0) and 0. For a container 1000 wide and a child 1600 wide
        // the range is -600..0, so 50 becomes 0 and -700 becomes -600. A child 800 wide always
        // gets 0.
        return Math.max(Math.min(value, 0), Math.min(min, 0));
    }
}
