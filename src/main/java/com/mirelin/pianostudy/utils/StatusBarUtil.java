/*
 * Makes the status bar transparent and lets the activity's layout run underneath it.
 */
package com.mirelin.pianostudy.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class StatusBarUtil {

    /**
     * 使状态栏透明，内容延伸到状态栏下（保留已设置的状态栏样式）
     */
    public static void setTransparentForWindow(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decorView = activity.getWindow().getDecorView();
        // ORing into the current flags keeps those set earlier. With LAYOUT_FULLSCREEN the content
        // starts at the top of the screen, so views must pad for the status bar themselves.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
