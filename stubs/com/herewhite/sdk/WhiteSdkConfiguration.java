// Stand-in for the Netless whiteboard SDK's WhiteSdkConfiguration (the stand-in needs no app id or region).
package com.herewhite.sdk;

import com.herewhite.sdk.domain.Region;

public class WhiteSdkConfiguration {
    private final String appId;
    private boolean log;
    private Region region;
    private boolean userCursor;
    private boolean enableInterrupterAPI;

    public WhiteSdkConfiguration(String appId, boolean log) {
        this.appId = appId;
        this.log = log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setUserCursor(boolean userCursor) {
        this.userCursor = userCursor;
    }

    public void setEnableInterrupterAPI(boolean enableInterrupterAPI) {
        this.enableInterrupterAPI = enableInterrupterAPI;
    }
}
