package com.mirelin.common.viewmodels;

/**
 * Json返回的视图
 */
public class ResponseResultModel extends BaseModelView<String> {
}
