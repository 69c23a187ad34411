package com.mirelin.medialibrary.media;

import android.graphics.Rect;

import com.mirelin.medialibrary.models.RTCStatus;

import java.util.List;

/**
 * Callbacks from the media engine. Every method is abstract, so implementers must supply all of
 * them, including ones they ignore.
 */
public interface MediaEventListener {

    /**
     * One entry per speaker in onAudioVolume. The fields are public and mutable, and the
     * constructor does not check their ranges.
     */
    class Volume {
        public Volume(int uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }

        public int uid;
        public int volume;
    }

    /**
     * 错误码的回调
     *
     * @param errCode
     */
    void onError(int errCode);

    /**
     * 日志回调
     *
     * @param level
     * @param msg
     */
    void onLogEvent(int level, String msg);

    /**
     * 成功进入频道的回调
     *
     * @param channel
     * @param uid
     * @param elapsed
     */
    void onEnterChannel(String channel, int uid, int elapsed);

    /**
     * 警告回调
     *
     * @param warnCode
     */
    void onWarn(int warnCode);

    /**
     * 有其他用户加入频道的回调
     *
     * @param userId
     * @param elapsed
     */
    void onUserJoined(int userId, int elapsed);

    /**
     * 音量的信号 当前用户的音量情况
     *
     * @param speaker
     * @param totalVolume 总音量
     */
    void onAudioVolume(List<Volume> speaker, int totalVolume);


    /**
     * 远端视频渲染的回调
     *
     * @param userId
     * @param ready
     */
    void onRemoteVideoReady(int userId, boolean ready);

    /**
     * 本地视频首帧的回调
     *
     * @param frame
     */
    void onFirstLocalVideoFrame(Object frame);

    /**
     * 接受到远端的视频首帧的回调
     *
     * @param uid
     */
    void onFirstRemoteVideoFrame(Object uid);

    /**
     * 视频统计信息的回调
     *
     * @param uid
     * @param bitRate
     * @param frameRate
     * @param delay
     */
    void onVideoStatistics(int uid, float bitRate, float frameRate, long delay);

    /**
     * 当前用户的上行网络质量
     *
     * @param txQuality
     */
    void onLastmileQuality(int txQuality);

    /**
     * 用户网络质量的回调
     *
     * @param uid       各个用户的 uid
     * @param txQuality 上行质量
     * @param rxQuality 下行质量
     */
    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    /**
     * 用户音频流状态变化
     *
     * @param uid
     * @param state
     */
    void onUserAudioStreamChange(int uid, StreamState state);

    /**
     * 变更视频流变化
     *
     * @param uid
     * @param state
     */
    void onUserVideoStreamChange(int uid, StreamState state);

    /**
     * 重新加入频道成功
     *
     * @param channel
     * @param uid
     * @param elapsed
     */
    void onRejoinChannelSuccess(String channel, int uid, int elapsed);

    /**
     * 网络连接中断回调
     */
    void onConnectionInterrupted();

    /**
     * 网络连接丢失
     */
    void onConnectionLost();

    /**
     * 对方用户离开了服务器
     *
     * @param uid
     * @param reason 对方离开的原因
     */
    void onUserOffline(int uid, int reason);

    void onRtcStatus(RTCStatus status);


    void onCameraFocusAreaChanged(Rect rect);

    /**
     * 释放的回调
     */
    void onRelease();
}
