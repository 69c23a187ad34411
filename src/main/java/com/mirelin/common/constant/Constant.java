/*
 * Build flags and server settings. Both host getters return the host system property when it is
 * set. Otherwise they return a debug or release placeholder chosen by IS_DEBUG.
 */
package com.mirelin.common.constant;

public class Constant {
    public static final boolean IS_TEACHER = false;
    public static boolean IS_DEBUG = false;

    // 唯一的主机设置：系统属性 pianostudy.host（如 http://127.0.0.1:8765，结尾不带 /），未设置时用占位主机
    private static String hostSetting() {
        String host = System.getProperty("pianostudy.host");
        // An empty property counts as unset.
        return host == null || host.isEmpty() ? null : host;
    }

    public static String getHost() {
        String host = hostSetting();
        // IS_DEBUG is mutable and read on each call.
        return host != null ? host : (IS_DEBUG ? "http://qaapi.example" : "http://api.example");
    }

    public static String getHost2() {
        String host = hostSetting();
        return host != null ? host : (IS_DEBUG ? "http://qalog.example" : "http://log.example");
    }

    public static String getAppKey() {
        return "pianostudy-android";
    }
}
