/*
 * Serializable bag of what a whiteboard session needs: app id, room UUID and token, numeric user
 * id and the music score. It stores values through getters and setters with no checks. Serializing
 * it also serializes musicScoreModel, so a non-null score of a type that is not Serializable makes
 * writing fail with NotSerializableException.
 */
package com.mirelin.whiteboardlibrary.models;

import com.mirelin.common.models.MusicScoreModel;

import java.io.Serializable;

public class WhiteBoardModel implements Serializable {
    private String appId;
    private String roomUUID;
    private String roomToken;
    private int userId;
    private MusicScoreModel musicScoreModel;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRoomUUID() {
        return roomUUID;
    }

    public void setRoomUUID(String roomUUID) {
        this.roomUUID = roomUUID;
    }

    public String getRoomToken() {
        return roomToken;
    }

    public void setRoomToken(String roomToken) {
        this.roomToken = roomToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public MusicScoreModel getMusicScoreModel() {
        return musicScoreModel;
    }

    public void setMusicScoreModel(MusicScoreModel musicScoreModel) {
        this.musicScoreModel = musicScoreModel;
    }
}
