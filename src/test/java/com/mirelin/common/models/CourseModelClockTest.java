/*
 * Builds CourseModel objects with Gson from JSON whose start and end times are offsets from the
 * real clock. It then asserts status, room countdown and exit countdown at steps before, during
 * and after a lesson.
 */
package com.mirelin.common.models;

import com.google.gson.Gson;
import com.mirelin.common.status.CourseStatus;

import org.joda.time.DateTime;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The lesson clock the room polls: status and countdowns before, during and after a lesson. */
public class CourseModelClockTest {
    private static CourseModel lesson(long startIn, long endIn) {
        long now = System.currentTimeMillis();
        // Only id, startTime and endTime are set. The times are Joda DateTime.toString output,
        // which is ISO-8601 with an offset.
        return new Gson().fromJson("{\"id\":101,\"startTime\":\"" + new DateTime(now + startIn) + "\",\"endTime\":\""
                + new DateTime(now + endIn) + "\"}", CourseModel.class);
    }

    @Test
    public void clockBeforeDuringAndAfterALesson() {
        long s = 1000, m = 60 * s;
        assertEquals(CourseStatus.Waiting, lesson(40 * m, 90 * m).getCourseStatus());
        // The remaining 10 min 30 s is expected to show as 11 minutes, so a partial minute counts
        // as a whole one.
        CourseModel soon = lesson(10 * m + 30 * s, 60 * m);
        assertEquals(CourseStatus.UpComping, soon.getCourseStatus());
        assertFalse(soon.isRoomStarting());
        assertEquals("11分钟后开始上课", soon.getRoomFormatMinute());
        CourseModel now = lesson(s, 50 * m);
        assertEquals(CourseStatus.UpComping, now.getCourseStatus());
        assertTrue("the room's timer starts before the status turns", now.isRoomStarting());

        // Ends in 89.5 s and is expected as "01:30". The 500 ms margins keep each rounded value
        // stable while the test itself takes a little time.
        CourseModel during = lesson(-10 * m, 90 * s - 500);
        assertEquals(CourseStatus.Start, during.getCourseStatus());
        assertEquals("01:30", during.getRoomCountDownTime());
        assertEquals("", during.getRoomFormatMinute());
        CourseModel last = lesson(-50 * m, 300);
        assertEquals("the countdown runs out only when the lesson ends", "00:01", last.getRoomCountDownTime());
        assertEquals(CourseStatus.Start, last.getCourseStatus());

        // Ended 60.5 s ago and expected "04:00". Together with the 6-minute case below this fits a
        // five-minute exit window: 300 - 60.5 = 239.5 s rounds up to 4:00, and 6 minutes after the
        // end gives "".
        CourseModel ended = lesson(-50 * m, -m - 500);
        assertEquals(CourseStatus.End, ended.getCourseStatus());
        assertEquals("", ended.getRoomCountDownTime());
        assertEquals("04:00", ended.exitRoomCountDownTime());
        assertEquals("", lesson(-60 * m, -6 * m).exitRoomCountDownTime());
    }
}
