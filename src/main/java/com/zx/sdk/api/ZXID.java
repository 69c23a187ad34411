/*
 * Holds an identifier value with its version, expiry time, openid, tags and the raw JSON text of
 * aids. Callers fill it through setters and read it back through getters. It is Serializable, so
 * all six fields travel together. The aids text is parsed only when getAids is called, and
 * isExpired compares expiredTime with the current clock in seconds.
 */
package com.zx.sdk.api;

import android.text.TextUtils;

import com.zx.a.I8b7.y1;

import java.io.Serializable;

import org.json.JSONObject;

public class ZXID implements Serializable {

    private String value;
    private String version;
    private String aids;
    private long expiredTime;
    /**
     * openid starts as an empty string, while the other strings start as null.
     */
    private String openid = "";
    private String tags;

    /**
     * Parses the stored aids text on every call, so each call returns a new object. Null or empty
     * text gives an empty JSONObject. Text that fails to parse also gives an empty JSONObject, and
     * the exception goes to y1.a. The method never returns null.
     */
    public JSONObject getAids() {
        JSONObject obj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(aids)) {
                obj = new JSONObject(aids);
            }
        } catch (Exception e) {
            y1.a(e);
        }
        return obj;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getOpenid() {
        return openid;
    }

    public String getTags() {
        return tags;
    }

    public String getValue() {
        return value;
    }

    public String getVersion() {
        return version;
    }

    /**
     * expiredTime is read as seconds since the epoch. With expiredTime 1700 and a clock at 1700
     * seconds, the id already counts as expired because the test is >=. A never-set expiredTime of
     * 0 counts as expired at once.
     */
    public boolean isExpired() {
        long now = System.currentTimeMillis() / 1000;
        return now >= expiredTime;
    }

    public void setAids(String aids) {
        this.aids = aids;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the raw value, so it is null until setValue is called.
     */
    @Override
    public String toString() {
        return getValue();
    }
}
