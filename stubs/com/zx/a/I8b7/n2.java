// Stand-in for the ZX device-id SDK's obfuscated n2: logs a failure with its cause.
package com.zx.a.I8b7;

import android.util.Log;

public class n2 {
    public static void a(Throwable e, StringBuilder message) {
        Log.e("ZXSDK", message.append(e.getMessage()).toString(), e);
    }
}
