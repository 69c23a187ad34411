/*
 * Gets device identifiers from an OAID library through reflection, so nothing here depends on that
 * library at compile time. Each method returns null when the library's classes or methods are
 * missing or any reflective call throws.
 */
package com.mirelin.common.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public final class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * Calls the library's static getClientId with no arguments. The context parameter is unused.
     */
    public static String getClientDeviceId(Context context) {
        String clientId = null;
        try {
            Class<?> identifierClass = Class.forName("com.github.gzuliyujiang.oaid.DeviceIdentifier");
            Method getId = identifierClass.getMethod("getClientId");
            Object ret = getId.invoke(null);
            clientId = ret != null ? ret.toString() : null;
        } catch (Exception e) {
            Log.i(TAG, "OAID getClientId not available");
            return null;
        }
        return clientId;
    }

    public static String getDeviceId(Context context){
        String  deviceId = null;
        try {
            Class<?> oaidClass = Class.forName("com.github.gzuliyujiang.oaid.DeviceID");
            Method supported = oaidClass.getMethod("supportedOAID", Context.class);
            // A null Boolean throws when unboxed, which is caught and gives null.
            Boolean isSupported = (Boolean) supported.invoke(null, context);
            // getOAID is only called when supportedOAID returns true. An unsupported device
            // returns null.
            if (isSupported) {
                Class<?> identifierClass = Class.forName("com.github.gzuliyujiang.oaid.DeviceIdentifier");
                Method getId = identifierClass.getMethod("getOAID", Context.class);
                Object ret = getId.invoke(null, context);
                deviceId = ret != null ? ret.toString() : null;
            }
        } catch (Exception e) {
            Log.i(TAG, "OAID not available");
            return null;
        }
        return deviceId;
    }
}
