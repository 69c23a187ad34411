package com.mirelin.common.viewmodels;

import com.mirelin.common.models.ScheduleModel;

/**
 * 排课
 */
public class ScheduleModelView extends BaseModelView<ScheduleModel> {
}
