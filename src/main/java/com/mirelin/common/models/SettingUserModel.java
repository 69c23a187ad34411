/*
 * Serializable bean of four int fields: id, userId, videoLayout and instrumentId.
 * AccountService.saveUserSetting turns an instance into a JSON request body with Gson, so renaming
 * a field changes the key sent to the server, and unset fields go out as 0.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class SettingUserModel implements Serializable {
    private int id;
    private int userId;
    private int videoLayout;
    private int instrumentId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getVideoLayout() {
        return videoLayout;
    }

    public void setVideoLayout(int videoLayout) {
        this.videoLayout = videoLayout;
    }

    public int getInstrumentId() {
        return instrumentId;
    }

    public void setInstrumentId(int instrumentId) {
        this.instrumentId = instrumentId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
