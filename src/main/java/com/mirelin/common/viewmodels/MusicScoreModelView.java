package com.mirelin.common.viewmodels;

import com.mirelin.common.models.MusicScoreModel;

/**
 * 乐谱的展示
 */
public class MusicScoreModelView extends BaseArrayModelView<MusicScoreModel> {
}
