/*
 * Lists four named audio and video stream states for this library.
 */
package com.mirelin.medialibrary.media;

public enum StreamState {
    enable,//开启音视频
    disable,//关闭音视频
    mute,
    noisy
}
