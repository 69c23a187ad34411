/*
 * Converts between pixels and dp using the system display density, rounding half up. For example,
 * 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
 */
package com.cc.web.container.util;

import android.content.res.Resources;

public class H5DisplayUtil {
    public static int px2dp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
