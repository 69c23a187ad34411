package com.mirelin.common.viewmodels;

import com.mirelin.common.models.RoomModel;

/**
 * 房间模型的视图表示
 */
public class RoomModelView extends BaseModelView<RoomModel> {
}
