/*
 * Holds one dialog element's text and styling; -1 means "not set", and visibility defaults to
 * View.GONE.
 */
package com.mirelin.pianostudy.components.dialog;

import android.view.View;

public class DialogTextConfig {

    public CharSequence text;
    public float textSize;
    public int textColor;
    public int gravity;
    public int visiable;

    public DialogTextConfig() {
        textSize = -1;
        textColor = -1;
        gravity = -1;
        visiable = View.GONE;
    }
}
