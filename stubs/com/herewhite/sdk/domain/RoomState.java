// Stand-in for the Netless whiteboard SDK's RoomState: a snapshot of a board as one client sees it.
package com.herewhite.sdk.domain;

import com.google.gson.Gson;

public class RoomState {
    private final SceneState sceneState;
    private final RoomMember[] roomMembers;

    public RoomState(SceneState sceneState, RoomMember[] roomMembers) {
        this.sceneState = sceneState;
        this.roomMembers = roomMembers;
    }

    public SceneState getSceneState() {
        return sceneState;
    }

    public RoomMember[] getRoomMembers() {
        return roomMembers;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
