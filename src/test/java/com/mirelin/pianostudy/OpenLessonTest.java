/*
 * Checks which native screen HomeActivity opens when the H5 course list asks to enter or view a
 * lesson. The lesson's data decides between PrepareActivity and UpComingActivity, a videoLayout of
 * 1 sends entry to RoomActivity, and lesson 103 opens nothing but a toast. open sends the bridge
 * action, waits for HomeActivity's start request and checks that it carries the requested lesson
 * id.
 */
package com.mirelin.pianostudy;

import android.Manifest;
import android.content.Intent;

import com.cc.web.container.H5Activity;
import com.mirelin.common.models.CourseModel;
import com.mirelin.pianostudy.activities.HomeActivity;
import com.mirelin.pianostudy.activities.PrepareActivity;
import com.mirelin.pianostudy.activities.RoomActivity;
import com.mirelin.pianostudy.activities.UpComingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenLessonTest extends AppTestBase {
    /**
     * Lesson screens are started by HomeActivity, not by the page, so its shadow is read.
     */
    private HomeActivity home;
    private H5Activity page;

    @Before
    public void openHomeAndPage() {
        loggedIn();
        // camera already allowed, so starting a lesson asks nothing first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home = launch(HomeActivity.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class);
        i.putExtra("url", server.url() + "/h5/course/list");
        page = launch(H5Activity.class, i);
    }

    /** Plays the page asking for a lesson; returns the screen HomeActivity opened for it. */
    private Intent open(String action, int id) throws Exception {
        bridge(page, action, "{\"courseId\":" + id + "}");
        // peekNextStartedActivity is used so the wait does not consume the intent taken on the
        // next line.
        waitFor("screen for lesson " + id, () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The intent carries the full CourseModel, whose id must match the requested one, for
        // example 101.
        assertEquals(id, ((CourseModel) next.getSerializableExtra("courseModel")).getId());
        return next;
    }

    @Test
    public void lessonOpensTheScreenForItsStatus() throws Exception {
        assertEquals(PrepareActivity.class.getName(), open("course_entryRoom", 101).getComponent().getClassName());
        assertEquals(UpComingActivity.class.getName(), open("course_showDetail", 102).getComponent().getClassName());
        // Showing the details fetches the lesson from the server first.
        assertTrue(requested("GET", "/course/102"));
    }

    @Test
    public void videoLayoutPicksRoomAndEndedLessonOpensNothing() throws Exception {
        // Changing the stored lesson alters the server's reply before the request is made.
        server.courses.get(101).addProperty("videoLayout", 1);
        assertEquals(RoomActivity.class.getName(), open("course_entryRoom", 101).getComponent().getClassName());

        bridge(page, "course_entryRoom", "{\"courseId\":103}");
        waitFor("ended-lesson toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("进入失败，数据模型为空", ShadowToast.getTextOfLatestToast());
        // Nothing was started for lesson 103.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
