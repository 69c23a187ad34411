/*
 * Reads action-bar and status-bar heights in pixels. It also sets or clears the light-status-bar
 * flag, which switches the status bar icons between dark and light.
 */
package com.cc.web.container.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

public class StatusBarHelper {
    public static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's actionBarSize and converts it to pixels. Returns 0 when the theme
        // does not define it.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getStatusbarHeight(Context context) {
        // Looks up the platform dimen by name and returns 0 when that resource is absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** 浅色状态栏：深色图标 */
    public static void setStatusBarLightMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /** 深色状态栏：浅色图标 */
    public static void setStatusBarDarkMode(Activity activity) {
        setLightStatusBar(activity, false);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        // The light status bar flag exists from API 23 (M). Below that level, or for a null
        // activity, nothing changes.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Only this one bit is set or cleared; all other system UI flags are kept.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
    }
}
