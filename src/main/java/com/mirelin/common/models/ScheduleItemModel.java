/*
 * Serializable grouping of one TeacherModel, one InstrumentModel and an array of TimeModel
 * entries; despite its plural name, instruments holds a single object. Every field stays null
 * until set, and getTimes returns the stored array reference itself.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class ScheduleItemModel implements Serializable {
    private TeacherModel teacher;
    private InstrumentModel instruments;
    private TimeModel[] times;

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

    public TimeModel[] getTimes() {
        return times;
    }

    public void setTimes(TimeModel[] times) {
        this.times = times;
    }
}
