/*
 * Collects one tracking event: app id, name and versions, device brand, model and id, network
 * type, OS and its version, screen resolution, user id, event and page ids, an extra string and a
 * time. Every field has a setter and none a getter, so this code only fills it and never reads it
 * back.
 */
package com.mirelin.common.models;

import java.io.Serializable;

/**
 * 埋点事件
 */
public class EventModel implements Serializable {
    private String appId;
    private String appName;
    private String appVersion;
    private String buildVersion;
    private String brand;
    private String deviceModel;
    /**
     * Identifies the device, kept apart from the uid of the signed-in user.
     */
    private String deviceId;
    private String networkType;
    private String os;
    private String osVersion;
    private String uid;
    private String resolution;
    private String eventId;
    private String pageId;
    /**
     * Extra event data packed into one string.
     */
    private String ext;
    /**
     * A long timestamp whose unit is whatever the caller supplies.
     */
    private long addTime;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
