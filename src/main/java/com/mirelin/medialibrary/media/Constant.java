/*
 * Groups the string keys that name video settings: a group key plus keys for width, height, frame
 * rate and bit rate.
 */
package com.mirelin.medialibrary.media;

public class Constant {
    // 设置分辨率
    public static final String CONFIG_VIDEO = "config_video";
    public static final String CONFIG_VIDEO_WIDTH = "config_video_width";
    public static final String CONFIG_VIDEO_HEIGHT = "config_video_height";
    public static final String CONFIG_VIDEO_FRAME_RATE = "config_video_frame_rate";
    public static final String CONFIG_VIDEO_BIT_RATE = "config_video_bit_rate";
}
