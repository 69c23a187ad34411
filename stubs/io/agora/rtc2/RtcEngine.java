// Stand-in for the Agora RTC SDK's RtcEngine: in-process camera/microphone and media server, no native code.
// Engines that join the same channel name in this JVM see each other. Callbacks come on one SDK thread
// ("agora-rtc-event"), as the SDK's do; while in a channel, stats are reported every 2 s from the channel's state.
package io.agora.rtc2;

import android.content.Context;
import android.graphics.Rect;

import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final ScheduledExecutorService SDK_THREAD = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "agora-rtc-event");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger NEXT_UID = new AtomicInteger(10000);
    private static final float MAX_ZOOM = 4f;
    private static RtcEngine sInstance;

    private final IRtcEngineEventHandler handler;
    private volatile boolean destroyed;
    private String channel;
    private int uid;
    private long joinTime;
    private long txBytes, rxBytes;
    private ScheduledFuture<?> statsTask;
    private boolean videoEnabled, localVideoEnabled = true, videoMuted, audioMuted, previewing;
    private final Set<Integer> noAudioFrom = new HashSet<>(), noVideoFrom = new HashSet<>(); // -1: every remote user
    private VideoEncoderConfiguration config = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
    private int audioKBitRate = 52;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** Every call makes a new engine and makes it the SDK's instance, the one destroy() ends: so a test's
     *  second engine (the other side of the call) must be created before the app creates its own. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || handler == null) throw new IllegalArgumentException("context and handler are required");
        sInstance = new RtcEngine(handler);
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance == null) return;
        sInstance.leave(false);
        sInstance.destroyed = true;
        sInstance = null;
    }

    /** The network drops: the SDK tells the instance's handler that the connection is lost (returns once told). */
    public static void loseConnection() throws Exception {
        final RtcEngine e;
        synchronized (RtcEngine.class) {
            e = sInstance;
        }
        SDK_THREAD.submit(() -> e.run(e.handler::onConnectionLost)).get();
    }

    /**
     * A fixed string in this stub; the SDK returns the version of the native library it has
     * loaded.
     */
    public static String getSdkVersion() {
        return "4.2.6";
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        synchronized (CHANNELS) {
            if (channel != null) return -17; // ERR_JOIN_CHANNEL_REJECTED
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) CHANNELS.put(channelName, members = new ArrayList<>());
            channel = channelName;
            this.uid = uid != 0 ? uid : NEXT_UID.incrementAndGet();
            joinTime = System.currentTimeMillis();
            txBytes = rxBytes = 0;
            final int me = this.uid;
            post(() -> {
                handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING);
                handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
                handler.onJoinChannelSuccess(channelName, me, elapsed());
            });
            for (RtcEngine other : members) {
                other.seeUser(this);
                seeUser(other);
            }
            members.add(this);
            statsTask = SDK_THREAD.scheduleAtFixedRate(this::reportStats, 2, 2, TimeUnit.SECONDS);
        }
        return 0;
    }

    public int leaveChannel() { return leave(true); }

    private int leave(boolean notifySelf) {
        synchronized (CHANNELS) {
            if (channel == null) return 0;
            final IRtcEngineEventHandler.RtcStats stats = stats();
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) CHANNELS.remove(channel);
            final int me = uid;
            for (RtcEngine other : members) other.post(() -> other.handler.onUserOffline(me, 0)); // USER_OFFLINE_QUIT
            statsTask.cancel(false);
            channel = null;
            if (notifySelf) post(() -> handler.onLeaveChannel(stats));
        }
        return 0;
    }

    public int muteLocalVideoStream(boolean mute) {
        synchronized (CHANNELS) {
            if (channel != null && mute != videoMuted) {
                final int me = uid;
                for (RtcEngine other : CHANNELS.get(channel)) {
                    if (other != this) other.post(() -> other.handler.onUserMuteVideo(me, mute));
                }
            }
            videoMuted = mute;
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean mute) {
        synchronized (CHANNELS) {
            // Only the flag changes, and the stats follow it; the SDK also tells the channel's
            // other users through onUserMuteAudio, which no engine receives here.
            audioMuted = mute;
        }
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean mute) {
        return mark(noAudioFrom, uid, mute);
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        return mark(noAudioFrom, -1, mute);
    }

    public int muteRemoteVideoStream(int uid, boolean mute) {
        return mark(noVideoFrom, uid, mute);
    }

    public int muteAllRemoteVideoStreams(boolean mute) {
        return mark(noVideoFrom, -1, mute);
    }

    public int enableVideo() {
        synchronized (CHANNELS) {
            videoEnabled = true;
        }
        return 0;
    }

    public int disableVideo() {
        synchronized (CHANNELS) {
            videoEnabled = false;
        }
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        synchronized (CHANNELS) {
            localVideoEnabled = enabled;
        }
        return 0;
    }

    public int startPreview() {
        if (previewing) return 0;
        previewing = true;
        final VideoEncoderConfiguration.VideoDimensions d = config.dimensions;
        post(() -> {
            handler.onLocalVideoStateChanged(Constants.VideoSourceType.VIDEO_SOURCE_CAMERA_PRIMARY, Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING, 0);
            handler.onFirstLocalVideoFrame(Constants.VideoSourceType.VIDEO_SOURCE_CAMERA_PRIMARY, d.width, d.height, 0);
        });
        return 0;
    }

    public int stopPreview() {
        if (!previewing) return 0;
        previewing = false;
        post(() -> handler.onLocalVideoStateChanged(Constants.VideoSourceType.VIDEO_SOURCE_CAMERA_PRIMARY, Constants.LOCAL_VIDEO_STREAM_STATE_STOPPED, 0));
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        synchronized (CHANNELS) {
            this.config = config;
        }
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        synchronized (CHANNELS) {
            audioKBitRate = profile == Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY ? 96 : 52; // the SDK's nominal rates
        }
        return 0;
    }

    public int setClientRole(int role) {
        return role == Constants.CLIENT_ROLE_BROADCASTER || role == Constants.CLIENT_ROLE_AUDIENCE ? 0 : -2;
    }

    /**
     * Each of these ignores its arguments and returns 0 in this stub, while the SDK applies the
     * setting: setupLocalVideo and setupRemoteVideo attach the canvas's view so video is drawn
     * into it, and enableAudioVolumeIndication starts periodic onAudioVolumeIndication callbacks,
     * which this stub never sends.
     */
    public int setChannelProfile(int profile) { return 0; }
    public int setDefaultAudioRoutetoSpeakerphone(boolean speaker) { return 0; }
    public int setEnableSpeakerphone(boolean speaker) { return 0; }
    public int setLogFile(String file) { return 0; }
    public int setParameters(String parameters) { return 0; }
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) { return 0; }
    public int setupLocalVideo(VideoCanvas canvas) { return 0; }
    public int setupRemoteVideo(VideoCanvas canvas) { return 0; }
    public int setLocalRenderMode(int renderMode) { return 0; }
    public int setLocalRenderMode(int renderMode, int mirrorMode) { return 0; }
    public int setRemoteRenderMode(int uid, int renderMode, int mirrorMode) { return 0; }
    /**
     * Nothing changes here; the SDK switches between the front and rear cameras.
     */
    public int switchCamera() { return 0; }
    /**
     * Both answers are fixed true in this stub; the SDK reports whether the device's camera
     * supports focus and zoom.
     */
    public boolean isCameraFocusSupported() { return true; }
    public boolean isCameraZoomSupported() { return true; }
    /**
     * A fixed factor of 4 in this stub, whatever the device; the SDK reports the camera's own
     * maximum.
     */
    public float getCameraMaxZoomFactor() { return MAX_ZOOM; }

    public int setCameraZoomFactor(float factor) {
        return factor >= 1f && factor <= MAX_ZOOM ? 0 : -2;
    }

    public int setCameraFocusPositionInPreview(float x, float y) {
        final Rect area = new Rect((int) x - 50, (int) y - 50, (int) x + 50, (int) y + 50);
        post(() -> handler.onCameraFocusAreaChanged(area));
        return 0;
    }

    // ---- in-process media server ----

    private void post(Runnable r) {
        SDK_THREAD.execute(() -> run(r));
    }

    private void run(Runnable r) {
        if (destroyed) return;
        try {
            r.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private int elapsed() {
        return (int) (System.currentTimeMillis() - joinTime);
    }

    private int mark(Set<Integer> set, int uid, boolean mute) {
        synchronized (CHANNELS) {
            if (mute) set.add(uid); else set.remove(uid);
        }
        return 0;
    }

    private boolean receives(Set<Integer> set, int uid) {
        return !set.contains(uid) && !set.contains(-1);
    }

    private boolean publishesVideo() {
        return videoEnabled && localVideoEnabled && !videoMuted;
    }

    private int videoKBitRate() {
        return config.bitrate > 0 ? config.bitrate : config.dimensions.width * config.dimensions.height * config.frameRate / 10000;
    }

    /** This engine learns that {@code remote} is in its channel (called under the CHANNELS lock). */
    private void seeUser(RtcEngine remote) {
        final int remoteUid = remote.uid, elapsed = elapsed();
        final VideoEncoderConfiguration.VideoDimensions d = remote.publishesVideo() ? remote.config.dimensions : null;
        post(() -> {
            handler.onUserJoined(remoteUid, elapsed);
            if (d != null) handler.onFirstRemoteVideoDecoded(remoteUid, d.width, d.height, elapsed);
        });
    }

    private List<RtcEngine> remotes() {
        List<RtcEngine> list = new ArrayList<>(CHANNELS.get(channel));
        list.remove(this);
        return list;
    }

    private IRtcEngineEventHandler.RtcStats stats() {
        IRtcEngineEventHandler.RtcStats s = new IRtcEngineEventHandler.RtcStats();
        s.totalDuration = elapsed() / 1000;
        s.users = CHANNELS.get(channel).size();
        s.txAudioKBitRate = audioMuted ? 0 : audioKBitRate;
        s.txVideoKBitRate = publishesVideo() ? videoKBitRate() : 0;
        s.txKBitRate = s.txAudioKBitRate + s.txVideoKBitRate;
        int rxAudio = 0;
        for (RtcEngine r : remotes()) {
            if (!r.audioMuted && receives(noAudioFrom, r.uid)) rxAudio += r.audioKBitRate;
            if (r.publishesVideo() && receives(noVideoFrom, r.uid)) s.rxVideoKBitRate += r.videoKBitRate();
        }
        s.rxKBitRate = rxAudio + s.rxVideoKBitRate;
        s.txBytes = (int) txBytes;
        s.rxBytes = (int) rxBytes;
        Runtime rt = Runtime.getRuntime();
        s.memoryAppUsageRatio = 100.0 * (rt.totalMemory() - rt.freeMemory()) / rt.maxMemory();
        return s; // cpu, loss and delay stay 0: nothing is encoded or sent over a network here
    }

    /** Every 2 s while in a channel, on the SDK thread. */
    private void reportStats() {
        final List<Runnable> calls = new ArrayList<>();
        synchronized (CHANNELS) {
            if (channel == null || destroyed) return;
            final IRtcEngineEventHandler.RtcStats s = stats();
            s.txBytes = (int) (txBytes += s.txKBitRate * 250L); // kbit/s over 2 s, in bytes
            s.rxBytes = (int) (rxBytes += s.rxKBitRate * 250L);
            final IRtcEngineEventHandler.LocalVideoStats local = new IRtcEngineEventHandler.LocalVideoStats();
            local.sentBitrate = s.txVideoKBitRate;
            local.sentFrameRate = publishesVideo() ? config.frameRate : 0;
            for (RtcEngine r : remotes()) {
                final int remoteUid = r.uid;
                final IRtcEngineEventHandler.RemoteAudioStats a = new IRtcEngineEventHandler.RemoteAudioStats();
                a.quality = r.audioMuted ? 0 : 1; // QUALITY_UNKNOWN / QUALITY_EXCELLENT
                a.receivedBitrate = !r.audioMuted && receives(noAudioFrom, r.uid) ? r.audioKBitRate : 0;
                final IRtcEngineEventHandler.RemoteVideoStats v = new IRtcEngineEventHandler.RemoteVideoStats();
                v.uid = r.uid;
                v.width = r.config.dimensions.width;
                v.height = r.config.dimensions.height;
                boolean video = r.publishesVideo() && receives(noVideoFrom, r.uid);
                v.receivedBitrate = video ? r.videoKBitRate() : 0;
                v.rendererOutputFrameRate = video ? r.config.frameRate : 0;
                calls.add(() -> {
                    handler.onRemoteAudioStats(a);
                    handler.onRemoteVideoStats(v);
                    handler.onNetworkQuality(remoteUid, 1, 1);
                });
            }
            calls.add(() -> {
                handler.onNetworkQuality(0, 1, 1); // uid 0: the local user
                handler.onLocalVideoStats(Constants.VideoSourceType.VIDEO_SOURCE_CAMERA_PRIMARY, local);
                handler.onRtcStats(s);
            });
        }
        for (Runnable r : calls) run(r);
    }
}
