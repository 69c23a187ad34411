/*
 * Resolves colors and drawables through the context set by H5Manager.init, so that call must have
 * run first.
 */
package com.cc.web.container.util;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.cc.web.container.H5Manager;

public class ResourceUtil {
    public static int getColor(int resId) {
        return ContextCompat.getColor(H5Manager.getAppContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(H5Manager.getAppContext(), resId);
    }
}
