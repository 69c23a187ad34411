/*
 * Wraps the text of one requirement option, which CourseRequireAdapter shows as a list row.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class CourseRequirementOptionModel implements Serializable {
    private String option;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
