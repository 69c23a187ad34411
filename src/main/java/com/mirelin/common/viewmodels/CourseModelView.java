/*
 * Ties BaseArrayModelView to CourseModel as its type argument and adds no members.
 */
package com.mirelin.common.viewmodels;

import com.mirelin.common.models.CourseModel;

public class CourseModelView extends BaseArrayModelView<CourseModel> {
}
