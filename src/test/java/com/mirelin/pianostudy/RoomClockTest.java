/*
 * Tests RoomActivity's header clock against lesson times set relative to now. Before the start it
 * shows a wait message and then a countdown of the lesson's remaining time; near the end it shows
 * a closing countdown. When the teacher then leaves, the room closes and opens the closed lessons
 * page. lesson101 rebuilds the base lesson with new start and end times, and open waits until
 * teacherSaw holds STUDENT.
 */
package com.mirelin.pianostudy;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cc.web.container.H5Activity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.CourseModel;
import com.mirelin.pianostudy.activities.RoomActivity;
import com.mirelin.rtmlibrary.RTMSDK;

import org.joda.time.DateTime;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Lesson 101 as the server sends it, its times moved to seconds from now (the server keeps whole minutes). */
public class RoomClockTest extends RoomTestBase {
    private CourseModel lesson101(long startIn, long endIn) {
        Gson gson = new Gson();
        // A round trip through a JsonObject changes only the two times and keeps every other field
        // as the server sent it.
        JsonObject c = gson.toJsonTree(lesson(LESSON)).getAsJsonObject();
        long now = System.currentTimeMillis();
        // startIn and endIn are milliseconds from now; for example, 8000 starts the lesson 8
        // seconds later.
        c.addProperty("startTime", new DateTime(now + startIn).toString());
        c.addProperty("endTime", new DateTime(now + endIn).toString());
        return gson.fromJson(c, CourseModel.class);
    }

    private RoomActivity open(CourseModel lesson) {
        RoomActivity room = startRoom(lesson);
        waitFor("the room joined", () -> teacherSaw.contains(STUDENT));
        return room;
    }

    @Test
    public void waitHeaderTurnsIntoLessonCountdown() {
        RoomActivity room = open(lesson101(8000, 50 * 60000L));
        TextView status = room.findViewById(R.id.tv_room_status), countDown = room.findViewById(R.id.tv_room_countdown);
        // An 8-second gap to the start is shown as the one-minute wait text.
        waitFor("the wait header", () -> "1分钟后开始上课".contentEquals(countDown.getText()));
        // After the start about 50 minutes remain, so the countdown reads 50:xx or 49:xx depending
        // on when the check runs.
        waitFor("the lesson countdown", () -> countDown.getText().toString().matches("(49|50):\\d\\d"));
        assertEquals(room.getString(R.string.room_call_teacher), status.getText().toString());
    }

    @Test
    public void lessonEndsCountsDownThenExitsToClosedLessons() {
        // The lesson started 50 minutes ago and ends in 6 seconds, so the countdown reads between
        // 00:00 and 00:06.
        RoomActivity room = open(lesson101(-50 * 60000L, 6000));
        TextView status = room.findViewById(R.id.tv_room_status), countDown = room.findViewById(R.id.tv_room_countdown);
        waitFor("in class", () -> room.getString(R.string.room_class_ing).contentEquals(status.getText())
                && countDown.getText().toString().matches("00:0[0-6]"));
        // After the end, the status counts down to closing, read as 04:xx or 05:xx, and the
        // countdown field empties.
        waitFor("the exit countdown", () -> status.getText().toString().matches("教室将在 0[45]:\\d\\d 后关闭"));
        assertEquals("", countDown.getText().toString());
        assertEquals(View.GONE, room.findViewById(R.id.iv_room_icon).getVisibility());

        teacherRtc.leaveChannel(); // the teacher closes the lesson: the room exits without waiting 5 minutes
        waitFor("exit", room::isFinishing);
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(WebUrls.getMyClosedCourseUrl(), next.getStringExtra("url"));
        // The RTM connection is closed on exit.
        assertFalse(RTMSDK.getInstance().isConnected());
    }
}
