/*
 * Ties BaseModelView to CourseRequirementModel as its type argument and adds no members.
 */
package com.mirelin.common.viewmodels;

import com.mirelin.common.models.CourseRequirementModel;

public class RequireModelView extends BaseModelView<CourseRequirementModel> {
}
