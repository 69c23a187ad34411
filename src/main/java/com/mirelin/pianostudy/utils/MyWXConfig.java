/*
 * Holds one app id string constant for other code to read.
 */
package com.mirelin.pianostudy.utils;

public final class MyWXConfig {
    public static final String APP_ID = "YOUR_WX_APP_ID";
}
