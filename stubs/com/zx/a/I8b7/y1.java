// Stand-in for the ZX device-id SDK's obfuscated y1: its error log.
package com.zx.a.I8b7;

import android.util.Log;

public class y1 {
    public static void a(Exception e) {
        Log.e("ZXSDK", String.valueOf(e.getMessage()), e);
    }
}
