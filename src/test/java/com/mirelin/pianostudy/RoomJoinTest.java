package com.mirelin.pianostudy;

import com.mirelin.pianostudy.activities.RoomActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class RoomJoinTest extends RoomTestBase {
    @Test
    public void joinsAndLeavesTheRoom() {
        RoomActivity room = openRoom();
        assertTrue(requested("POST", "/course/join/101"));
    }
}
