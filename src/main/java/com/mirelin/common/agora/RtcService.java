/*
 * Process-wide wrapper around one IMedia engine, which initializeAgoraEngine creates and
 * releaseService drops. All methods synchronize on the instance. While no engine exists, each call
 * returns false, null or -1, or does nothing. The listener is stored apart from the engine, so it
 * survives re-initialization and is attached to each new engine.
 */
package com.mirelin.common.agora;

import android.content.Context;
import android.view.View;

import com.mirelin.medialibrary.extra.RtcServiceImpl;
import com.mirelin.medialibrary.media.IMedia;
import com.mirelin.medialibrary.media.MediaConfig;
import com.mirelin.medialibrary.media.MediaEventListener;

import io.agora.rtc2.video.VideoEncoderConfiguration;

/**
 * 音视频服务单例：转发给 medialibrary 的 RtcServiceImpl，没有引擎时所有调用都不执行
 */
public class RtcService {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile RtcService sInstance = null;
    private IMedia mMedia;
    private MediaEventListener mListener;

    public static RtcService getInstance() {
        if (sInstance == null) {
            synchronized (RtcService.class) {
                if (sInstance == null) {
                    sInstance = new RtcService();
                }
            }
        }
        return sInstance;
    }

    // 可在引擎创建前注册，创建时交给引擎
    public synchronized void registerMediaEvent(MediaEventListener listener) {
        mListener = listener;
        if (mMedia != null) mMedia.setEventListener(listener);
    }

    public synchronized void unRegisterMediaEvent(MediaEventListener listener) {
        // Only the current listener can unregister, so a stale listener removing itself does not
        // clear a newer one.
        if (mListener != listener) return;
        mListener = null;
        if (mMedia != null) mMedia.setEventListener(null);
    }

    public synchronized boolean initializeAgoraEngine(MediaConfig config, Context context) {
        // 预览页进入教室时没有释放引擎，这里先释放
        releaseService();
        mMedia = new RtcServiceImpl(config);
        // Hands over the stored listener, which is null if none has been registered yet.
        mMedia.setEventListener(mListener);
        return mMedia.init(config, context);
    }

    public synchronized boolean prepare(VideoEncoderConfiguration.MIRROR_MODE_TYPE mode) {
        return mMedia != null && mMedia.configMedia(mode);
    }

    public synchronized View renderVideoView(Context context) {
        return mMedia == null ? null : mMedia.createRenderView(context);
    }

    // mode > 1 时本地画面镜像
    public synchronized boolean showVideo(View view, int uid, int mode) {
        return mMedia != null && mMedia.bindRenderView(view, uid, IMedia.ROUTE_CAMERA, mode);
    }

    public synchronized int joinChannel(MediaConfig config) {
        // Turns the engine's boolean into 0 on success, and -1 on failure or when there is no
        // engine.
        return mMedia != null && mMedia.enterChannel(config.rtcToken, config.channel, config.userId) ? 0 : -1;
    }

    public synchronized void setRemoteRenderMode(int uid, VideoEncoderConfiguration.MIRROR_MODE_TYPE mode) {
        if (mMedia != null) mMedia.setRemoteRenderMode(uid, mode);
    }

    public synchronized boolean muteLocalVideo(boolean mute) {
        return mMedia != null && mMedia.muteLocalVideoStream(mute, IMedia.ROUTE_CAMERA);
    }

    public synchronized boolean leaveChannel() {
        return mMedia != null && mMedia.leaveChannel();
    }

    public synchronized void releaseService() {
        if (mMedia != null) {
            mMedia.release();
            // Cleared after release so later calls see no engine and return their defaults.
            mMedia = null;
        }
    }

    public synchronized boolean startPreview() {
        return mMedia != null && mMedia.startPreview();
    }

    public synchronized boolean stopPreview() {
        return mMedia != null && mMedia.stopPreview();
    }
}
