// Stand-in for the Netless whiteboard SDK's Region (data-centre choice; unused by the in-process board).
package com.herewhite.sdk.domain;

public enum Region {
    cn
}
