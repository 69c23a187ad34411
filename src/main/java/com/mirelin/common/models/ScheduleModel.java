/*
 * Holds a fixed timetable: a start date string and its schedule items.
 */
package com.mirelin.common.models;

/**
 * 固定课表
 */
public class ScheduleModel {
    private String startDate;
    private ScheduleItemModel[] schedules;

    public String getStartDate() {
        return startDate;
    }

    public ScheduleItemModel[] getSchedules() {
        return schedules;
    }
}
