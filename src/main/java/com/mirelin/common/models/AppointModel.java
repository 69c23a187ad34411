/*
 * Serializable fixed-lesson record with teacher, instrument, weekly day and time, length in
 * minutes and course type. Fields are exposed through getters only.
 */
package com.mirelin.common.models;

import java.io.Serializable;

/**
 * 约课（固定课）
 */
public class AppointModel implements Serializable {
    private int id;
    private TeacherModel teacher;
    private InstrumentModel instruments;
    private int dayOfWeek;//1-7，周一为1
    private String time;//HH:mm
    private int minutes;
    private int courseType;

    public int getId() {
        return id;
    }

    public TeacherModel getTeacher() {
        return teacher;
    }

    public InstrumentModel getInstruments() {
        return instruments;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public String getTime() {
        return time;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getCourseType() {
        return courseType;
    }
}
