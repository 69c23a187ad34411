/*
 * Shows short toasts through H5Manager's application context; the String overload reposts itself
 * to the main looper when called off it, while the resource-id overload runs on the caller's
 * thread.
 */
package com.cc.web.container.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cc.web.container.H5Manager;

public class H5ToastUtil {
    public static void show(int resId) {
        Toast.makeText(H5Manager.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(String msg) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(msg));
            return;
        }
        Toast.makeText(H5Manager.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
