package com.mirelin.common.viewmodels;

import com.mirelin.common.models.StudentModel;

/**
 * 学生身份的视图
 */
public class StudentModelView extends BaseModelView<StudentModel> {
}
