/*
 * Listener a download uses to report byte progress and its target path.
 */
package com.mirelin.common.services;

public interface DownloadProgress {
    void onProgress(long progress, long total, boolean done);

    void onFileCreate(String filePathName);
}
