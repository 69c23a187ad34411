// Stand-in for Dianping Logan's SendLogCallback: the answer to Logan.s.
package com.dianping.logan;

public interface SendLogCallback {
    void onLogSendCompleted(int statusCode, byte[] data);
}
