/*
 * Serializable snapshot of a byte transfer: bytes done so far, total length and a finished flag,
 * set through the constructor or the setters.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class ProgressModel implements Serializable {
    private long contentLength;
    private long currentBytes;
    private boolean isDone;

    /**
     * Takes currentBytes before contentLength, the reverse of the field order, so swapped
     * arguments still compile; nothing checks that currentBytes stays within contentLength.
     */
    public ProgressModel(long currentBytes, long contentLength, boolean isDone) {
        this.contentLength = contentLength;
        this.currentBytes = currentBytes;
        this.isDone = isDone;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }
}
