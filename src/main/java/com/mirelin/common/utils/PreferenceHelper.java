/*
 * Static wrapper around one private SharedPreferences file named pianostudy. Every other method
 * dereferences the field set by init, so init must run first. Writes use apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.mirelin.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置，MainApplication 启动时 init
 */
public class PreferenceHelper {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("pianostudy", Context.MODE_PRIVATE);
    }

    public static void applyString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void applyBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void applyInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    // 退出或登录过期时清除用户信息
    public static void clearUserInfo() {
        // Removes the five user keys in one edit; the device number and debug flag stay.
        // MainApplication's cached token, nickname and avatar are cleared separately by its reset.
        preferences.edit().remove("PRE_USER_TOKEN").remove("PRE_USER_AVATAR").remove("PRE_USER_NAME")
                .remove("PRE_USER_NICK_NAME").remove("PRE_USER_ID").apply();
    }
}
