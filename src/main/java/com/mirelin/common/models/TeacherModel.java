/*
 * Extends UserModel with a teacher's discount, course-hour counts and an int level, plus two
 * methods that format the discount and the level as Chinese display strings.
 */
package com.mirelin.common.models;

public class TeacherModel extends UserModel {
    private double discount;
    private double pendingCourseSize;//待完成的课时数
    private double completeCourseSize;//已完成的课时数
    private double totalCourseSize;//累计完成课时数
    private int level;

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getPendingCourseSize() {
        return pendingCourseSize;
    }

    public void setPendingCourseSize(double pendingCourseSize) {
        this.pendingCourseSize = pendingCourseSize;
    }

    public double getCompleteCourseSize() {
        return completeCourseSize;
    }

    public void setCompleteCourseSize(double completeCourseSize) {
        this.completeCourseSize = completeCourseSize;
    }

    public double getTotalCourseSize() {
        return totalCourseSize;
    }

    public void setTotalCourseSize(double totalCourseSize) {
        this.totalCourseSize = totalCourseSize;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Appends the label to the double's default text, so a discount of 1.5 yields 1.5倍课时 and a
     * discount of 1 yields 1.0倍课时.
     */
    public String getFormatDiscount() {
        return this.getDiscount() + "倍课时";
    }

    /**
     * Only levels 3 and 2 get their own labels; every other value, including 0, 1 or a negative
     * number, falls through to 优选老师.
     */
    public String getFormatLevel() {
        if (getLevel() == 3) {
            return "特级老师";
        } else if (getLevel() == 2) {
            return "高级老师";
        } else {
            return "优选老师";
        }
    }
}
