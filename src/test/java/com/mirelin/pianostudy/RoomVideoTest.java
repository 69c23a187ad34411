/*
 * Runs one student room session against the teacher's RTC engine set up by RoomTestBase. After the
 * room opens, it checks the student's own SurfaceView and the teacher's remote video. The teacher
 * then leaves and rejoins, so the offline overlay and its dialog appear and go away again. Last,
 * it tests tap-to-zoom and shrink on both video boxes, including dragging the zoomed own picture.
 * The touch helper idles the looper after each event, so work the views post runs before the next
 * assertion.
 */
package com.mirelin.pianostudy;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirelin.pianostudy.activities.RoomActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoomVideoTest extends RoomTestBase {
    @Test
    public void cameraTeacherVideoOverlaysAndVideoButtons() {
        RoomActivity room = openRoom();
        shadowOf(room.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the local view is drawn 1 s after joining
        ViewGroup local = room.findViewById(R.id.student_local_video_layout);
        ViewGroup remote = room.findViewById(R.id.teacher_remote_video_layout);
        View teacherBox = room.findViewById(R.id.video_teacher_container), offline = room.findViewById(R.id.teacherOffline);
        assertTrue(local.getChildAt(0) instanceof SurfaceView);
        // Remote video arrives through asynchronous RTC callbacks, so this polls instead of
        // asserting once.
        waitFor("the teacher's video", () -> remote.getChildCount() == 1 && teacherBox.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.getVisibility());
        // Kept so a later check can tell the view made on rejoin apart from this one.
        View firstVideo = remote.getChildAt(0);

        // Only the teacher's engine leaves, which drives the student's teacher-offline path.
        teacherRtc.leaveChannel();
        waitFor("teacher offline", () -> offline.getVisibility() == View.VISIBLE);
        Dialog away = ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.dialog_half_leave_room_message), ((TextView) away.findViewById(R.id.messageTextView)).getText().toString());
        // Rejoins with the same uid, so the room should treat this as the same teacher coming
        // back.
        teacherRtc.joinChannel("teacher-token", channel, null, TEACHER);
        waitFor("teacher back", () -> offline.getVisibility() == View.GONE && !away.isShowing());
        // Compares by identity: the last child must be a new view. The next assertion then proves
        // the old view was removed, not kept beside it.
        waitFor("the teacher's new video", () -> remote.getChildAt(remote.getChildCount() - 1) != firstVideo);
        assertEquals(1, remote.getChildCount());

        // teacher's video: tap zooms it, the shrink button brings it back
        View teacherShrink = room.findViewById(R.id.btn_teacher_video_shrink);
        // Recorded before zooming so the shrink can be checked to restore exactly this width.
        int small = teacherBox.getLayoutParams().width;
        teacherBox.performClick();
        assertEquals(View.VISIBLE, teacherShrink.getVisibility());
        assertTrue(teacherBox.getLayoutParams().width > small);
        teacherShrink.performClick();
        assertEquals(View.GONE, teacherShrink.getVisibility());
        assertEquals(small, teacherBox.getLayoutParams().width);

        // own video: tap zooms it, then the picture can be dragged; shrink puts it back
        View studentShrink = room.findViewById(R.id.btn_student_video_shrink), picture = local.getChildAt(0);
        // The tap is sent as raw down and up events at the same point, both at (10, 10), so the
        // video's own touch handling sees it.
        touch(local, MotionEvent.ACTION_DOWN, 10, 10);
        touch(local, MotionEvent.ACTION_UP, 10, 10);
        idle();
        assertEquals(View.VISIBLE, studentShrink.getVisibility());
        // Drags from y 80 to y 40, an upward move of 40 px, so the picture's translationY must end
        // below zero.
        touch(local, MotionEvent.ACTION_DOWN, 10, 80);
        touch(local, MotionEvent.ACTION_MOVE, 10, 40);
        touch(local, MotionEvent.ACTION_UP, 10, 40);
        assertTrue("dragged " + picture.getTranslationY(), picture.getTranslationY() < 0);
        studentShrink.performClick();
        assertEquals(View.GONE, studentShrink.getVisibility());
        // Shrinking must reset the drag offset to exactly 0, not just end zoom.
        assertEquals(0f, picture.getTranslationY(), 0f);
    }

    /**
     * Builds a single-pointer event with down time equal to event time and no meta state. It
     * recycles the event after dispatch.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }
}
