/*
 * Posts a runnable to the main looper's queue, so it runs later on the UI thread, even when called
 * from that thread.
 */
package com.cc.web.container.widget;

import android.os.Handler;
import android.os.Looper;

public class TaskUtil {
    public static void postOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
