/*
 * Wraps an AgoraMediaImpl behind the IMedia interface. The constructor builds the engine from the
 * config's appId, and each interface method forwards its arguments to that one instance and
 * returns its result unchanged. The delegate is created once and never replaced, so listener,
 * channel, preview and render calls all act on the same engine state. The config given to init is
 * passed through separately from the constructor's, which here only supplies the appId.
 */
package com.mirelin.medialibrary.extra;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.mirelin.medialibrary.media.IMedia;
import com.mirelin.medialibrary.media.MediaConfig;
import com.mirelin.medialibrary.media.MediaEventListener;
import com.mirelin.medialibrary.media.impl.AgoraMediaImpl;

import io.agora.rtc2.video.VideoEncoderConfiguration;

/**
 * 服务代理，所有调用转发给具体的媒体实现
 */
public class RtcServiceImpl implements IMedia {


    /**
     * Assigned once in the constructor and non-null once construction succeeds.
     */
    private IMedia mMedia = null;
    private MediaConfig mConfig;

    /**
     * Rejects a null config with a NullPointerException before anything is built, then logs the
     * appId and creates the delegate from it.
     */
    public RtcServiceImpl(MediaConfig config) {
        if (config == null) throw new NullPointerException("should set config!!!");
        Log.i("-----", "AgoraMediaImpl" + config.appId);
        mMedia = new AgoraMediaImpl(config.appId);
        mConfig = config;
    }

    @Override
    public void setEventListener(MediaEventListener eventListener) {
        mMedia.setEventListener(eventListener);
    }

    @Override
    public boolean init(MediaConfig config, Context context) {
        // Passes init's own config and context straight through; the constructor's stored config
        // is not substituted.
        return mMedia.init(config, context);
    }

    @Override
    public boolean enterChannel(String token, String channel, int userId) {
        return mMedia.enterChannel(token, channel, userId);
    }

    @Override
    public boolean leaveChannel() {
        return mMedia.leaveChannel();
    }

    @Override
    public boolean changeRole(int role) {
        // Role values are IMedia.ROLE_BROADCASTER (1) or ROLE_AUDIENCE (2), and no check is done
        // here.
        return mMedia.changeRole(role);
    }

    @Override
    public boolean muteLocalAudioStream(boolean mute) {
        return mMedia.muteLocalAudioStream(mute);
    }

    @Override
    public boolean muteLocalVideoStream(boolean mute, int route) {
        return mMedia.muteLocalVideoStream(mute, route);
    }

    @Override
    public boolean muteRemoteAudioStream(int userId, boolean mute) {
        return mMedia.muteRemoteAudioStream(userId, mute);
    }

    @Override
    public boolean muteRemoteVideoStream(int userId, boolean mute, int route) {
        return mMedia.muteRemoteVideoStream(userId, mute, route);
    }

    @Override
    public boolean muteMicroPhone(boolean isMute) {
        return mMedia.muteMicroPhone(isMute);
    }

    @Override
    public View createRenderView(Context context) {
        return mMedia.createRenderView(context);
    }

    @Override
    public boolean bindRenderView(View view, int uid, int route, int renderMode) {
        // Forwards the view, uid, route and render mode as given. IMedia.ROUTE_CAMERA (0) is the
        // route constant the interface defines.
        return mMedia.bindRenderView(view, uid, route, renderMode);
    }

    @Override
    public boolean unbindRenderView(int uid, int route) {
        return mMedia.unbindRenderView(uid, route);
    }

    @Override
    public int getAudioIndication(int uid) {
        return mMedia.getAudioIndication(uid);
    }

    @Override
    public boolean switchCamera() {
        return mMedia.switchCamera();
    }

    @Override
    public boolean startPreview() {
        return mMedia.startPreview();
    }

    @Override
    public boolean stopPreview() {
        return mMedia.stopPreview();
    }

    @Override
    public boolean configMedia(VideoEncoderConfiguration.MIRROR_MODE_TYPE mode) {
        return mMedia.configMedia(mode);
    }

    @Override
    public String getVersion() {
        return mMedia.getVersion();
    }

    @Override
    public void release() {
        // Forwards the release to the delegate but keeps the reference, so later calls still reach
        // the same released instance.
        mMedia.release();
    }

    @Override
    public boolean enableVideo(boolean enable) {
        return mMedia.enableVideo(enable);
    }

    @Override
    public void setDeviceOrientationMode(int orientationMode) {
        mMedia.setDeviceOrientationMode(orientationMode);
    }

    @Override
    public void setRemoteRenderMode(int uid, VideoEncoderConfiguration.MIRROR_MODE_TYPE mode) {
        mMedia.setRemoteRenderMode(uid, mode);
    }
}
