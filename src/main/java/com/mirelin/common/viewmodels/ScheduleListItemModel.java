/*
 * Carries one schedule entry (id, teacher, instruments, time, class type and day of week) and
 * turns day numbers and minutes into Chinese display strings. Two day sources exist side by side:
 * getFormatWeek reads the day from the TimeModel, while getFormatDayOfWeek reads the item's own
 * dayOfWeek field. Setting one never updates the other.
 */
package com.mirelin.common.viewmodels;

import com.mirelin.common.models.InstrumentModel;
import com.mirelin.common.models.TeacherModel;
import com.mirelin.common.models.TimeModel;

import java.io.Serializable;

public class  ScheduleListItemModel implements Serializable {
    private int id;
    private TeacherModel teacher;
    private InstrumentModel instruments;
    private TimeModel time;
    private int classType;
    private int dayOfWeek;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TeacherModel getTeacher() {
        return teacher;
    }

    public void setTeacher(TeacherModel teacher) {
        this.teacher = teacher;
    }

    public InstrumentModel getInstruments() {
        return instruments;
    }

    public void setInstruments(InstrumentModel instruments) {
        this.instruments = instruments;
    }

    public TimeModel getTime() {
        return time;
    }

    public void setTime(TimeModel time) {
        this.time = time;
    }

    /**
     * Maps 1 to 每周一 through 7 to 每周日, and any other value falls through to an empty string. It
     * calls getTime() without a null check, so time must be set first.
     */
    public String getFormatWeek() {
        switch (getTime().getDayOfWeek()) {
            case 1:
                return "每周一";
            case 2:
                return "每周二";
            case 3:
                return "每周三";
            case 4:
                return "每周四";
            case 5:
                return "每周五";
            case 6:
                return "每周六";
            case 7:
                return "每周日";
        }
        return "";
    }

    /**
     * Appends the 分钟 suffix to the TimeModel's minutes, so 45 becomes "45分钟". Time must be
     * non-null.
     */
    public String getFormatMinutes() {
        return getTime().getMinutes() + "分钟";
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * Uses the same 1 to 7 mapping as getFormatWeek, but on the item's own dayOfWeek field. The
     * default value 0 yields an empty string.
     */
    public String getFormatDayOfWeek() {
        switch (dayOfWeek) {
            case 1:
                return "每周一";
            case 2:
                return "每周二";
            case 3:
                return "每周三";
            case 4:
                return "每周四";
            case 5:
                return "每周五";
            case 6:
                return "每周六";
            case 7:
                return "每周日";
        }
        return "";
    }
}
