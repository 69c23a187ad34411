/*
 * Holds one fixed weekly slot: weekday, start time, a minutes count, course type and appointment
 * id. The type label comes from CourseModel.formatCourseType, so 2 reads 试听课.
 */
package com.mirelin.common.models;

import java.io.Serializable;

/**
 * 固定课的上课时间
 */
public class TimeModel implements Serializable {
    private int dayOfWeek;//1-7，周一为1
    private String time;//HH:mm
    private int minutes;
    private int courseType;
    private int appointId;

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public String getTime() {
        return time;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getAppointId() {
        return appointId;
    }

    public String getFormatCourseType() {
        return CourseModel.formatCourseType(courseType);
    }
}
