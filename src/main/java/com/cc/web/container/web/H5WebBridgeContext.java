/*
 * Delivers bridge output to a WebView page. Callback results and native-initiated calls become
 * javascript: URLs on _CC_JS_BRIDGE_, loaded through the H5Context on the UI thread.
 */
package com.cc.web.container.web;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cc.web.container.core.H5Context;
import com.cc.web.container.core.LongScript;
import com.cc.web.container.util.StringUtils;

import java.util.List;

public class H5WebBridgeContext extends H5BridgeContext {

    public H5WebBridgeContext(H5Context h5Context) {
        super(h5Context);
    }

    @Override
    public void callbackToWeb(String callbackId, final String json) {
        // Results for events without a callbackId are dropped, because nothing on the page is
        // waiting for them.
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        final String command;
        // Long JSON is cut into CHUNK_SIZE pieces by StringUtils.getStrList, and each piece is
        // escaped on its own, so no escape sequence is split across pieces. The pieces become
        // separate quoted arguments: pieces ab and cd give callbackToWeb('ab','cd').
        if (json.length() >= LongScript.THRESHHOLD) {
            List<String> jsonList = StringUtils.getStrList(json, LongScript.CHUNK_SIZE);
            StringBuilder jsonBuilder = new StringBuilder();
            for (int i = 0; i != jsonList.size(); ++i) {
                String s = escape(jsonList.get(i));
                if (i != jsonList.size() - 1) {
                    jsonBuilder.append(s).append("','");
                } else {
                    jsonBuilder.append(s);
                }
            }
            command = JS_CALLBACK_COMMAND_MULTI_START + jsonBuilder.toString() + JS_CALLBACK_COMMAND_MULTI_END;
        } else {
            command = String.format(JS_CALLBACK_COMMAND, escape(json));
        }
        h5Context.runOnUiThread(() -> h5Context.loadUrl(command));
    }

    @Override
    public void invokenJsFunction(@NonNull String functionName, @Nullable Object params) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }

        // params is wrapped as {"params": value} before serialization. A null params leaves the
        // string empty and selects the no-argument command. For example, foo with 1 loads
        // _CC_JS_BRIDGE_.foo('{\"params\":1}').
        String paramsString = "";
        if (params != null) {
            JSONObject data = new JSONObject();
            data.put(PARAMS, params);
            paramsString = JSON.toJSONString(data);
        }

        final String command;
        if (TextUtils.isEmpty(paramsString)) {
            command = String.format(INVOKE_JS_COMMAND, functionName);
        } else {
            command = String.format(INVOKE_JS_COMMAND_WITH_PARAMS, functionName, escape(paramsString));
        }
        h5Context.runOnUiThread(() -> h5Context.loadUrl(command));
    }

}
