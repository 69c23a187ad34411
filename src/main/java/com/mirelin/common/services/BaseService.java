/*
 * Thin wrappers that turn Fetch calls into JSONObject results for the service classes. Every fetch
 * helper follows the same pattern: call Fetch, and parse the text only when it is neither null nor
 * empty. Each also catches any Exception and prints its stack trace, so the caller receives null
 * for an empty body, a network failure or malformed JSON alike. isRequestOK then inspects a parsed
 * body for a zero status and may broadcast an EventBus message as a side effect.
 */
package com.mirelin.common.services;

import android.text.TextUtils;

import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.utils.Fetch;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseService {
    /**
     * Same as the two-argument form with shouldIncludeTZ false.
     */
    protected static JSONObject fetchGet(String path) {
        JSONObject object = null;
        try {
            String result = Fetch.get(path, false);
            if (!TextUtils.isEmpty(result)) {
                object = new JSONObject(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }

    protected static JSONObject fetchGet(String path, boolean shouldIncludeTZ) {
        JSONObject object = null;
        try {
            String result = Fetch.get(path, shouldIncludeTZ);
            if (!TextUtils.isEmpty(result)) {
                object = new JSONObject(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }

    /**
     * Forwards both version strings to Fetch.get2 instead of a time-zone flag.
     */
    protected static JSONObject fetchGet2(String path, String appVersion, String buildVersion) {
        JSONObject object = null;
        try {
            String result = Fetch.get2(path, appVersion, buildVersion);
            if (!TextUtils.isEmpty(result)) {
                object = new JSONObject(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }

    protected static JSONObject fetchPost2(String path, RequestBody body) {
        JSONObject object = null;
        try {
            String result = Fetch.post2(path, body);
            if (!TextUtils.isEmpty(result)) {
                object = new JSONObject(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }

    /**
     * Requires a non-null object, because a null argument throws NullPointerException, which the
     * JSONException catch does not handle. A status of 0 means true. For any other status the code
     * field is read, and when it equals the fixed string below, a MessageBusModel carrying 2004 is
     * posted to the default EventBus; the result is still false. A missing status, or a missing
     * code on a non-zero status, throws JSONException and also gives false.
     */
    protected static boolean isRequestOK(JSONObject jsonObject) {
        boolean status = false;
        try {
            status = jsonObject.getInt("status") == 0;
            if (!status) {
                if (jsonObject.getString("code").equals("0x1010012004")) {
                    EventBus.getDefault().post(new MessageBusModel<Integer>(2004));
                }
            }
        } catch (JSONException e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Delegates with shouldIncludeTZ false, so both overloads share one error path.
     */
    protected static JSONObject fetchPost(String path, RequestBody body) {
        return fetchPost(path, body, false);
    }

    protected static JSONObject fetchPost(String path, RequestBody body, boolean shouldIncludeTZ) {
        JSONObject object = null;
        try {
            String result = Fetch.post(path, body, shouldIncludeTZ);
            if (!TextUtils.isEmpty(result)) {
                object = new JSONObject(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }

    protected static JSONObject fetchDelete(String path) {
        JSONObject object = null;
        try {
            String result = Fetch.delete(path);
            if (!TextUtils.isEmpty(result)) {
                object = new JSONObject(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }

    protected static JSONObject fetchPut(String path, RequestBody body) {
        JSONObject object = null;
        try {
            String result = Fetch.put(path, body);
            if (!TextUtils.isEmpty(result)) {
                object = new JSONObject(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }

    /**
     * Takes a MultipartBody rather than a plain RequestBody and passes it to Fetch.upload, with
     * the same null-on-failure handling.
     */
    protected static JSONObject fetchUpload(String path, MultipartBody body) {
        JSONObject object = null;
        try {
            String result = Fetch.upload(path, body);
            if (!TextUtils.isEmpty(result)) {
                object = new JSONObject(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }
}
