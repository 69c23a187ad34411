/*
 * Lets the activity draw behind the system bars, then pads its content view by the bar insets so
 * content stays clear of them. On API 35 and later, the decor is told not to fit system windows.
 * On every API level, a listener on android.R.id.content applies the current system-bar insets as
 * padding each time insets are dispatched.
 */
package com.mirelin.pianostudy.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 边沿到边沿显示工具类，用于将界面设为全屏显示
 */
public class EdgeToEdgeUtil {
    public static void setupEdgeToEdge(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES
                .VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        }

        final View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
                Rect systemInsets = new Rect();

                systemInsets.left = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left;
                systemInsets.top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                systemInsets.right = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right;
                systemInsets.bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;

                // Replaces any padding the content view already had.
                v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right,
                        systemInsets.bottom);
                // Returning CONSUMED stops the insets from reaching child views, so they do not
                // add their own padding on top.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }
}
