package com.mirelin.common.agora;

import com.mirelin.common.constant.Constant;

public class RTCConfig {
    // 白板的 appId，与接口的 appKey 相同
    public static String WB_APP_ID() {
        return Constant.getAppKey();
    }
}
