package com.mirelin.common.viewmodels;

import com.mirelin.common.models.ConfigModel;

/**
 * 配置器的视图
 */
public class ConfigModelView extends BaseModelView<ConfigModel> {
}
