/*
 * Static calls for account data: fetching the student, requesting a token change, saving user
 * settings and loading a config. Each sends a request through a BaseService helper, then uses Gson
 * to map the returned JSON onto a view-model class. None of them checks isRequestOK, so a body
 * reporting a non-zero status is still parsed and returned. A null result from the helper yields a
 * freshly constructed empty view model instead of null.
 */
package com.mirelin.common.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirelin.common.models.SettingUserModel;
import com.mirelin.common.viewmodels.AccountModelView;
import com.mirelin.common.viewmodels.ConfigModelView;
import com.mirelin.common.viewmodels.ResponseResultModel;
import com.mirelin.common.viewmodels.StudentModelView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class AccountService extends BaseService {

    public static StudentModelView getStudent() {
        StudentModelView studentModelView;
        JSONObject json = fetchGet("/student");
        if (json != null) {
            Gson gson = new GsonBuilder().create();
            studentModelView = gson.fromJson(json.toString(), StudentModelView.class);
        } else {
            studentModelView = new StudentModelView();
        }

        return studentModelView;
    }

    public static AccountModelView refreshUserToken() {
        AccountModelView accountModelView;
        // Posts an empty JSON object and is the only call in this class that passes true for
        // shouldIncludeTZ.
        JSONObject json = fetchPost("/account/token/change", RequestBody.create(JSON, "{}"), true);
        if (json != null) {
            Gson gson = new GsonBuilder().create();
            accountModelView = gson.fromJson(json.toString(), AccountModelView.class);
        } else {
            accountModelView = new AccountModelView();
        }

        return accountModelView;
    }

    public static ResponseResultModel saveUserSetting(SettingUserModel settingUserModel) {
        ResponseResultModel responseResultModel;
        JSONObject jsonObject = fetchPost("/account/setting", RequestBody.create(JSON, new Gson().toJson(settingUserModel)));
        if (jsonObject != null) {
            Gson gson = new GsonBuilder().create();
            responseResultModel = gson.fromJson(jsonObject.toString(), ResponseResultModel.class);
        } else {
            responseResultModel = new ResponseResultModel();
        }

        return responseResultModel;
    }

    /**
     * Static initialisation runs before any static method can execute, so the methods above see
     * this set even though it is declared after them.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static ConfigModelView getAd(String appVersion, String buildVersion) {
        ConfigModelView requestAdModel;
        // Goes through fetchGet2, which forwards both version strings to Fetch.get2 instead of a
        // time-zone flag.
        JSONObject jsonObject = fetchGet2("/logan-web/app/config", appVersion, buildVersion);
        if (jsonObject != null) {
            Gson gson = new GsonBuilder().create();
            requestAdModel = gson.fromJson(jsonObject.toString(), ConfigModelView.class);
        } else {
            requestAdModel = new ConfigModelView();
        }

        return requestAdModel;
    }
}
