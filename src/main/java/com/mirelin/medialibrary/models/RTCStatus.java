/*
 * Plain holder of ten public String fields for delay, quality, loss, bitrate, CPU and memory
 * figures, with no methods or checks.
 */
package com.mirelin.medialibrary.models;

/**
 * 网络状态统计（文字带单位），由 MessageHandler 填写
 */
public class RTCStatus {
    public String networkTransportDelay;
    public String quality;
    public String audioLossRate;
    public String receivedBitrate;
    public String cpuAppUsage;
    public String cpuTotalUsage;
    public String txPacketLossRate;
    public String lastmileDelay;
    public String memoryAppUsageRatio;
    public String memoryTotalUsageRatio;
}
