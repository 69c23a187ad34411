/*
 * Serializable holder of room join data: app id, channel, RTC and RTM tokens, user id, role and
 * whiteboard config. Fields are exposed through getters only, and nothing here sets them.
 */
package com.mirelin.common.models;

import com.mirelin.medialibrary.media.WBConfig;

import java.io.Serializable;

public class AgoraModel implements Serializable {
    private String appId;
    private String channel;
    private String rtcToken;
    private String rtmToken;
    private int userId;
    private String role;
    private WBConfig wbConfig;

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public String getRtmToken() {
        return rtmToken;
    }

    public int getUserId() {
        return userId;
    }

    public String getRole() {
        return role;
    }

    public WBConfig getWbConfig() {
        return wbConfig;
    }
}
