/*
 * Tests PrepareActivity, the preview screen before a lesson. With camera and microphone granted,
 * it shows a SurfaceView preview, the RTC engine reports a first local frame, and the enter button
 * starts RoomActivity for the same lesson and finishes the preview. A dynamic proxy records each
 * MediaEventListener callback by name; it is registered on the RtcService singleton and removed in
 * finally. The second test feeds permission results by hand and expects the settings screen and no
 * preview.
 */
package com.mirelin.pianostudy;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.mirelin.common.agora.RtcService;
import com.mirelin.common.models.CourseModel;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.utils.Fetch;
import com.mirelin.medialibrary.media.MediaEventListener;
import com.mirelin.pianostudy.activities.PrepareActivity;
import com.mirelin.pianostudy.activities.RoomActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrepareTest extends AppTestBase {
    @Test
    public void lessonPreviewThenEnterOpensRoom() {
        loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        Fetch.init(app, TOKEN, MainApplication.getDeviceNumber(app)); // as HomeActivity does before any lesson opens
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // 引擎回调的 MediaEventListener 方法名
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // Every listener method just adds its name and returns null. The list is synchronized
        // because the wait reads it while callbacks add to it.
        MediaEventListener listener = (MediaEventListener) Proxy.newProxyInstance(MediaEventListener.class.getClassLoader(),
                new Class<?>[]{MediaEventListener.class}, (o, m, args) -> {
                    calls.add(m.getName());
                    return null;
                });
        RtcService.getInstance().registerMediaEvent(listener);
        // Loads lesson 101 through the service, so the intent carries the server's CourseModel;
        // this relies on Fetch being set up above.
        CourseModel lesson = CourseService.getCourseDetail(101).getData();
        Intent i = new Intent(app, PrepareActivity.class).putExtra("courseModel", lesson);
        PrepareActivity prepare = launch(PrepareActivity.class, i);
        try {
            ViewGroup preview = prepare.findViewById(R.id.local_video_layout);
            // The preview view is in place on create, before any frame arrives.
            assertTrue(preview.getChildAt(0) instanceof SurfaceView);
            waitFor("camera's first local frame", () -> calls.contains("onFirstLocalVideoFrame"));

            prepare.findViewById(R.id.btn_course).performClick();
            Intent room = shadowOf(prepare).getNextStartedActivity();
            assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
            assertEquals(101, ((CourseModel) room.getSerializableExtra("courseModel")).getId());
            // Entering the room also closes the preview screen.
            assertTrue(prepare.isFinishing());
        } finally {
            // The listener is always unregistered, even when an assertion fails, because
            // RtcService is a singleton.
            RtcService.getInstance().unRegisterMediaEvent(listener);
        }
    }

    @Test
    public void interruptedOrCameraDeniedRequestStartsNoPreview() {
        Application app = RuntimeEnvironment.getApplication();
        PrepareActivity prepare = launch(PrepareActivity.class); // 从设置进入，尚未授权
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        prepare.onRequestPermissionsResult(200, perms, new int[0]); // 请求被中断
        // Only the microphone is granted; the camera stays denied for the next result.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Results follow the order of perms, so the microphone is granted and the camera denied.
        prepare.onRequestPermissionsResult(200, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A denied camera sends the user to the app's settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(prepare).getNextStartedActivity().getAction());
        // No preview view was added to the container.
        assertEquals(0, ((ViewGroup) prepare.findViewById(R.id.local_video_layout)).getChildCount());
    }
}
