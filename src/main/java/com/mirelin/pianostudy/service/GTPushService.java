/*
 * Empty Service: it does no work, and onBind returns null, so clients cannot bind to it.
 */
package com.mirelin.pianostudy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GTPushService extends Service {
    public GTPushService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
