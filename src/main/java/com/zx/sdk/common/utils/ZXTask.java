/*
 * Wraps a Runnable so that any Throwable it throws is caught instead of propagated. When an error
 * callback is present, the failure is sent as MESSAGE_ON_ZXID_RECEIVED with code 10008, then
 * passed to n2.a with a start-failed prefix.
 */
package com.zx.sdk.common.utils;

import com.zx.a.I8b7.m1;
import com.zx.a.I8b7.n2;
import com.zx.a.I8b7.y2;

public class ZXTask implements Runnable {
    private Runnable r;
    private ErrorCallback errorCallback;

    public ZXTask(Runnable r, ErrorCallback errorCallback) {
        this.r = r;
        this.errorCallback = errorCallback;
    }

    @Override
    public void run() {
        // A null wrapped task makes run do nothing. When errorCallback is null, a failure is
        // swallowed with no report.
        try {
            if (r != null) {
                r.run();
            }
        } catch (Throwable e) {
            if (errorCallback != null) {
                ((y2)errorCallback).a.c.onMessage("MESSAGE_ON_ZXID_RECEIVED", m1.a(10008, e.getMessage()));
                n2.a(e, new StringBuilder().append("ZXCore start failed: "));
            }
        }
    }

    public interface ErrorCallback {

    }
}
