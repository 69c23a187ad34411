/*
 * Serializable pair of a poster URL string and an int shareType, with plain getters and setters
 * and no validation of either value.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class SharePosterModel implements Serializable {
    private String posterUrl;//海报url
    private int shareType;

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
