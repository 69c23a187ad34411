/*
 * Maps the active connection to one code: 0 when there is none or it is not connected, 1 for
 * Wi-Fi, and for any other connected type 4 when the subtype is LTE, otherwise 2. The codes skip
 * 3; MainApplication hands this code as text to H5Manager.
 */
package com.mirelin.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;//4G以外的移动网络
    public static final int NETWORK_4G = 4;

    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE ? NETWORK_4G : NETWORK_MOBILE;
    }
}
