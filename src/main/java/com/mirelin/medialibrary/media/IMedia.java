/*
 * Defines the contract a media engine backend must meet. It covers setting a listener,
 * initialising with a MediaConfig and Context, entering and leaving channels, muting local or
 * remote streams, binding render views, controlling preview and camera, and releasing. Role and
 * route arguments take the int constants declared at the top, and most operations report success
 * as a boolean.
 */
package com.mirelin.medialibrary.media;

import android.content.Context;
import android.view.View;

import io.agora.rtc2.video.VideoEncoderConfiguration;

// 底部的一组规范
public interface IMedia {

    /**
     * Values for changeRole's role argument.
     */
    int ROLE_BROADCASTER = 1;
    int ROLE_AUDIENCE = 2;

    /**
     * Route value for the route parameters of the mute and render methods.
     */
    int ROUTE_CAMERA = 0;//默认的摄像头

    void setEventListener(MediaEventListener eventListener);

    // 配置 引擎
    boolean init(MediaConfig config, Context context);

    // 加入频道
    boolean enterChannel(String token, String channelName, int userId);

    // 离开频道
    boolean leaveChannel();

    // 切换身份
    boolean changeRole(int role);

    // 拉取/暂停自己的音频流
    boolean muteLocalAudioStream(boolean mute);

    // 暂停/恢复自己的视频流
    boolean muteLocalVideoStream(boolean mute, int route);

    // 取消 订阅指定的音频流
    boolean muteRemoteAudioStream(int uid, boolean mute);

    // 取消 订阅指定的摄像头视频流
    boolean muteRemoteVideoStream(int uid, boolean mute, int route);

    /**
     * 禁用麦克风
     */
    boolean muteMicroPhone(boolean isMute);

    // 创建渲染视图
    View createRenderView(Context context);

    /**
     * 绑定渲染面
     */
    boolean bindRenderView(View container, int userId, int route, int render);


    /**
     * 反绑定渲染面
     */
    boolean unbindRenderView(int uid, int route);


    // 获得人员的声音情况
    int getAudioIndication(int uid);


    /**
     * 切换摄像头
     */
    boolean switchCamera();


    /**
     * 开始预览
     */
    boolean startPreview();

    // 停止预览
    boolean stopPreview();


    // 配置
    boolean configMedia(VideoEncoderConfiguration.MIRROR_MODE_TYPE type);

    String getVersion();


    // 退出服务
    void release();

    /**
     * 启用/禁用视频
     */
    boolean enableVideo(boolean enable);

    // 定位或者锁定横屏
    void setDeviceOrientationMode(int orientationMode);

    /**
     * Takes a remote uid and a mirror mode type and returns no result.
     */
    void setRemoteRenderMode(int uid, VideoEncoderConfiguration.MIRROR_MODE_TYPE mode);
}
