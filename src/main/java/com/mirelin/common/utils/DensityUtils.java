/*
 * Converts dp to px with a 0.5 rounding offset: 10 dp at density 2.75 gives 28.0.
 */
package com.mirelin.common.utils;

import android.content.Context;

public class DensityUtils {
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }
}
