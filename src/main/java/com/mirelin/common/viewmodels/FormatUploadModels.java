/*
 * Mutable holder for the URL array of several uploads.
 */
package com.mirelin.common.viewmodels;

/**
 * 多张上传结果 {urls}，回给H5
 */
public class FormatUploadModels {
    private String[] urls;

    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }
}
