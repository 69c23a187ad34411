/*
 * Two sync switches whose accessors are named getIsX and setIsX rather than isX. Bean-based
 * serializers therefore see the properties as isSyncCalendarEnabled and isReminderEnabled.
 */
package com.mirelin.common.models;

/**
 * 日历同步开关（fastjson 按 getter 输出给 H5）
 */
public class CalendarSyncModel {
    private boolean isSyncCalendarEnabled;
    private boolean isReminderEnabled;

    public boolean getIsSyncCalendarEnabled() {
        return isSyncCalendarEnabled;
    }

    public void setIsSyncCalendarEnabled(boolean isSyncCalendarEnabled) {
        this.isSyncCalendarEnabled = isSyncCalendarEnabled;
    }

    public boolean getIsReminderEnabled() {
        return isReminderEnabled;
    }

    public void setIsReminderEnabled(boolean isReminderEnabled) {
        this.isReminderEnabled = isReminderEnabled;
    }
}
