/*
 * Fourteen message kinds; every name from UpdateWhiteBoard onward concerns the whiteboard.
 */
package com.mirelin.rtmlibrary;

/**
 * RTM 频道消息类型，消息体 {"type": ordinal(), "data": {...}}，顺序即协议值，只能在末尾追加
 */
public enum MessageType {
    /**
     * Ordinals run from 0 here to 13 at LiteWhiteBoardCapability, so "type": 5 means
     * UpdateWhiteBoard.
     */
    EnablePen,
    RingBell,
    AddStar,
    SwitchVideo,
    KickoutRoom,
    UpdateWhiteBoard,
    LiteWhiteBoardStroke,
    LiteWhiteBoardErase,
    LiteWhiteBoardClear,
    LiteWhiteBoardPageChange,
    LiteWhiteBoardSyncRequest,
    LiteWhiteBoardFullSync,
    SwitchWhiteBoardVersion,
    LiteWhiteBoardCapability
}
