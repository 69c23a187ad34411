/*
 * Wraps an Agora RtcEngine behind the IMedia interface, so callers can join and leave channels,
 * mute streams, bind render views and read speaker volumes through boolean-returning calls. init
 * must run first: it creates the engine and a MessageHandler, and almost every other method
 * returns false, 0 or "" while the engine is null. Engine callbacks reach the MessageHandler,
 * which forwards volumes to the listener, fills the volume cache and unmutes audio once a join
 * succeeds. Each operation is logged to Logcat when debug is on, and is also reported through
 * logEvent to the listener. release destroys the engine and resets the field, so init is needed
 * again before further use.
 */
package com.mirelin.medialibrary.media.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.mirelin.medialibrary.media.IMedia;
import com.mirelin.medialibrary.media.MediaConfig;
import com.mirelin.medialibrary.media.MediaEventListener;
import com.mirelin.medialibrary.media.MessageHandler;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class AgoraMediaImpl implements IMedia {
    /**
     * Also copied into messageHandler.listener by setEventListener; logEvent drops events while
     * this is null.
     */
    private MediaEventListener listener;
    private MessageHandler messageHandler;
    private RtcEngine rtcEngine = null;
    /**
     * Volumes per uid on a 0..10 scale, written by the volume callback; null means volume
     * indication is off, and it is created lazily by checkAudioIndicationCache.
     */
    private Map<Integer, Integer> indicationCache = null;
    /**
     * The userId from init; bindRenderView and unbindRenderView compare against it to choose the
     * local or the remote video path.
     */
    private int uid;
    /**
     * Starts true, so Logcat output is on until init replaces it with config.debug.
     */
    private boolean debug = true;
    private String videoEncodingDimension;
    private String videoEncodingFrameRate;
    private String videoEncodingOrientation;
    private final String TAG = "c.h.medialibrary.Agora";
    private String appId;
    /**
     * Held around the engine's leaveChannel call in leaveChannel.
     */
    private ReentrantLock lock;

    public AgoraMediaImpl(String appId) {
        this.appId = appId;
        this.lock = new ReentrantLock();
    }

    @Override
    public boolean switchCamera() {
        if (rtcEngine == null) {
            return false;
        }
        boolean ret = rtcEngine.switchCamera() == 0;

        if (debug) {
            Log.d(TAG, "switchCamera ret:" + ret);
        }
        logEvent("switchCamera:" + ret);

        return ret;
    }

    @Override
    public void setEventListener(MediaEventListener listener) {
        // Keeps the handler's copy in sync, so setEventListener may be called before or after
        // init.
        this.listener = listener;
        if (messageHandler != null) {
            messageHandler.listener = listener;
        }

        if (debug) {
            Log.d(TAG, "setEventListener");
        }
    }

    @Override
    public boolean init(final MediaConfig config, Context context) {
        uid = config.userId;
        debug = config.debug;

        if (debug) {
            Log.d(TAG, "init agora engine with engine:" + rtcEngine);
        }

        messageHandler = new MessageHandler(listener) {
            @Override
            public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
                // Inside this anonymous subclass, listener resolves to the inherited
                // MessageHandler field, which setEventListener keeps current.
                final List<MediaEventListener.Volume> volumeList = new ArrayList<>(totalVolume);
                for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                    volumeList.add(new MediaEventListener.Volume(info.uid, info.volume));
                    Map<Integer, Integer> cache = indicationCache;
                    if (cache != null) {
                        // Scales the engine's 0..255 volume to 0..10 with integer division; for
                        // example 255 gives 10 and 128 gives 1280/255 = 5.
                        cache.put(info.uid, info.volume * 10 / 255);
                    }
                }

                if (listener != null) {
                    listener.onAudioVolume(volumeList, totalVolume);
                }
            }

            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
                // Here uid is the callback parameter, which shadows the field. This call undoes
                // the remote-audio mute and the local-audio mute set during init, while video
                // mutes stay as init left them.
                muteRemoteAudioStream(uid, false);
                muteLocalAudioStream(false);

                rtcEngine.setEnableSpeakerphone(true);
                logEvent("RtcEngine create ret:" + (rtcEngine != null));

            }

            @Override
            public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
                super.onLeaveChannel(stats);
            }
        };

        try {
            rtcEngine = RtcEngine.create(context, appId, messageHandler);
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            rtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
            logEvent("RtcEngine create ret:" + (rtcEngine != null));

            if (TextUtils.isEmpty(config.logFile)) {
                // Writes the default path back into the caller's config object, under the
                // app-private "log" directory.
                config.logFile = context.getDir("log", Context.MODE_PRIVATE).getAbsolutePath() + "/agora.log";
            }
            int ret = rtcEngine.setLogFile(config.logFile);
            logEvent("setLogFile :" + config.logFile + " ret:" + ret);
            changeRole(Constants.CLIENT_ROLE_BROADCASTER);
            enableVideo(config.videoEnable);
            // uid is not -1, so only this uid's remote streams are muted here, not all of them.
            muteRemoteAudioStream(uid, true);
            muteRemoteVideoStream(uid, true, ROUTE_CAMERA);
            muteLocalAudioStream(true);
            muteLocalVideoStream(true, ROUTE_CAMERA);
            enableLocalVideo(true);

        } catch (Exception e) {
            e.printStackTrace();
            logEvent("RtcEngine create failed!!!");
            return false;
        }
        return true;
    }

    @Override
    public boolean enterChannel(String key, String name, int uid) {
        if (rtcEngine == null) {
            return false;
        }
        // These engine parameters turn on audio processing overrides, noise suppression and gain
        // control before the join; they are applied again on every call.
        rtcEngine.setParameters("{\"che.audio.override_apm\":true}");
        rtcEngine.setParameters("{\"che.audio.enable.ns\":true}");
        rtcEngine.setParameters("{\"che.audio.enable.agc\":true}");
        // Passes an empty optional-info string. Success means a return code of 0, and the actual
        // join result arrives later through onJoinChannelSuccess.
        boolean ret = rtcEngine.joinChannel(key, name, "", uid) == 0;

        if (debug) {
            Log.d(TAG, "joinChannel key:" + key + " name:" + name + " uid:" + uid + " ret:" + ret);
        }

        logEvent("joinChannel key:" + key + " name:" + name + " uid:" + uid + " ret:" + ret);

        return ret;
    }

    @Override
    public synchronized boolean leaveChannel() {
        if (rtcEngine == null) {
            return false;
        }
        boolean ret = false;
        try {
            lock.lock();
            ret = rtcEngine.leaveChannel() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            lock.unlock();
        }

        if (debug) {
            Log.d(TAG, "leaveChannel ret:" + ret);
        }
        logEvent("leaveChannel ret:" + ret);

        return ret;
    }

    @Override
    public boolean changeRole(int role) {
        if (rtcEngine == null) {
            return false;
        }
        // Switching to audience first stops local camera capture.
        if (role == Constants.CLIENT_ROLE_AUDIENCE) {
            rtcEngine.enableLocalVideo(false);
        }
        // Every call passes through the broadcaster role before the requested one, and only the
        // second setClientRole result decides ret.
        rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        boolean ret = rtcEngine.setClientRole(role) == 0;
        if (debug) {
            Log.d(TAG, "change role [1 CLIENT_ROLE_BROADCASTER, 2 CLIENT_ROLE_AUDIENCE]:" + role + " ret:" + ret);
        }
        logEvent("change role [1 CLIENT_ROLE_BROADCASTER, 2 CLIENT_ROLE_AUDIENCE]:" + role + " ret:" + ret);
        return ret;
    }

    @Override
    public boolean muteLocalAudioStream(boolean mute) {
        if (rtcEngine == null) {
            return false;
        }
        boolean ret = rtcEngine.muteLocalAudioStream(mute) == 0;

        if (debug) {
            Log.d(TAG, "muteLocalAudioStream mute:" + mute + " ret:" + ret);
        }
        logEvent("muteLocalAudioStream mute:" + mute + " ret:" + ret);

        return ret;
    }

    @Override
    public boolean muteRemoteAudioStream(int uid, boolean mute) {
        if (rtcEngine == null) {
            return false;
        }
        boolean ret;
        // -1 selects every remote user through muteAllRemoteAudioStreams.
        if (uid == -1) {
            ret = rtcEngine.muteAllRemoteAudioStreams(mute) == 0;
        } else {
            ret = rtcEngine.muteRemoteAudioStream(uid, mute) == 0;
        }

        if (debug) {
            Log.d(TAG, "muteRemoteAudioStream uid:" + uid + " mute:" + mute + " ret:" + ret);
        }
        logEvent("muteRemoteAudioStream uid:" + uid + " mute:" + mute + " ret:" + ret);

        return ret;
    }

    @Override
    public boolean muteLocalVideoStream(boolean mute, int streamType) {
        if (rtcEngine == null) {
            return false;
        }
        boolean ret = rtcEngine.muteLocalVideoStream(mute) == 0;
        if (debug) {
            Log.d(TAG, "muteLocalVideoStream mute:" + mute + " route:" + streamType + " ret:" + ret);
        }
        logEvent("muteLocalVideoStream mute:" + mute + " route:" + streamType + " ret:" + ret);
        return ret;
    }

    @Override
    public boolean muteMicroPhone(boolean mute) {
        if (rtcEngine == null) {
            return false;
        }
        boolean ret = rtcEngine.muteLocalAudioStream(mute) == 0;
        if (debug) {
            Log.d(TAG, "muteMicroPhone mute:" + mute + " ret:" + ret);
        }
        logEvent("muteMicroPhone mute:" + mute + " ret:" + ret);
        return ret;
    }

    @Override
    public void setDeviceOrientationMode(int orientationMode) {

    }

    @Override
    public boolean muteRemoteVideoStream(int uid, boolean mute, int streamType) {
        if (rtcEngine == null) {
            return false;
        }
        boolean ret;
        // As with audio, -1 mutes or unmutes all remote video streams.
        if (uid == -1) {
            ret = rtcEngine.muteAllRemoteVideoStreams(mute) == 0;
        } else {
            ret = rtcEngine.muteRemoteVideoStream(uid, mute) == 0;
        }
        if (debug) {
            Log.d(TAG, "muteRemoteVideoStream uid:" + uid + " mute:" + mute + " route:" + streamType + " ret:" + ret);
        }
        logEvent("muteRemoteVideoStream uid:" + uid + " mute:" + mute + " route:" + streamType + " ret:" + ret);
        return ret;
    }

    @Override
    public View createRenderView(Context context) {
        if (debug) {
            Log.d(TAG, "createRenderView");
        }
        logEvent("createRenderView ret:true");
        return new SurfaceView(context);
    }

    @Override
    public boolean bindRenderView(View v, int uid, int streamType, int renderMode) {
        if (debug) {
            Log.d(TAG, "bindRenderView uid:" + uid + " route:" + streamType + " ret:");
        }
        if (rtcEngine == null) {
            return false;
        }
        boolean ret;
        if (this.uid == uid) {
            ret = rtcEngine.setupLocalVideo(new VideoCanvas((SurfaceView) v, VideoCanvas.RENDER_MODE_HIDDEN, uid)) == 0;
            // renderMode values of 2 or more also set the local render mode; values 0 and 1 skip
            // this.
            if (renderMode > 1) {
                rtcEngine.setLocalRenderMode(VideoCanvas.RENDER_MODE_HIDDEN, 1);
            }
        } else {
            VideoCanvas canvas = new VideoCanvas((SurfaceView) v, VideoCanvas.RENDER_MODE_HIDDEN, uid);
            canvas.mirrorMode = VideoEncoderConfiguration.MIRROR_MODE_TYPE.MIRROR_MODE_ENABLED.getValue();
            ret = rtcEngine.setupRemoteVideo(canvas) == 0;
        }
        // This runs even when setup failed, so the touch-to-focus handler is still attached.
        initCameraFocusPosition(v);

        if (debug) {
            Log.d(TAG, "bindRenderView uid:" + uid + " route:" + streamType + " ret:" + ret+"me uid"+this.uid);
        }
        logEvent("bindRenderView uid:" + uid+"this.uid"+this.uid + " route:" + streamType + " ret:" + ret);
        return ret;
    }

    /**
     * Called only after bindRenderView's null check, so rtcEngine is set on entry. If focus is
     * unsupported it returns before both the zoom and the touch listener.
     */
    private void initCameraFocusPosition(View v) {

        if (!rtcEngine.isCameraFocusSupported()) return;
        if (rtcEngine.isCameraZoomSupported()) {//放大
            Log.i("isCameraZoomSupported", rtcEngine.isCameraZoomSupported() + "---getCameraMaxZoomFactor=" +
                    rtcEngine.getCameraMaxZoomFactor());

            rtcEngine.setCameraZoomFactor(1.02F);
        }

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float curX = event.getX();
                float curY = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (rtcEngine != null)
                        rtcEngine.setCameraFocusPositionInPreview(curX, curY);
                }


                // Returning false leaves the touch event to the view's other handlers.
                return false;
            }
        });
    }

    @Override
    public boolean unbindRenderView(int uid, int route) {
        if (rtcEngine == null) {
            return false;
        }
        boolean ret;
        if (this.uid == uid) {
            // A null canvas detaches the local view, while a remote uid needs a canvas with a null
            // view.
            ret = rtcEngine.setupLocalVideo(null) == 0;
        } else {
            ret = rtcEngine.setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid)) == 0;
        }
        if (debug) {
            Log.d(TAG, "unbindRenderView uid:" + uid + " route:" + route + " ret:" + ret);
        }
        logEvent("unbindRenderView uid:" + uid + " route:" + route + " ret:" + ret);
        return ret;
    }

    @Override
    public boolean enableVideo(boolean enabled) {
        if (rtcEngine == null) {
            return false;
        }
        boolean ret;
        if (enabled) {
            // Here any non-negative code counts as success, unlike the == 0 checks elsewhere.
            ret = rtcEngine.enableVideo() >= 0;
        } else {
            ret = rtcEngine.disableVideo() >= 0;
        }
        if (debug) {
            Log.d(TAG, "enableVideo :" + enabled + " ret:" + ret);
        }
        logEvent("enableVideo :" + enabled + " ret:" + ret);
        return ret;
    }

    @Override
    public void setRemoteRenderMode(int remoteUserId, VideoEncoderConfiguration.MIRROR_MODE_TYPE mirrorMode) {
        if (rtcEngine != null) {
            // The result is only written to Logcat and is not reported through logEvent.
            int result = rtcEngine.setRemoteRenderMode(remoteUserId, VideoCanvas.RENDER_MODE_HIDDEN, mirrorMode.getValue());
            if (debug) {
                Log.d(TAG, "setRemoteRenderMode,uid :" + remoteUserId + " mirrorMode:" + mirrorMode.getValue() + ",result:" + result);
            }
        }
    }

    public boolean enableLocalVideo(boolean enabled) {
        if (rtcEngine == null) {
            return false;
        }
        boolean ret = rtcEngine.enableLocalVideo(enabled) >= 0;
        if (debug) {
            Log.d(TAG, "enableLocalVideo :" + enabled + " ret:" + ret);
        }
        logEvent("enableLocalVideo :" + enabled + " ret:" + ret);
        return ret;
    }

    @Override
    public String getVersion() {
        if (rtcEngine == null) {
            return "";
        }
        return RtcEngine.getSdkVersion();
    }

    @Override
    public void release() {
        if (rtcEngine != null) {
            // destroy is static and acts on the engine instance; nulling the field makes every
            // later call fail fast.
            RtcEngine.destroy();
            if (debug) {
                Log.d(TAG, "destroy media!!!");
            }
            logEvent("destroy");
            rtcEngine = null;
        }
    }

    public boolean enableAudioIndication(boolean enable) {
        if (rtcEngine == null) {
            return false;
        }
        if (!enable && indicationCache != null) {
            indicationCache.clear();
            indicationCache = null;
        }
        // Enabling requests a report every 200 ms, and an interval of 0 turns reporting off.
        // Disabling also drops the cache, so getAudioIndication rebuilds it and re-enables
        // reporting.
        int ret = rtcEngine.enableAudioVolumeIndication(enable ? 200 : 0, 3, false);
        return ret >= 0;
    }

    @Override
    public int getAudioIndication(int uid) {
        if (rtcEngine == null) {
            return 0;
        }

        checkAudioIndicationCache();

        // the local user's volume is reported under uid 0
        if (uid == this.uid)
            uid = 0;

        Integer value = indicationCache.get(uid);
        if (value == null) {
            return 0;
        }
        return value.intValue();
    }

    @Override
    public boolean startPreview() {
        if (rtcEngine == null) {
            return false;
        }
        // Video and local capture are enabled before the preview starts.
        enableVideo(true);
        enableLocalVideo(true);
        logEvent("setLocalRenderMode ret:" + rtcEngine.setLocalRenderMode(VideoCanvas.RENDER_MODE_HIDDEN));
        final boolean ret = rtcEngine.startPreview() == 0;
        if (debug) {
            Log.d(TAG, "startPreview ret:" + ret);
        }
        logEvent("startPreview ret:" + ret);
        return ret;
    }

    @Override
    public boolean stopPreview() {
        if (rtcEngine == null) {
            return false;
        }
        enableLocalVideo(false);
        boolean ret = rtcEngine.stopPreview() == 0;
        if (debug) {
            Log.d(TAG, "stopPreview ret:" + ret);
        }

        logEvent("stopPreview ret:" + ret);
        return ret;
    }

    @Override
    public boolean configMedia(VideoEncoderConfiguration.MIRROR_MODE_TYPE mirrorMode) {
        if (rtcEngine == null) {
            return false;
        }
        // Always true once the engine exists, since configVideo ignores the engine's return codes.
        return configVideo(mirrorMode);
    }

    private void checkAudioIndicationCache() {
        if (indicationCache == null) {
            indicationCache = new ConcurrentHashMap<>();
            enableAudioIndication(true);
        }
    }

    private void logEvent(String event) {
        // Level 1 is passed for every event; events raised before a listener is set are lost.
        if (listener != null) {
            listener.onLogEvent(1, event);
        }
    }

    public String getVideoEncodingDimension() {
        // Returns the dimension name, with VD_640x360 when none is set.
        return videoEncodingDimension != null ? videoEncodingDimension : "VD_640x360";
    }

    /**
     * Looks up a public static VideoDimensions constant on VideoEncoderConfiguration by the stored
     * name, passing null to get because it is static. A missing name falls back to VD_960x720 and
     * is logged; a wrong field type would throw ClassCastException.
     */
    public VideoEncoderConfiguration.VideoDimensions getVideoEncodingDimensionObject() {
        if (videoEncodingDimension == null) {
            return VideoEncoderConfiguration.VD_960x720;
        }

        VideoEncoderConfiguration.VideoDimensions dimensions = VideoEncoderConfiguration.VD_960x720;
        try {
            Field field = VideoEncoderConfiguration.class.getDeclaredField(videoEncodingDimension);
            field.setAccessible(true);
            dimensions = (VideoEncoderConfiguration.VideoDimensions) field.get(null);

        } catch (NoSuchFieldException e) {
            Log.e("Field", "Can not find field " + videoEncodingDimension);
        } catch (IllegalAccessException e) {
            Log.e("Field", "Could not access field " + videoEncodingDimension);
        }

        return dimensions;
    }

    private boolean configVideo(VideoEncoderConfiguration.MIRROR_MODE_TYPE mirrorMode) {

        // A fresh default config gives VD_840x480, 30 fps and adaptive orientation, since no
        // dimension is set on it.
        VideoCodecConfig videoCodecConfig = getDefaultCodecConfig();
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(videoCodecConfig.getVideoEncodingDimensionObject(),
                VideoEncoderConfiguration.FRAME_RATE.valueOf(videoCodecConfig.getVideoFrameRate()),
                0, VideoEncoderConfiguration.ORIENTATION_MODE.valueOf(videoCodecConfig.getVideoOrientation()));
        configuration.mirrorMode = mirrorMode;

        rtcEngine.setVideoEncoderConfiguration(configuration);
        rtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY, 3);
        return true;
    }


    private VideoCodecConfig getDefaultCodecConfig() {
        return new VideoCodecConfig();
    }
}
