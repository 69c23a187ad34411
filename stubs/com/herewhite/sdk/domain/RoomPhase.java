// Stand-in for the Netless whiteboard SDK's RoomPhase: a client's connection phase.
package com.herewhite.sdk.domain;

public enum RoomPhase {
    connected, disconnected
}
