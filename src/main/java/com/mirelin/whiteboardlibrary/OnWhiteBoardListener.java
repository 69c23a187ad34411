/*
 * Callbacks through which WhiteBoardSDK reports join success or failure and room state changes to
 * the app; WhiteBoardSDK skips each call when no listener is set.
 */
package com.mirelin.whiteboardlibrary;

import com.herewhite.sdk.Room;
import com.herewhite.sdk.domain.RoomState;

public interface OnWhiteBoardListener {
    /**
     * 加入白板成功
     */
    void OnJoinedWhiteBoard(Room room);

    /**
     * 加入白板失败
     */
    void OnJoinFailWhiteBoard(String errmsg);

    /**
     * 白板通用callback
     */
    void OnCallback(boolean success);

    /**
     * 房间状态变化
     *
     * @param modifyState 房间状态
     */
    void onRoomStatusChanged(RoomState modifyState);

    /**
     * 教师屏蔽与反屏蔽的callback
     */
    void OnMuteWriteCallback(boolean success);
}
