/*
 * Walks CheckDevicesActivity step by step through its OK button: the permission request behind a
 * rationale dialog, microphone recording, playback of the recording, and completion. Robolectric
 * shadows stand in for the recorder, the player, permissions and the settings launch. Players are
 * captured as they are created so the test can inspect the one the screen starts. answerPermission
 * plays the system's part by granting permissions on the application shadow and then calling
 * onRequestPermissionsResult itself.
 */
package com.mirelin.pianostudy;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.widget.TextView;

import com.mirelin.common.record.AudioRecorder;
import com.mirelin.pianostudy.activities.CheckDevicesActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckDevicesTest extends AppTestBase {
    /**
     * The exact pair the screen must request. assertArrayEquals also checks the order.
     */
    private static final String[] PERMS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static String title(CheckDevicesActivity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void next(CheckDevicesActivity a) {
        // Each step advances only on this click. idle lets posted work finish before the next
        // assertion.
        a.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /** The rationale dialog's request button ("确认") asks for the microphone; the answer comes back from the system. */
    private static void answerPermission(CheckDevicesActivity a, int result) {
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        // The click has to come before reading the last request, because it is what issues that
        // request.
        tips.findViewById(R.id.btn_cancel).performClick();
        idle();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(PERMS, req.requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant is recorded on the application before the callback, so any later
            // permission check agrees with the result. A denial leaves the state untouched.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        }
        // One result per requested permission, both with the same value.
        a.onRequestPermissionsResult(req.requestCode, PERMS, new int[]{result, result});
        idle();
    }

    @Test
    public void grantRecordStopAndPlayBack() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        // Every data source reports a 1000 ms duration with no preparation delay, so the player
        // can reach STARTED at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CheckDevicesActivity a = launch(CheckDevicesActivity.class);

        next(a);
        answerPermission(a, PackageManager.PERMISSION_GRANTED);
        assertEquals("授权成功,请继续操作", ShadowToast.getTextOfLatestToast());
        next(a);
        assertEquals("麦克风检测", title(a));
        next(a);
        assertEquals("结束录音", ((TextView) a.findViewById(R.id.btn_ok)).getText().toString());
        // Starting the recording creates no player; the player appears only after recording stops.
        assertTrue(players.isEmpty());
        next(a);
        assertEquals("播放录音", title(a));
        assertEquals(1, players.size());
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Playback reads the file the recorder wrote, check_record.m4a in the cache directory.
        assertEquals(DataSource.toDataSource(new File(a.getCacheDir(), "check_record.m4a").getPath()), player.getDataSource());
        next(a);
        assertEquals("检测完成", title(a));
        next(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingWhileRecordingStopsTheRecorder() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        CheckDevicesActivity a = launch(CheckDevicesActivity.class);
        next(a);
        next(a); // 开始录音
        // The recorder sits in a static field, read here by reflection with a null target.
        Field f = AudioRecorder.class.getDeclaredField("recorder");
        f.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) f.get(null);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // Driving the lifecycle through pause, stop and destroy while recording must leave the
        // recorder released.
        controllers.get(0).pause().stop().destroy(); // 录音中返回
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void microphoneDeniedOpensAppSettingsAndStaysAtFirstStep() {
        CheckDevicesActivity a = launch(CheckDevicesActivity.class);
        next(a);
        answerPermission(a, PackageManager.PERMISSION_DENIED);
        // After a denial, the screen opens this app's system settings page for a result.
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + a.getPackageName(), settings.intent.getDataString());
        next(a);
        // The title stays at the first step, and the rationale dialog shows again on the next
        // click.
        assertEquals("设备检测", title(a));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
