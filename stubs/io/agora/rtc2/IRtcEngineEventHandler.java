// Stand-in for the Agora RTC SDK's IRtcEngineEventHandler: the engine's callbacks (no-ops here) and their stats types.
package io.agora.rtc2;

import android.graphics.Rect;

public abstract class IRtcEngineEventHandler {

    /**
     * These stats classes hold far fewer fields than the SDK's own ones.
     */
    public static class RtcStats {
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
        public int txKBitRate;
        public int rxKBitRate;
        public int txAudioKBitRate;
        public int txVideoKBitRate;
        public int rxVideoKBitRate;
        public int users;
        public double cpuTotalUsage;
        public double cpuAppUsage;
        public int txPacketLossRate;
        public int lastmileDelay;
        public double memoryAppUsageRatio;
        public double memoryTotalUsageRatio;
    }

    public static class RemoteAudioStats {
        public int quality;
        public int networkTransportDelay;
        public int audioLossRate;
        public int receivedBitrate;
    }

    public static class RemoteVideoStats {
        public int uid;
        public int delay;
        public int width;
        public int height;
        public int receivedBitrate;
        public int rendererOutputFrameRate;
        public int rxStreamType;
    }

    public static class LocalVideoStats {
        public int sentBitrate;
        public int sentFrameRate;
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) { }
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) { }
    public void onLeaveChannel(RtcStats stats) { }
    public void onError(int err) { }
    public void onUserJoined(int uid, int elapsed) { }
    public void onUserOffline(int uid, int reason) { }
    public void onConnectionStateChanged(int state, int reason) { }
    public void onConnectionLost() { }
    public void onRtcStats(RtcStats stats) { }
    public void onRemoteAudioStats(RemoteAudioStats stats) { }
    public void onRemoteVideoStats(RemoteVideoStats stats) { }
    public void onLocalVideoStats(Constants.VideoSourceType source, LocalVideoStats stats) { }
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) { }
    public void onLastmileQuality(int quality) { }
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) { }
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) { }
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) { }
    public void onFirstLocalVideoFrame(Constants.VideoSourceType source, int width, int height, int elapsed) { }
    public void onUserMuteVideo(int uid, boolean muted) { }
    public void onUserEnableVideo(int uid, boolean enabled) { }
    public void onLocalVideoStateChanged(Constants.VideoSourceType source, int state, int error) { }
    public void onCameraFocusAreaChanged(Rect rect) { }
}
