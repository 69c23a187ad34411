/*
 * Holds one static check of the screen's size class.
 */
package com.mirelin.pianostudy.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ToolUtils {

    /**
     * 是否为平板（屏幕尺寸 large 及以上）
     */
    public static boolean isTabletDevice(Context context) {
        // The mask keeps only the size bits. LARGE and XLARGE pass while SMALL and NORMAL fail,
        // because the constants rise in that order.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
