/*
 * Holds video encoder settings as the names of VideoEncoderConfiguration constants and enum
 * values, and resolves them when asked. The constructor fills in the frame rate and orientation
 * defaults, and the getters fall back to the same defaults when a value is null. The dimension
 * name is resolved by reflection, with VD_840x480 as the fallback.
 */
package com.mirelin.medialibrary.media.impl;

import android.util.Log;

import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.lang.reflect.Field;

public class VideoCodecConfig {
    private String videoDimension;
    private String videoFrameRate;
    private String videoOrientation;

    public VideoCodecConfig() {
        setVideoOrientation(VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE.name());
        setVideoFrameRate(VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30.name());
    }


    /**
     * A name such as VD_640x360 selects the static constant with that name; an unknown name is
     * logged and falls back to VD_840x480.
     */
    public VideoEncoderConfiguration.VideoDimensions getVideoEncodingDimensionObject() {
        if (videoDimension == null) {
            return VideoEncoderConfiguration.VD_840x480;
        }

        VideoEncoderConfiguration.VideoDimensions dimensions = VideoEncoderConfiguration.VD_840x480;
        try {
            Field field = VideoEncoderConfiguration.class.getDeclaredField(videoDimension);
            field.setAccessible(true);
            dimensions = (VideoEncoderConfiguration.VideoDimensions) field.get(null);

        } catch (NoSuchFieldException e) {
            Log.e("Field", "Can not find field " + videoDimension);
        } catch (IllegalAccessException e) {
            Log.e("Field", "Could not access field " + videoDimension);
        }

        return dimensions;
    }


    public String getVideoDimension() {
        return videoDimension;
    }

    public void setVideoDimension(String videoDimension) {
        this.videoDimension = videoDimension;
    }

    /**
     * The caller passes this name to FRAME_RATE.valueOf, which throws IllegalArgumentException for
     * a name that is not one of its values.
     */
    public String getVideoFrameRate() {
        return videoFrameRate == null ?
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30.name() : videoFrameRate;
    }

    public void setVideoFrameRate(String videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }


    /**
     * Passed to ORIENTATION_MODE.valueOf, so it must exactly match one of that enum's value names.
     */
    public String getVideoOrientation() {
        return videoOrientation == null ?
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE.name()
                : videoOrientation;
    }

    public void setVideoOrientation(String videoOrientation) {
        this.videoOrientation = videoOrientation;
    }
}
