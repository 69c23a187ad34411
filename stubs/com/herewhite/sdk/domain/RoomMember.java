// Stand-in for the Netless whiteboard SDK's RoomMember: a joined client's payload ({uid}) and member state.
package com.herewhite.sdk.domain;

public class RoomMember {
    private final Object payload;
    private final MemberState memberState;

    public RoomMember(Object payload, MemberState memberState) {
        this.payload = payload;
        this.memberState = memberState;
    }

    public Object getPayload() {
        return payload;
    }

    public MemberState getMemberState() {
        return memberState;
    }
}
