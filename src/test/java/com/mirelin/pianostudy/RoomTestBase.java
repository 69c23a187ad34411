package com.mirelin.pianostudy;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.mirelin.common.agora.RtcService;
import com.mirelin.common.models.CourseModel;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.utils.Fetch;
import com.mirelin.pianostudy.activities.RoomActivity;
import com.mirelin.rtmlibrary.RTMSDK;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtm.Metadata;
import io.agora.rtm.MetadataItem;
import io.agora.rtm.MetadataOptions;
import io.agora.rtm.PublishOptions;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmConfig;
import io.agora.rtm.RtmConstants;
import io.agora.rtm.SubscribeOptions;

import static org.robolectric.Shadows.shadowOf;

/** Lesson 101's room with the teacher (30100) already in it: RTC, RTM (metadata written) — created before the app's clients. */
public abstract class RoomTestBase extends AppTestBase {
    public static final int LESSON = 101, TEACHER = 30100, STUDENT = 20001;
    /**
     * For lesson 101 this is "course_101"; the teacher's RTC, RTM and metadata all use this name,
     * so the app must join the same one.
     */
    protected final String channel = "course_" + LESSON;
    /** RTM messages the teacher received, and RTC users the teacher saw join (+uid) / leave (-uid). */
    protected final List<String> teacherGot = Collections.synchronizedList(new ArrayList<String>());
    protected final List<Integer> teacherSaw = Collections.synchronizedList(new ArrayList<Integer>());
    protected RtcEngine teacherRtc;
    protected RtmClient teacherRtm;
    protected ActivityController<RoomActivity> roomController;

    /** Channel metadata "useLiteWhiteBoard" the teacher writes (override for the Netless board). */
    protected String useLiteWhiteBoard() {
        return "1";
    }

    @Before
    public void teacherInRoom() throws Exception {
        // Must run before RtcEngine.create below, so the teacher's engine is made before any app
        // engine exists.
        RtcService.getInstance().releaseService(); // an app engine an earlier test left (the preview hands its engine on)
        Application app = RuntimeEnvironment.getApplication();
        teacherRtc = RtcEngine.create(app, server.agoraAppId, new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                teacherSaw.add(uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                teacherSaw.add(-uid);
            }
        });
        teacherRtc.enableVideo();
        teacherRtc.joinChannel("teacher-token", channel, null, TEACHER);
        teacherRtm = RtmClient.create(new RtmConfig.Builder(server.agoraAppId, String.valueOf(TEACHER))
                .eventListener(e -> teacherGot.add((String) e.getMessage().getData())).build());
        teacherRtm.login("teacher-token", null);
        teacherRtm.subscribe(channel, new SubscribeOptions(), null);
        Metadata u = new Metadata();
        u.getItems().add(new MetadataItem("liteWhiteBoard", "v1"));
        // Version v1 marks the teacher's client as supporting the lite board; ScoreBoardTest
        // overwrites it with v0 to get the Netless board.
        teacherRtm.getStorage().setUserMetadata(String.valueOf(TEACHER), u, new MetadataOptions(), null);
        Metadata c = new Metadata();
        c.getItems().add(new MetadataItem("useLiteWhiteBoard", useLiteWhiteBoard()));
        teacherRtm.getStorage().setChannelMetadata(channel, RtmConstants.RtmChannelType.MESSAGE, c, new MetadataOptions(), null, null);
        // Granted up front so the room does not stop at a runtime permission request for the
        // camera or microphone.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        loggedIn();
        // Must come after loggedIn(); lesson() below goes through CourseService and needs the
        // token and device number set here.
        Fetch.init(app, TOKEN, MainApplication.getDeviceNumber(app)); // as HomeActivity does before any lesson opens
    }

    /** The room closes and its release threads end (RTC/RTM singletons are static), then the teacher leaves. */
    @After
    @Override
    public void stopAll() {
        // Null when the test never opened a room or already closed it with closeRoom.
        if (roomController != null) {
            try {
                // A failure while closing is swallowed, so the wait for threads and the teacher's
                // leaving still happen.
                closeRoom();
            } catch (RuntimeException ignored) {
            }
        }
        // A thread still running the room's code would act on the static RTC/RTM singletons during
        // the next test.
        waitFor("the room's threads to end", () -> !roomThreadsRunning());
        super.stopAll();
        teacherRtc.leaveChannel();
        // Both kinds of metadata are removed so the next test's teacher starts with no items left
        // over from this one.
        teacherRtm.getStorage().removeUserMetadata(String.valueOf(TEACHER), new Metadata(), new MetadataOptions(), null);
        teacherRtm.getStorage().removeChannelMetadata(channel, RtmConstants.RtmChannelType.MESSAGE, new Metadata(), new MetadataOptions(), null, null);
        teacherRtm.logout(null);
        teacherRtm.release();
    }

    private static boolean roomThreadsRunning() {
        // Checks every live thread's stack; the prefix match also catches inner and lambda classes
        // of the two room classes.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith("com.mirelin.pianostudy.fragments.RoomLiveFragment")
                        || e.getClassName().startsWith("com.mirelin.pianostudy.activities.RoomActivity")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lesson as the server describes it now (status and times from server.courses). */
    protected CourseModel lesson(int id) {
        return CourseService.getCourseDetail(id).getData();
    }

    /** Starts RoomActivity for the lesson as the app does (intent extra courseModel), without waiting. */
    protected RoomActivity startRoom(CourseModel lesson) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class);
        i.putExtra("courseModel", lesson);
        // setup() takes the activity through create, start and resume; the controller is kept so
        // closeRoom and stopAll can end it.
        roomController = Robolectric.buildActivity(RoomActivity.class, i).setup();
        idle();
        return roomController.get();
    }

    /** Opens RoomActivity for the lesson and waits until the student is in RTC (teacher saw them) and RTM. */
    protected RoomActivity openRoom(int id) {
        RoomActivity room = startRoom(lesson(id));
        // The loading view going away is not enough: the teacher must also have seen the student
        // join RTC, and RTM must be connected.
        waitFor("the room joined", () -> room.findViewById(R.id.room_loading).getVisibility() == View.GONE
                && teacherSaw.contains(STUDENT) && RTMSDK.getInstance().isConnected());
        return room;
    }

    /** The room activity goes away (pause, stop, destroy), as after finish() or back. */
    protected void closeRoom() {
        ActivityController<RoomActivity> c = roomController;
        // Cleared before destroy, so if destroy throws, stopAll does not try to close the same
        // room again.
        roomController = null;
        c.pause().stop().destroy();
        idle();
    }

    protected RoomActivity openRoom() {
        return openRoom(LESSON);
    }

    /** The teacher publishes one RTM message: {"type":ordinal,"data":dataJson}. */
    protected void teacherSends(int type, String dataJson) {
        // dataJson goes in unquoted, so it must be JSON in its own right, such as {"starCount":3}.
        teacherRtm.publish(channel, "{\"type\":" + type + ",\"data\":" + dataJson + "}", new PublishOptions(), null);
        idle();
    }

    /** The teacher writes one item of the channel's metadata (musicScoreId, pageIndex, useLiteWhiteBoard). */
    protected void teacherSetsChannel(String key, String value) {
        Metadata c = new Metadata();
        c.getItems().add(new MetadataItem(key, value));
        teacherRtm.getStorage().setChannelMetadata(channel, RtmConstants.RtmChannelType.MESSAGE, c, new MetadataOptions(), null, null);
    }

    /** Whether the teacher received an RTM message containing the text. */
    protected boolean teacherReceived(String part) {
        synchronized (teacherGot) {
            for (String m : teacherGot) {
                if (m.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
