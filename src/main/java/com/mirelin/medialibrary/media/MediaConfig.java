/*
 * Bundles the public, mutable settings handed to IMedia.init and to RtcServiceImpl, whose
 * constructor reads only appId.
 */
package com.mirelin.medialibrary.media;

import java.io.Serializable;

public class MediaConfig implements Serializable {

    /**
     * A constant of 1 for the version field.
     */
    public static final int VERSION_AORA = 1;


    public int version;
    public String appId;
    public String rtcToken;
    public String rtmToken;
    public String channel;
    public int userId;
    public boolean debug;
    public String logFile;

    // 运行环境
    public int environment = 0;

    public String role;

    /**
     * 是否启动视频
     */
    public boolean videoEnable;


    public WBConfig wbConfig;

}
