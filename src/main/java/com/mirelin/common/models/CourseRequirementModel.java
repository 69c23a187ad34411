/*
 * Holds a lesson's requirements: free text, a list of option items and image URLs, tied to a
 * course id that only has a setter here.
 */
package com.mirelin.common.models;

import java.io.Serializable;

/**
 * 课程要求
 */
public class CourseRequirementModel implements Serializable {
    private int courseId;
    private String content;
    private CourseRequirementOptionModel[] requirements;
    private String[] images;

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getContent() {
        return content;
    }

    public CourseRequirementOptionModel[] getRequirements() {
        return requirements;
    }

    public String[] getImages() {
        return images;
    }
}
