/*
 * Mutable holder for one uploaded file's URL.
 */
package com.mirelin.common.viewmodels;

/**
 * 单张上传结果 {url}，回给H5
 */
public class FormatUploadModel {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
