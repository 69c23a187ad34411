/*
 * Ties BaseModelView to CourseModel as its type argument and adds no members. CourseModelView, by
 * contrast, pairs CourseModel with BaseArrayModelView.
 */
package com.mirelin.common.viewmodels;

import com.mirelin.common.models.CourseModel;

public class SimpleCourseModelView extends BaseModelView<CourseModel> {
}
