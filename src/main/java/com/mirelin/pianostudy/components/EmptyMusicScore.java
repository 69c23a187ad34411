/*
 * A LinearLayout that adds nothing beyond the constructor used for XML inflation.
 */
package com.mirelin.pianostudy.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 课堂无乐谱时的空白提示（内含上传乐谱按钮 empty_btn_upload_music）
 */
public class EmptyMusicScore extends LinearLayout {
    public EmptyMusicScore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
