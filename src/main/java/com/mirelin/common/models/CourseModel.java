/*
 * Describes one lesson and computes, on every call, its status, countdown strings and display text
 * from the ISO-8601 start and end strings against the current clock. Nothing is cached, so the
 * same object can be polled each second and each poll re-parses the times and sees fresh values.
 * Status, countdowns and the minute texts all go through startMillis and endMillis, and TimeModel
 * reuses the course type label.
 */
package com.mirelin.common.models;

import com.mirelin.common.status.CourseStatus;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.Locale;

/**
 * 课程。状态、倒计时和格式化文字都按开始/结束时间与当前时间计算，教室每秒轮询同一个对象
 */
public class CourseModel implements Serializable {
    private static final long MINUTE = 60 * 1000;
    private static final long UPCOMING_TIME = 30 * MINUTE;//开课前30分钟为即将开始
    private static final long EXIT_ROOM_TIME = 5 * MINUTE;//下课5分钟后关闭教室
    private static final long ROOM_START_AHEAD = 2000;//教室计时提前2秒启动，每秒一次的检测在状态变为Start前能看到

    private int id;
    private String startTime;//ISO-8601
    private String endTime;
    private int courseType;
    private int videoLayout;//1 普通布局
    private int star;
    private InstrumentModel instrument;
    private TeacherModel teacher;
    private StudentModel student;
    private MusicScoreModel[] musicScores;
    private CourseRequirementModel requirement;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getVideoLayout() {
        return videoLayout;
    }

    public int getStar() {
        return star;
    }

    public InstrumentModel getInstrument() {
        return instrument;
    }

    public TeacherModel getTeacher() {
        return teacher;
    }

    public StudentModel getStudent() {
        return student;
    }

    public MusicScoreModel[] getMusicScores() {
        return musicScores;
    }

    public CourseRequirementModel getRequirement() {
        return requirement;
    }

    private long startMillis() {
        return new DateTime(startTime).getMillis();
    }

    private long endMillis() {
        return new DateTime(endTime).getMillis();
    }

    /**
     * Boundaries are checked from latest to earliest, so the first match wins: for a 10:00–10:50
     * lesson, 10:50 or later is End, 10:00 onward is Start, 09:30 onward is UpComping and anything
     * earlier is Waiting.
     */
    public CourseStatus getCourseStatus() {
        long now = System.currentTimeMillis();
        if (now >= endMillis()) {
            return CourseStatus.End;
        } else if (now >= startMillis()) {
            return CourseStatus.Start;
        } else if (now >= startMillis() - UPCOMING_TIME) {
            return CourseStatus.UpComping;
        }
        return CourseStatus.Waiting;
    }

    // 到了上课时间
    public boolean isRoomStarting() {
        // Turns true 2 s before startMillis, e.g. at 09:59:58 for a 10:00 start, while
        // getCourseStatus still reports UpComping.
        return System.currentTimeMillis() >= startMillis() - ROOM_START_AHEAD;
    }

    // 距上课的分钟数
    public String getRoomFormatMinute() {
        // Rounds up to whole minutes: 90 s left gives (90000 + 59999) / 60000 = 2, so the text
        // reads 2分钟后开始上课; at or past the start it is empty.
        long minutes = (startMillis() - System.currentTimeMillis() + MINUTE - 1) / MINUTE;
        return minutes > 0 ? minutes + "分钟后开始上课" : "";
    }

    // 距下课的倒计时，已下课为空
    public String getRoomCountDownTime() {
        return countDown(endMillis());
    }

    // 距关闭教室的倒计时，为空时退出教室
    public String exitRoomCountDownTime() {
        return countDown(endMillis() + EXIT_ROOM_TIME);
    }

    private static String countDown(long time) {
        // E.g. 61.2 s left gives 62 seconds and 01:02; under one second left or already overdue
        // gives 0 and so an empty string.
        long seconds = (time - System.currentTimeMillis() + 999) / 1000; // 向上取整：为空时已到时间
        return seconds > 0 ? String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60) : "";
    }

    public String getFormatCourseType() {
        return formatCourseType(courseType);
    }

    /**
     * Shared with TimeModel; 2 maps to 试听课 and every other value to 正式课.
     */
    static String formatCourseType(int courseType) {
        return courseType == 2 ? "试听课" : "正式课";
    }

    public String getFormatStartTime() {
        return new DateTime(startTime).toString("HH:mm");
    }

    public String getFormatCourseDay() {
        return new DateTime(startTime).toString("MM月dd日 HH:mm");
    }

    public String getFormatMinute() {
        // Whole minutes, truncated: a 45.5-minute span prints 45分钟.
        return (endMillis() - startMillis()) / MINUTE + "分钟";
    }
}
