/*
 * Drives a room activity through teacher commands sent as RTM messages and checks each visible
 * effect. RingBell plays one sound and shows the ring dialog; AddStar sets the star count and
 * briefly adds a layer to the window's decor view; SwitchVideo with cameraType 0 and then 1
 * enlarges and shrinks the teacher video and shows, then hides, its shrink button; KickoutRoom
 * makes the student leave the teacher's video and shows a dialog whose OK button finishes the
 * activity. A second test rings the bell in a room whose lesson starts ten minutes later.
 */
package com.mirelin.pianostudy;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mirelin.common.models.CourseModel;
import com.mirelin.pianostudy.activities.RoomActivity;
import com.mirelin.rtmlibrary.MessageType;
import com.mirelin.rtmlibrary.RTMSDK;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 16: the teacher's RTM commands RingBell, AddStar, SwitchVideo and KickoutRoom. */
public class TeacherCommandsTest extends RoomTestBase {

    /**
     * A missing id makes findViewById return null, so getText throws a NullPointerException and
     * fails the test.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void ringBellStarSwitchVideoAndKickout() {
        List<Object> sounds = new ArrayList<>();
        // Every media source the app prepares is recorded; the fixed MediaInfo (1000 ms duration,
        // no preparation delay) lets the shadow player prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        RoomActivity room = openRoom();
        TextView status = room.findViewById(R.id.tv_room_status);
        // Commands are sent only after the header shows the in-class text, so the lesson is under
        // way.
        waitFor("the lesson header", () -> room.getString(R.string.room_class_ing).contentEquals(status.getText()));

        teacherSends(MessageType.RingBell.ordinal(), "{}");
        // The list was empty before, so opening the room played nothing and the bell accounts for
        // the single entry.
        assertEquals(1, sounds.size());
        Dialog ring = ShadowDialog.getLatestDialog();
        assertTrue(ring.isShowing());
        assertEquals(room.getString(R.string.ring_title), text(ring, R.id.titleTextView));
        assertEquals(room.getString(R.string.ring_text), text(ring, R.id.messageTextView));

        ViewGroup decor = (ViewGroup) room.getWindow().getDecorView();
        List<View> layers = new ArrayList<>();
        // Registered after the ring dialog and before AddStar, so layers holds only views the star
        // command adds to the decor view; removals are ignored.
        decor.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                layers.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        teacherSends(MessageType.AddStar.ordinal(), "{\"starCount\":5}");
        assertEquals("5", ((TextView) room.findViewById(R.id.tv_starCount)).getText().toString());
        // The first view added has id Integer.MAX_VALUE, and the next line shows it is gone again
        // by the time teacherSends returns.
        assertEquals("the flower's flight layer", Integer.MAX_VALUE, layers.get(0).getId());
        assertNull("the layer goes after the flight", decor.findViewById(Integer.MAX_VALUE));

        View teacher = room.findViewById(R.id.video_teacher_container);
        View shrink = room.findViewById(R.id.btn_teacher_video_shrink);
        teacherSends(MessageType.SwitchVideo.ordinal(), "{\"cameraType\":0}");
        // The enlarged width is kept so it can be compared with the width after cameraType 1.
        int zoomed = teacher.getLayoutParams().width;
        assertEquals(View.VISIBLE, shrink.getVisibility());
        teacherSends(MessageType.SwitchVideo.ordinal(), "{\"cameraType\":1}");
        assertTrue(teacher.getLayoutParams().width < zoomed);
        assertEquals(View.GONE, shrink.getVisibility());

        teacherSends(MessageType.KickoutRoom.ordinal(), "{}");
        // A negated STUDENT id in teacherSaw marks the student leaving, as the wait's description
        // says.
        waitFor("the student left the teacher's video", () -> teacherSaw.contains(-STUDENT));
        Dialog kick = ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.kick_out_room), text(kick, R.id.messageTextView));
        kick.findViewById(R.id.btn_ok).performClick();
        assertTrue(room.isFinishing());
    }

    /** Before the lesson starts (its clock not running yet) the bell rings too. */
    @Test
    public void bellBeforeTheLesson() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Gson gson = new Gson();
        JsonObject c = gson.toJsonTree(lesson(LESSON)).getAsJsonObject();
        // The lesson is made to start 10 × 60000 ms = 600000 ms from now, written by Joda's
        // toString in ISO form; going through a JsonObject changes only that field of the fetched
        // lesson.
        c.addProperty("startTime", new DateTime(System.currentTimeMillis() + 10 * 60000L).toString());
        RoomActivity room = startRoom(gson.fromJson(c, CourseModel.class));
        // No in-class header appears before the start, so the test waits for the join and the RTM
        // connection instead.
        waitFor("the room joined", () -> teacherSaw.contains(STUDENT) && RTMSDK.getInstance().isConnected());
        teacherSends(MessageType.RingBell.ordinal(), "{}");
        assertEquals(room.getString(R.string.ring_title), text(ShadowDialog.getLatestDialog(), R.id.titleTextView));
    }
}
