/*
 * Callback pair announcing whether recording permission was granted or refused.
 */
package com.mirelin.common.record;

public interface RecordPermissionListener {

    /**
     * 获取录制权限
     */
    void hasRecordRight();

    void noRecordRight();

}
