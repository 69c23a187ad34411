// Stand-in for the Netless whiteboard SDK's WhiteSdk: joins in-process boards (see Room) instead of Netless' servers.
package com.herewhite.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.SDKError;

public class WhiteSdk {
    private final WhiteboardView view;
    private CommonCallback commonCallback;
    private Room room;
    private RoomListener listener;

    public WhiteSdk(WhiteboardView view, Context context, WhiteSdkConfiguration configuration) {
        // Context and configuration are dropped here, so app id, logging and region settings have
        // no effect, unlike the real SDK.
        this.view = view;
    }

    public void setCommonCallbacks(CommonCallback callback) {
        this.commonCallback = callback;
    }

    public void joinRoom(RoomParams params, RoomListener listener, Promise<Room> promise) {
        if (TextUtils.isEmpty(params.uuid) || TextUtils.isEmpty(params.roomToken)) {
            SDKError error = new SDKError("uuid or roomToken is empty");
            if (commonCallback != null) {
                commonCallback.throwError(error.getMessage());
            }
            promise.catchEx(error);
            return;
        }
        releaseRoom();
        this.listener = listener;
        room = Room.join(params, listener, view);
        listener.onPhaseChanged(RoomPhase.connected);
        promise.then(room);
    }

    public void releaseRoom() {
        if (room != null) {
            room.leave();
            room = null;
            listener.onPhaseChanged(RoomPhase.disconnected);
        }
    }
}
