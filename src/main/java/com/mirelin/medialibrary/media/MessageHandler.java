/*
 * Receives RTC engine callbacks, forwards them to a MediaEventListener, and writes Android log
 * lines when debug is set. Per-call statistics are gathered into one shared RTCStatus. Remote
 * audio stats fill some of its fields silently, and the next onRtcStats fills the rest and hands
 * the whole object to the listener. Statistics and quality callbacks are throttled by stored
 * timestamps, so their log events happen at most once per 200-plus seconds; for network and
 * last-mile quality, the listener call itself is throttled too. Every callback checks the listener
 * for null before using it.
 */
package com.mirelin.medialibrary.media;

import android.graphics.Rect;
import android.util.Log;

import com.mirelin.medialibrary.models.RTCStatus;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MessageHandler extends IRtcEngineEventHandler {

    /**
     * Gates only the Log.d/Log.e output; listener calls and onLogEvent happen whether or not it is
     * set. Defaults to on.
     */
    public boolean debug = true;
    static final String TAG = "c.h.medialibrary.Agora";
    /**
     * Static, so one object is shared by every instance and each constructor call replaces it. It
     * accumulates audio and RTC stats between onRtcStats callbacks.
     */
    private static RTCStatus rtcStatus;


    /**
     * May be null; every callback checks it, and stats are only recorded while it is set.
     */
    public MediaEventListener listener;

    public MessageHandler(MediaEventListener listener) {
        this.listener = listener;
        // Replaces the shared status, dropping any fields an earlier instance had filled.
        rtcStatus = new RTCStatus();
    }

    @Override
    public void onCameraFocusAreaChanged(Rect rect) {
        super.onCameraFocusAreaChanged(rect);
        if (debug) {
            Log.d(TAG, "onCameraFocusAreaChanged,left=" + rect.left + ",top:" + rect.top + ",right:" + rect.right + ",bottom" + rect.bottom);
        }
        if (listener != null) {
            listener.onCameraFocusAreaChanged(rect);
        }
    }

    /**
     * 该回调在本地用户成功加入频道时被触发。
     *
     * @param channel 频道名
     * @param uid     用户 ID
     * @param elapsed 从 joinChannel 开始到该回调触发的时间（毫秒）。
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        if (listener != null) {
            listener.onEnterChannel(channel, uid, elapsed);
            listener.onLogEvent(1, "onJoinChannelSuccess channel:" + channel + " uid:" + uid + " elapsed:" + elapsed);
        }
        if (debug) {
            Log.d(TAG, " join channel success channel:" + channel + " uid:" + uid);
        }

    }

    /**
     * 该回调在 SDK 重新连接服务器成功后触发。
     */
    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        if (listener != null) {
            listener.onLogEvent(1, "onRejoinChannelSuccess channel:" + channel + " uid:" + uid + " elapsed:" + elapsed);
            listener.onRejoinChannelSuccess(channel, uid, elapsed);
        }
        if (debug) {
            Log.d(TAG, " rejoin channel success channel:" + channel + " uid:" + uid);
        }

    }

    /**
     * 错误回调
     *
     * @param err 错误码
     */
    @Override
    public void onError(int err) {
        if (listener != null) {
            listener.onLogEvent(3, "onError:" + err);
            listener.onError(err);
        }
        if (debug) {
            Log.d(TAG, " onError:" + err);
        }
    }

    /**
     * 用户离线回调
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        // Only forwarded, with no log event or debug output.
        if (listener != null) {
            listener.onUserOffline(uid, reason);
        }
    }

    /**
     * rtc 成功离开频道后回调
     *
     * @param stats 通话统计信息
     */
    @Override
    public void onLeaveChannel(RtcStats stats) {
        if (listener != null) {
            // The summary and its debug log are built only when a listener is present, so without
            // one nothing is logged on leaving.
            StringBuffer sb = new StringBuffer();
            sb.append("totalDuration:" + stats.totalDuration);//通话时长，单位为秒
            sb.append(" txBytes:" + stats.txBytes);//累计发送的字节数，单位为字节
            sb.append(" rxBytes:" + stats.rxBytes);//累计接收到的字节数，单位为字节
            sb.append(" txKBitRate:" + stats.txKBitRate);//发送的比特率 (Kbps)
            sb.append(" rxKBitRate:" + stats.rxKBitRate);//接收的比特率 (Kbps)
            sb.append(" txAudioKBitRate:" + stats.txAudioKBitRate);//音频发送的比特率 (Kbps)
            sb.append(" txVideoKBitRate:" + stats.txVideoKBitRate);//视频发送的比特率 (Kbps)
            sb.append(" rxVideoKBitRate:" + stats.rxVideoKBitRate);//视频接收的比特率 (Kbps)
            sb.append(" users:" + stats.users);//频道内用户总数
            sb.append(" cpuTotalUsage:" + stats.cpuTotalUsage);//系统 CPU 使用率（%）
            sb.append(" cpuAppUsage:" + stats.cpuAppUsage);//应用 CPU 使用率（%）
            listener.onLogEvent(1, "onLeaveChannel:" + sb.toString());
            if (debug) {
                Log.d(TAG, " onLeaveChannel:" + sb.toString());
            }
        }
    }


    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {
        super.onRemoteAudioStats(stats);
        if (listener != null) {
            // Fields set here are not sent on their own; they reach the listener with the next
            // onRtcStats call.
            rtcStatus.networkTransportDelay = stats.networkTransportDelay + "ms";
            // Codes 1 to 3 and 0 get names; any other code, for example 4 or 6, falls to "bad".
            if (stats.quality == 1) {
                rtcStatus.quality = "excellent";
            } else if (stats.quality == 2) {
                rtcStatus.quality = "good";
            } else if (stats.quality == 3) {
                rtcStatus.quality = "poor";
            } else if (stats.quality == 0) {
                rtcStatus.quality = "unknown";
            } else {
                rtcStatus.quality = "bad";
            }
            rtcStatus.audioLossRate = stats.audioLossRate + "%";
            rtcStatus.receivedBitrate = stats.receivedBitrate + "Kbps";
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        if (listener != null) {
            rtcStatus.cpuAppUsage = stats.cpuAppUsage + "%";
            rtcStatus.cpuTotalUsage = stats.cpuTotalUsage + "%";
            rtcStatus.txPacketLossRate = stats.txPacketLossRate + "%";
            rtcStatus.lastmileDelay = stats.lastmileDelay + " ms";
            rtcStatus.memoryAppUsageRatio = stats.memoryAppUsageRatio + "%";
            rtcStatus.memoryTotalUsageRatio = stats.memoryTotalUsageRatio + "%";
            // Sends the same shared object on each call, holding the latest audio fields as well
            // as the ones just set.
            listener.onRtcStatus(rtcStatus);
        }
    }


    @Override
    public void onConnectionStateChanged(int state, int reason) {
        super.onConnectionStateChanged(state, reason);
        // Only the reconnecting state is reported, as an interruption; every other state returns
        // here after the super call.
        if (state != Constants.CONNECTION_STATE_RECONNECTING) {
            return;
        }
        if (listener != null) {
            // A lost connection is reported separately through onConnectionLost.
            listener.onLogEvent(1, "onConnectionInterrupted");
            listener.onConnectionInterrupted();
        }
        if (debug) {
            Log.d(TAG, " onConnectionInterrupted:");
        }
    }

    @Override
    public void onConnectionLost() {
        if (listener != null) {
            listener.onLogEvent(1, "onConnectionLost");
            listener.onConnectionLost();
        }
        if (debug) {
            Log.d(TAG, " onConnectionLost:");
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        if (debug) {
            Log.e(TAG, " onUserJoined:" + uid);
        }
        if (listener != null) {
            listener.onUserJoined(uid, elapsed);
        }
    }

    /**
     * 远端视频统计回调，报告远端视频流的统计信息，包括视频码率、帧率、延时等。
     * 统计日志最多每 200 秒记录一次。
     */
    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        StringBuffer sb = new StringBuffer();
        if (listener != null) {
            // Forwarded on every call; only the detailed log line below is throttled.
            listener.onVideoStatistics(stats.uid, stats.receivedBitrate, stats.rendererOutputFrameRate, stats.delay);
            long now = System.currentTimeMillis();
            // toSeconds truncates and the test is strictly greater. So 200999 ms since the last
            // log gives 200 and is skipped, while 201000 ms gives 201 and logs. The timestamp
            // starts at 0, so the first call logs.
            long duration = TimeUnit.MILLISECONDS.toSeconds(now - remoteVideoTime);
            if (duration > 200L) {
                sb.append("uid:").append(stats.uid)//用户 ID，指定是哪个用户的视频流。
                        .append(" delay:").append(stats.delay)//延时 视频流发送端到接收端的网络延时，不包含视频采集和渲染的耗时。
                        .append(" width:").append(stats.width)//视频流宽（像素）
                        .append(" height:").append(stats.height)//视频流高（像素）
                        .append(" receivedBitrate:").append(stats.receivedBitrate)//上一统计间隔内收到的视频比特率（Kbps）
                        .append(" receivedFrameRate:").append(stats.rendererOutputFrameRate)
                        .append(" rxStreamType:").append(stats.rxStreamType);//远端视频流类型 VIDEO_STREAM_HIGH 高分辨视频流 VIDEO_STREAM_LOW 小分辨率视频流
                listener.onLogEvent(1, "onRemoteVideoStats" + sb.toString());
                // Updated only when a log is written, so the window restarts from the last logged
                // report.
                remoteVideoTime = now;
            }
        }
    }


    @Override
    public void onLocalVideoStats(Constants.VideoSourceType source, LocalVideoStats stats) {
        if (listener != null) {
            // -1 marks the local stream in the shared statistics callback, and the delay is passed
            // as 0.
            listener.onVideoStatistics(-1, stats.sentBitrate, stats.sentFrameRate, 0L);
            long now = System.currentTimeMillis();
            long duration = TimeUnit.MILLISECONDS.toSeconds(now - lastLocalVideoTime);
            if (duration > 200L) {
                listener.onLogEvent(1, "onLocalVideoStats sentBitrate:" + stats.sentBitrate + " sentFrameRate:" + stats.sentFrameRate);
                lastLocalVideoTime = now;
            }
        }
    }

    long lastTime = 0L;

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        if (listener != null) {
            long now = System.currentTimeMillis();
            // Timestamps are kept per uid, so one user's report does not hold back another's. A
            // uid seen for the first time passes, because its missing entry counts as 0.
            Long last = lastNetworkQuality.get(uid);
            long duration = TimeUnit.MILLISECONDS.toSeconds(now - (last == null ? 0L : last));
            if (duration > 200L) {
                lastNetworkQuality.put(uid, now);
                // Unlike the video stats, the listener call itself is throttled here, so quality
                // reports within the window are not delivered.
                listener.onNetworkQuality(uid, txQuality, rxQuality);
            }
        }
    }

    /**
     * 本地网络质量状态
     */
    @Override
    public void onLastmileQuality(int quality) {
        if (listener != null) {
            long now = System.currentTimeMillis();
            long duration = TimeUnit.MILLISECONDS.toSeconds(now - lastMileQualityTime);
            // Both the log event and the listener call share this throttle.
            if (duration > 200L) {
                listener.onLogEvent(1, "onLastmileQuality:" + quality);
                lastMileQualityTime = now;
                listener.onLastmileQuality(quality);
            }


        }
    }

    /**
     * Last delivery time in ms per uid for onNetworkQuality; it gains one entry per distinct uid
     * that passes the throttle.
     */
    final Map<Integer, Long> lastNetworkQuality = new HashMap<>();
    /**
     * Time in ms of the last onLastmileQuality that passed its throttle; the starting 0 lets the
     * first report through.
     */
    long lastMileQualityTime = 0L;

    /**
     * Time in ms of the last remote video stats log, shared by all remote users.
     */
    long remoteVideoTime = 0L;
    /**
     * Time in ms of the last local video stats log.
     */
    long lastLocalVideoTime = 0L;

    /**
     * 返回是在频道内说话的人中音量的提示
     *
     * @param infos       每个发言者的用户 ID 和音量信息
     * @param totalVolume 混音后的音量
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] infos, int totalVolume) {
        List<MediaEventListener.Volume> list = new ArrayList<MediaEventListener.Volume>(totalVolume);
        // Copies each speaker's uid and volume into Volume objects; an empty array yields an empty
        // list.
        for (AudioVolumeInfo info : infos) {
            list.add(new MediaEventListener.Volume(info.uid, info.volume));
        }

        if (listener != null) {
            listener.onAudioVolume(list, totalVolume);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        if (listener != null) {
            // The first decoded frame marks the remote video as ready; onUserMuteVideo later flips
            // the same flag.
            listener.onRemoteVideoReady(uid, true);
        }
        if (debug) {
            Log.e(TAG, "onFirstRemoteVideoDecoded uid:" + uid + " width:" + width + " height:" + height + " elapsed:" + elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        if (listener != null) {
            listener.onFirstRemoteVideoFrame(uid);
            listener.onLogEvent(1, "onFirstRemoteVideoFrame uid:" + uid + " width:" + width + " height:" + height + " elapsed:" + elapsed);
        }
        if (debug) {
            Log.e(TAG, "onFirstRemoteVideoFrame uid:" + uid + " width:" + width + " height:" + height + " elapsed:" + elapsed);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(Constants.VideoSourceType source, int width, int height, int elapsed) {
        if (listener != null) {
            listener.onFirstLocalVideoFrame(elapsed);
            listener.onLogEvent(1, "onFirstLocalVideoFrame width:" + width + " height:" + height + " elapsed:" + elapsed);
        }
        if (debug) {
            Log.e(TAG, "onFirstLocalVideoFrame width:" + width + " height:" + height + " elapsed:" + elapsed);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        super.onUserEnableVideo(uid, muted);
        if (debug) {
            Log.e(TAG, "onUserMuteVideo,uid=" + uid + ",enabled=" + muted);
        }
        if (listener != null) {
            // Muted maps to not ready and unmuted to ready.
            listener.onRemoteVideoReady(uid, !muted);
        }
    }

    @Override
    public void onLocalVideoStateChanged(Constants.VideoSourceType source, int state, int errorReason) {
        super.onLocalVideoStateChanged(source, state, errorReason);
        // Only the capturing and stopped states produce log events; other states only reach the
        // super call.
        if (state == Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING) {
            if (listener != null) {
                listener.onLogEvent(1, "onCameraReady");
            }
            if (debug) {
                Log.e(TAG, "onCameraReady");
            }
        } else if (state == Constants.LOCAL_VIDEO_STREAM_STATE_STOPPED) {
            if (listener != null) {
                listener.onLogEvent(1, "onVideoStopped");
            }
            if (debug) {
                Log.e(TAG, "onVideoStopped");
            }
        }
    }
}
