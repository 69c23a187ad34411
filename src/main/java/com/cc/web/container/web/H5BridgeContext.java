/*
 * Connects page JavaScript to native plugins. The page calls call with a JSON action, which
 * becomes an H5Event and is dispatched on the UI thread to each plugin that H5PluginManager lists
 * for that action. Plugins answer through the sendBridgeResult methods, which put the event's
 * callbackId and a response into JSON and pass it to the subclass's callbackToWeb. Native code can
 * also push to the page with onEvent and invokenJsFunction. Both build a javascript: URL around
 * the global _CC_JS_BRIDGE_ object and load it through the shared H5Context on the UI thread.
 */
package com.cc.web.container.web;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cc.web.container.core.H5Context;
import com.cc.web.container.core.H5Event;
import com.cc.web.container.core.H5Plugin;
import com.cc.web.container.core.H5PluginManager;

import java.util.List;

public abstract class H5BridgeContext {

    private static final String CALLBACK_ID = "callbackId";

    private static final String RESPONSE_DATA = "responseData";

    protected static final String PARAMS = "params";

    /**
     * Each command starts with window._CC_JS_BRIDGE_ &&, so loading it before the page defines the
     * bridge object does nothing instead of throwing a script error.
     */
    protected static final String INVOKE_JS_COMMAND = "javascript:window._CC_JS_BRIDGE_ && _CC_JS_BRIDGE_.%s();";

    protected static final String INVOKE_JS_COMMAND_WITH_PARAMS = "javascript:window._CC_JS_BRIDGE_ && _CC_JS_BRIDGE_.%s('%s');";

    protected static final String JS_CALLBACK_COMMAND = "javascript:window._CC_JS_BRIDGE_ && _CC_JS_BRIDGE_.callbackToWeb('%s');";

    /**
     * The start and end halves let a subclass place several quoted, comma-separated string
     * arguments between them, where JS_CALLBACK_COMMAND takes only one.
     */
    protected static final String JS_CALLBACK_COMMAND_MULTI_START = "javascript:window._CC_JS_BRIDGE_ && _CC_JS_BRIDGE_.callbackToWeb('";

    protected static final String JS_CALLBACK_COMMAND_MULTI_END = "');";

    private static final String JS_EVENT_COMMAND = "javascript:window._CC_JS_BRIDGE_ && _CC_JS_BRIDGE_.onEvent('%s', '%s');";

    public H5BridgeContext(H5Context h5Context) {
        this(h5Context, null);
    }

    public H5BridgeContext(H5Context h5Context, H5PluginManager h5PluginManager) {
        this.h5Context = h5Context;
        // A null manager is replaced by a new one bound to the same H5Context, so pluginManager is
        // never null after construction.
        this.pluginManager = (h5PluginManager == null) ? new H5PluginManager(h5Context) : h5PluginManager;
    }

    @JavascriptInterface
    public void call(String jsonAction) {
        H5Event event = H5Event.toH5Event(jsonAction);
        dispatchEvent(event);
    }

    public void dispatchEvent(@NonNull H5Event event) {
        // Events without an action are dropped silently, and the page gets no callback.
        if (event == null || TextUtils.isEmpty(event.action)) {
            return;
        }
        h5Context.runOnUiThread(() -> {
            // A null list means no plugin handles the action, and the page gets an UNIMPLEMENTED
            // result. An empty list sends nothing. Each listed plugin receives the same event in
            // list order, so several can answer one callbackId.
            List<H5Plugin> plugins = pluginManager.getH5PluginList(event.action);
            if (plugins != null) {
                for (int i = 0; i < plugins.size(); i++) {
                    plugins.get(i).handleEvent(H5BridgeContext.this, event);
                }
            } else {
                sendBridgeResult(event, new ResponseData(ResponseData.UNIMPLEMENTED, "未实现相关桥", null));
            }
        });
    }

    @Deprecated
    public void sendToWeb(final String function, final String json) {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        h5Context.runOnUiThread(() -> {
            String command;
            if (!TextUtils.isEmpty(json)) {
                // The JSON is escaped and wrapped in single quotes, so it reaches the function as
                // one string argument; function is inserted unchanged.
                command = function + "('" + escape(json) + "')";
            } else {
                command = function + "()";
            }
            h5Context.loadUrl("javascript:" + command);
        });
    }

    public void onEvent(final String event, final String eventInfo) {
        if (h5Context == null) {
            return;
        }
        // eventInfo goes through String.valueOf, so a null becomes the text null instead of
        // failing inside escape; the event name is not escaped.
        final String command = String.format(JS_EVENT_COMMAND, event, escape(String.valueOf(eventInfo)));
        if (h5Context != null) {
            h5Context.runOnUiThread(() -> {
                h5Context.loadUrl(command);
                Log.i("H5BridgeContext", "sendToWeb onEvent:" + command);
            });
        }
    }

    /**
     * Java picks this overload over the Object one when the argument's static type is
     * ResponseData, so its code and msg pass through unchanged. With null data the JSON holds only
     * callbackId.
     */
    public void sendBridgeResult(@NonNull H5Event event, @Nullable ResponseData data) {
        if (event == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put(CALLBACK_ID, event.callbackId);
        if (data != null) {
            result.put(RESPONSE_DATA, data);
        }
        String json = JSON.toJSONString(result);
        callbackToWeb(event.callbackId, json);
    }

    /**
     * Non-null data is wrapped as a success ResponseData. For example, data {"a":1} gives a
     * responseData with code 0, an empty msg and result {"a":1}.
     */
    public void sendBridgeResult(@NonNull H5Event event, @Nullable Object data) {
        if (event == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put(CALLBACK_ID, event.callbackId);
        if (data != null) {
            ResponseData responseData = new ResponseData(ResponseData.SUCCESS, "", data);
            result.put(RESPONSE_DATA, responseData);
        }
        String json = JSON.toJSONString(result);
        callbackToWeb(event.callbackId, json);
    }

    /**
     * Puts the response directly under responseData, with no code or msg around it.
     */
    public void sendBridgeResultWithoutWrapper(@NonNull H5Event event, @Nullable Object response) {
        if (event == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put(CALLBACK_ID, event.callbackId);

        if (response != null) {
            result.put(RESPONSE_DATA, response);
        }
        String json = JSON.toJSONString(result);
        callbackToWeb(event.callbackId, json);
    }

    /**
     * Subclasses decide how the built JSON reaches the page; callbackId is passed separately so it
     * can be checked without parsing data.
     */
    public abstract void callbackToWeb(String callbackId, String data);

    /**
     * Backslashes are doubled first, so the backslashes added by later replacements are not
     * doubled again. Quotes, line breaks and the U+2028/U+2029 separators are escaped because the
     * result goes inside a single-quoted JavaScript string literal, where a raw line terminator
     * ends the literal. For example, a'b becomes a\'b.
     */
    protected String escape(String json) {
        return json.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\'", "\\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\f", "\\f")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Shared with subclasses, which load their commands through it.
     */
    protected H5Context h5Context;

    private H5PluginManager pluginManager;

    public H5Context getH5Context() {
        return h5Context;
    }

    public FragmentActivity getContext() {
        // Delegates to h5Context, so it needs a non-null H5Context from construction.
        return h5Context.getContext();
    }

    public H5PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Subclasses call a function of _CC_JS_BRIDGE_ by name; params is optional.
     */
    public abstract void invokenJsFunction(@NonNull String functionName, @Nullable Object params);

}
