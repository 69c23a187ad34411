/*
 * Wraps an OkHttp response body so every read from its source reports cumulative progress to a
 * DownloadProgress callback. Content type and length come straight from the wrapped body; source
 * builds one counting wrapper on first use and returns the same buffered source afterwards, so all
 * reads pass through one counter.
 */
package com.mirelin.common.services;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 下载时报告进度的响应体
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final DownloadProgress downloadProgress;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, DownloadProgress downloadProgress) {
        this.responseBody = responseBody;
        this.downloadProgress = downloadProgress;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // Example: reads of 8192, 8192 and 1000 bytes, then -1, report 8192, 16384,
                    // 17384 and 17384 again with done true, since -1 adds nothing to the total.
                    // The callback runs on whichever thread reads, and the total passed is
                    // contentLength, which OkHttp gives as -1 when unknown.
                    long bytesRead = super.read(sink, byteCount);
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    downloadProgress.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
