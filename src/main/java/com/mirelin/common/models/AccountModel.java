/*
 * Extends UserModel with the access token from the login result.
 */
package com.mirelin.common.models;

/**
 * 登录结果（H5 account_loginResult 的参数）
 */
public class AccountModel extends UserModel {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
