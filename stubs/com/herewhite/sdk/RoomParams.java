// Stand-in for the Netless whiteboard SDK's RoomParams: which room to join and as whom.
package com.herewhite.sdk;

import com.herewhite.sdk.domain.CameraBound;
import com.herewhite.sdk.domain.Region;

public class RoomParams {
    final String uuid;
    final String roomToken;
    final String uid;
    /**
     * Kept but never applied here.
     */
    private CameraBound cameraBound;
    private Region region;

    public RoomParams(String uuid, String roomToken, String uid) {
        this.uuid = uuid;
        this.roomToken = roomToken;
        this.uid = uid;
    }

    public void setCameraBound(CameraBound cameraBound) {
        this.cameraBound = cameraBound;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
