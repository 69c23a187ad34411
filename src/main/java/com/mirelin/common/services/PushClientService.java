/*
 * Registers a push client id with the server through BaseService.fetchPost and returns the parsed
 * reply. A null reply or any exception gives an empty default model.
 */
package com.mirelin.common.services;

import com.google.gson.GsonBuilder;
import com.mirelin.common.viewmodels.ResponseResultModel;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PushClientService extends BaseService {

    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    public static ResponseResultModel postPushClient(String push_client_id) {
        // The id goes out twice, as the clientId query parameter and in the JSON body, and is
        // appended without URL encoding.
        String url = "/data/getui?clientId=" + push_client_id;
        try {
            JSONObject param = new JSONObject();
            param.put("clientId", push_client_id);
            JSONObject result = fetchPost(url, RequestBody.create(JSON, param.toString()));
            if (null != result) {
                return new GsonBuilder().create().fromJson(result.toString(), ResponseResultModel.class);
            }
        } catch (Exception e) {
        }
        return new ResponseResultModel();
    }
}
