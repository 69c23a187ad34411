/*
 * Carries the URL returned for an upload; getter only.
 */
package com.mirelin.common.models;

public class UploadModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
