/*
 * Dialog that shows eight RTCStatus values as labelled text. The local values are CPU, memory,
 * last-mile delay and send loss. The remote values are delay, bitrate, audio loss and quality.
 * Views are looked up once in the constructor and reused on every update.
 */
package com.cc.web.container.plugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cc.web.container.R;
import com.mirelin.medialibrary.models.RTCStatus;

/**
 * 课堂网络统计弹窗，数据来自RTC统计回调
 */
public class RoomStatisticsDialog extends Dialog {
    private final TextView tvCpuInfo, tvMemoryInfo, tvNetInfo, tvLostPackage;
    private final TextView tvRemoteDelay, tvRemoteKbs, tvRemoteLostPackage, tvRemoteQuality;

    public RoomStatisticsDialog(Context context) {
        super(context, R.style.HyBirdDialogAlert);
        setContentView(R.layout.dialog_layout_statistics);
        tvCpuInfo = (TextView) findViewById(R.id.tv_cpu_info);
        tvMemoryInfo = (TextView) findViewById(R.id.tv_memory_info);
        tvNetInfo = (TextView) findViewById(R.id.tv_net_info);
        tvLostPackage = (TextView) findViewById(R.id.tv_lost_package);
        tvRemoteDelay = (TextView) findViewById(R.id.tv_remote_delay);
        tvRemoteKbs = (TextView) findViewById(R.id.tv_remote_kbs);
        tvRemoteLostPackage = (TextView) findViewById(R.id.tv_remote_lost_package);
        tvRemoteQuality = (TextView) findViewById(R.id.tv_remote_quality);
    }

    /** RTC统计回调线程调用，切到主线程刷新 */
    public void updateData(RTCStatus status) {
        // Posting through one of the dialog's views runs the update on the UI thread. All eight
        // texts are set in one runnable, so a single status snapshot appears together. Values are
        // concatenated as-is, with no formatting or units.
        tvCpuInfo.post(() -> {
            tvCpuInfo.setText("CPU：" + status.cpuAppUsage + " / " + status.cpuTotalUsage);
            tvMemoryInfo.setText("内存：" + status.memoryAppUsageRatio + " / " + status.memoryTotalUsageRatio);
            tvNetInfo.setText("网络延迟：" + status.lastmileDelay);
            tvLostPackage.setText("丢包率：" + status.txPacketLossRate);
            tvRemoteDelay.setText("延迟：" + status.networkTransportDelay);
            tvRemoteKbs.setText("码率：" + status.receivedBitrate);
            tvRemoteLostPackage.setText("丢包率：" + status.audioLossRate);
            tvRemoteQuality.setText("网络质量：" + status.quality);
        });
    }
}
