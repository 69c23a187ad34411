package com.mirelin.common.viewmodels;

import com.mirelin.common.models.AccountModel;

/**
 * 用户表示视图
 */
public class AccountModelView extends BaseModelView<AccountModel> {

}
