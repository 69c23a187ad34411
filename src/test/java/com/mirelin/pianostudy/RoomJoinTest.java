package com.mirelin.pianostudy;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirelin.common.models.CourseModel;
import com.mirelin.pianostudy.activities.RoomActivity;
import com.mirelin.rtmlibrary.RTMSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc2.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.Metadata;
import io.agora.rtm.MetadataItem;
import io.agora.rtm.ResultCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Room joins against the test server and a teacher-side client. teacherSaw records STUDENT on join
 * and -STUDENT on leave.
 */
public class RoomJoinTest extends RoomTestBase {
    @Test
    public void joinsVideoMessagingAndBoardThenLogsOutOfTheRoom() {
        RoomActivity room = openRoom();
        assertTrue(requested("POST", "/course/join/101"));
        // connecting and connected are no interruption
        assertFalse(ShadowLog.getLogsForTag("logo-info").stream().anyMatch(l -> l.msg.contains("onConnectionInterrupted")));
        // The server keeps the student's stay in the room under the lesson id.
        assertTrue(server.rooms.containsKey(LESSON));
        // RTM: the student's client wrote its metadata where the teacher reads it
        List<String> meta = new ArrayList<>();
        // meta is checked right after this call, so the callback must run before getUserMetadata
        // returns.
        teacherRtm.getStorage().getUserMetadata(String.valueOf(STUDENT), new ResultCallback<Metadata>() {
            @Override
            public void onSuccess(Metadata m) {
                for (MetadataItem i : m.getItems()) meta.add(i.getKey() + "=" + i.getValue());
            }

            @Override
            public void onFailure(ErrorInfo e) {
            }
        });
        assertTrue(meta.toString(), meta.contains("liteWhiteBoard=v1"));
        waitFor("the lite board", () -> room.findViewById(R.id.liteWhiteView).getVisibility() == View.VISIBLE);

        closeRoom();
        // All three are needed: the logout request, the teacher seeing the leave, and messaging
        // disconnected.
        waitFor("left the room", () -> requested("DELETE", "/course/logout/room/101") && teacherSaw.contains(-STUDENT)
                && !RTMSDK.getInstance().isConnected());
        assertFalse(server.rooms.containsKey(LESSON));
    }

    /** The connection drops while the app is in the background: back in front, the room joins again. */
    @Test
    public void rejoinsAfterConnectionLostInBackground() throws Exception {
        openRoom();
        // pause().stop() puts the room in the background before the connection drops.
        roomController.pause().stop();
        RtcEngine.loseConnection();
        // Cleared so that only the leave and join after the drop count.
        teacherSaw.clear();
        roomController.restart().resume();
        waitFor("rejoined", () -> teacherSaw.contains(-STUDENT) && teacherSaw.contains(STUDENT) && RTMSDK.getInstance().isConnected());
    }

    @Test
    public void inRoomOnAnotherDeviceAsksThenForceEnters() {
        server.rooms.put(LESSON, new JsonObject()); // a stay from another device
        RoomActivity room = startRoom(lesson(LESSON));
        waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.device_is_join), ((TextView) d.findViewById(R.id.messageTextView)).getText().toString());
        d.findViewById(R.id.btn_cancel).performClick(); // "确定"
        // The forced join carries forceEnter=true.
        waitFor("joined by force", () -> requested("POST", "/course/join/101?forceEnter=true") && teacherSaw.contains(STUDENT));
        assertFalse(room.isFinishing());
    }

    @Test
    public void unreachableServerShowsADialogThatLeaves() {
        CourseModel lesson = lesson(LESSON);
        server.stop(); // 网络不通
        RoomActivity room = startRoom(lesson);
        waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The failure dialog's button closes the room.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void declinedPromptOrRefusedJoinLeaves() {
        server.rooms.put(LESSON, new JsonObject());
        RoomActivity room = startRoom(lesson(LESSON));
        waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_ok).performClick(); // "取消"
        assertTrue(room.isFinishing());
        assertFalse(requested("POST", "/course/join/101?forceEnter"));
        // The first room is torn down before the second start.
        closeRoom();

        // No stay elsewhere, so the second start asks nothing.
        server.rooms.clear();
        server.courses.get(LESSON).addProperty("startOffsetMinutes", -120); // ended
        room = startRoom(lesson(LESSON));
        // The earlier prompt is still the latest dialog until the refusal appears.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != prompt);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("课程已结束", ((TextView) d.findViewById(R.id.messageTextView)).getText().toString());
        d.findViewById(R.id.btn_ok).performClick();
        assertTrue(room.isFinishing());
        // In neither case did the teacher see the student join.
        assertTrue(teacherSaw.isEmpty());
    }
}
