/*
 * Uploads a batch of analytics events as JSON through BaseService.fetchPost2 and parses the reply
 * into a ResponseResultModel. A null reply, or any exception, gives an empty default model
 * instead.
 */
package com.mirelin.common.services;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelin.common.models.EventModel;
import com.mirelin.common.viewmodels.ResponseResultModel;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

//埋点Service
public class EventUploadService extends BaseService {

    private static final String TAG = "EventUploadService";

    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    public static ResponseResultModel postEvent(EventModel[] events) {
        try {
            JsonObject obj = new JsonObject();
            // The Gson output is parsed back into a tree so it nests as a real array,
            // {"datas":[{...},{...}]}, and not as a quoted string.
            obj.add("datas", JsonParser.parseString(new Gson().toJson(events)));
            String json = obj.toString();
            // A null array fails here, and the catch below turns that into the default model.
            Log.i(TAG, "upload url: /logan-web/statistic/upload, events count: " + events.length);
            JSONObject result = fetchPost2("/logan-web/statistic/upload", RequestBody.create(JSON, json));
            Log.i(TAG, "upload response: " + (result != null ? result.toString() : "null"));
            if (null != result) {
                return new GsonBuilder().create().fromJson(result.toString(), ResponseResultModel.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "postEvent error", e);
        }
        return new ResponseResultModel();
    }
}
