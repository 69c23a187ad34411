/*
 * Checks that opening a lesson's prepare screen and clicking its course button leads to a
 * camera_ready event for page course and user 20001 reaching the test server within 15 seconds.
 * The event's ext must equal the lesson serialised by Gson. The test logs in, initialises Fetch,
 * grants camera and microphone permissions, launches the activity, then polls the server's
 * recorded events, running the main looper between polls.
 */
package com.mirelin.pianostudy;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirelin.common.models.CourseModel;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.utils.Fetch;
import com.mirelin.pianostudy.activities.PrepareActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsTest extends AppTestBase {
    /** The camera_ready event queued on entering a lesson is posted by MainApplication's 10 s timer. */
    @Test
    public void queuedEventIsUploadedByTimer() throws Exception {
        loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        Fetch.init(app, TOKEN, MainApplication.getDeviceNumber(app)); // as HomeActivity does before any lesson opens
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CourseModel lesson = CourseService.getCourseDetail(101).getData();
        // This string is compared whole with each event's ext field below, so it must match
        // character for character.
        String ext = new Gson().toJson(lesson); // 本服务给出的课程（时间每个服务不同）
        Intent i = new Intent(app, PrepareActivity.class).putExtra("courseModel", lesson);
        launch(PrepareActivity.class, i).findViewById(R.id.btn_course).performClick();
        long end = System.currentTimeMillis() + 15000; // 一个计时周期（10 秒）加余量
        while (System.currentTimeMillis() < end) {
            idle();
            // The events list is read under the server's lock, as every read of server state in
            // these tests is.
            synchronized (server) {
                for (JsonElement e : server.events) {
                    JsonObject o = e.getAsJsonObject();
                    // All four fields must match in the same event; events from other pages or
                    // users are skipped.
                    if (o.get("eventId").getAsString().equals("camera_ready") && o.get("pageId").getAsString().equals("course")
                            && o.get("uid").getAsString().equals("20001") && o.get("ext").getAsString().equals(ext)) {
                        return;
                    }
                }
            }
            // The wall-clock sleep lets the timer and the server run between polls; the loop ends
            // by returning on a match or by failing after the 15 s deadline.
            Thread.sleep(100);
        }
        fail("no camera_ready event reached /logan-web/statistic/upload");
    }
}
