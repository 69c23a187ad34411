/*
 * Serializable pair of whiteboard room uuid and token strings, exposed through getters only.
 */
package com.mirelin.medialibrary.media;

import java.io.Serializable;

/**
 * 白板房间配置 {uuid, token}
 */
public class WBConfig implements Serializable {
    private String uuid;
    private String token;

    public String getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }
}
