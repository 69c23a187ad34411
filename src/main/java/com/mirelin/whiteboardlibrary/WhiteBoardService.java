/*
 * Holds one lazily created WhiteBoardSDK per process through getInstance, which uses
 * double-checked creation locked on RtcService's class object; getSdk hands out that SDK.
 */
package com.mirelin.whiteboardlibrary;

import com.mirelin.common.agora.RtcService;

public class WhiteBoardService {
    private final String TAG = "RtcService";
    private WhiteBoardSDK whiteBoardSDK;
    private static WhiteBoardService sInstance = null;

    /**
     * The constructor is public, so code that bypasses getInstance gets a separate SDK object.
     */
    public WhiteBoardService() {
        whiteBoardSDK = new WhiteBoardSDK();
    }

    public WhiteBoardSDK getSdk() {
        return whiteBoardSDK;
    }

    public static WhiteBoardService getInstance() {
        if (sInstance == null) {
            synchronized (RtcService.class) {
                if (sInstance == null) {
                    sInstance = new WhiteBoardService();
                }
            }
        }
        return sInstance;
    }

}
