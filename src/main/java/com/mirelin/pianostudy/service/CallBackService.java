/*
 * IntentService whose onHandleIntent does nothing; the push callbacks are plain public methods.
 * Only onReceiveClientId acts: it stores the client id in the shared MainApplication.pushClientId,
 * and only when isDomesticVersion returns true.
 */
package com.mirelin.pianostudy.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.mirelin.pianostudy.MainApplication;

public class CallBackService extends IntentService {

    public CallBackService() {
        super("CallBackService");
    }

    /**
     * 获取推送的clientId
     * @param context
     * @param clientId
     */
    public void onReceiveClientId(Context context, String clientId) {
        if (isDomesticVersion()) {
            MainApplication.pushClientId = clientId;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * 接收到透传消息
     * @param context
     * @param jo
     */
    public void onReceiveMessageData(Context context, Object jo) {

    }

    public void onNotificationMessageClicked(Context context, Object msg) {

    }

    // 国内版/国际版辨别
    private boolean isDomesticVersion() {
        // Constant result, so the international behaviour applies.
        return false;
    }
}
