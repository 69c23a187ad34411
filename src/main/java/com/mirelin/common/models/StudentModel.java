/*
 * Extends UserModel with a student's course-hour balances, a contract flag, per-instrument
 * settings and one SettingUserModel. Most members are plain accessors over values filled in from
 * outside. The only derived result is getStudyStatus, which reads totalCourseSize and
 * useCourseSize and ignores the remain, freeze, buy, give and try figures. The hour fields are
 * doubles, so fractional hours are kept. remainCourseSize is stored rather than computed, so
 * nothing here keeps it in step with the other counts.
 */
package com.mirelin.common.models;

import com.mirelin.common.status.StudyStatus;

import java.util.ArrayList;

public class StudentModel extends UserModel {
    private String description;
    private double buyCourseSize;//购买的课时
    private double giveCourseSize;//赠送的课时
    private double tryCourseSize;//试听课课时
    private double useCourseSize;//使用课时数
    private double remainCourseSize;//剩余可用课时
    private double freezeCourseSize;//冻结课时
    private double totalCourseSize;//累计课时数
    private int courseTimes;//累计课次数
    private boolean contractTransfer;//是否转变更合同
    /**
     * Stays null until set, so callers that iterate over it should expect that.
     */
    private ArrayList<SettingInstrumentModel> instruments;
    private SettingUserModel setting;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getBuyCourseSize() {
        return buyCourseSize;
    }

    public void setBuyCourseSize(double buyCourseSize) {
        this.buyCourseSize = buyCourseSize;
    }

    public double getGiveCourseSize() {
        return giveCourseSize;
    }

    public void setGiveCourseSize(double giveCourseSize) {
        this.giveCourseSize = giveCourseSize;
    }

    public double getTryCourseSize() {
        return tryCourseSize;
    }

    public void setTryCourseSize(double tryCourseSize) {
        this.tryCourseSize = tryCourseSize;
    }

    public double getUseCourseSize() {
        return useCourseSize;
    }

    public void setUseCourseSize(double useCourseSize) {
        this.useCourseSize = useCourseSize;
    }

    public double getTotalCourseSize() {
        return totalCourseSize;
    }

    public void setTotalCourseSize(double totalCourseSize) {
        this.totalCourseSize = totalCourseSize;
    }

    public int getCourseTimes() {
        return courseTimes;
    }

    public void setCourseTimes(int courseTimes) {
        this.courseTimes = courseTimes;
    }

    /**
     * The checks run in order. If total minus used is 0 or less the status is finish; otherwise
     * any usage gives training; otherwise the status is initial. For example, total 10 with used 4
     * leaves 6, so training. Total 10 with used 0 gives initial. Total 10 with used 10, or total 0
     * with used 0, gives finish, because the first test wins.
     */
    public StudyStatus getStudyStatus() {
        if (this.getTotalCourseSize() - this.getUseCourseSize() <= 0) {
            return StudyStatus.finish;
        } else if (this.getUseCourseSize() > 0) {
            return StudyStatus.training;
        } else {
            return StudyStatus.initial;
        }
    }

    public boolean isContractTransfer() {
        return contractTransfer;
    }

    public void setContractTransfer(boolean contractTransfer) {
        this.contractTransfer = contractTransfer;
    }

    public double getRemainCourseSize() {
        return remainCourseSize;
    }

    public void setRemainCourseSize(double remainCourseSize) {
        this.remainCourseSize = remainCourseSize;
    }

    public double getFreezeCourseSize() {
        return freezeCourseSize;
    }

    public void setFreezeCourseSize(double freezeCourseSize) {
        this.freezeCourseSize = freezeCourseSize;
    }

    public ArrayList<SettingInstrumentModel> getInstruments() {
        return instruments;
    }

    public void setInstruments(ArrayList<SettingInstrumentModel> instruments) {
        this.instruments = instruments;
    }

    public SettingUserModel getSetting() {
        return setting;
    }

    public void setSetting(SettingUserModel setting) {
        this.setting = setting;
    }
}
