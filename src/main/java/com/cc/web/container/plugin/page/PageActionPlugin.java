/*
 * Handles page-level bridge actions: closing the hosting activity, and injecting the JavaScript
 * bridge into the page's web view. Any of three lifecycle actions triggers injection, and because
 * the script returns early when window._CC_JS_BRIDGE_ already exists, repeated injection keeps the
 * first bridge's callbacks and listeners. After injection, the callback notifies the page's
 * JsInject listener, marks the page complete for page_complete only, and flags every H5Fragment in
 * the activity as injected. The script text is built once per plugin instance and cached.
 */
package com.cc.web.container.plugin.page;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cc.web.container.H5Fragment;
import com.cc.web.container.core.BridgeJS;
import com.cc.web.container.core.H5Event;
import com.cc.web.container.core.H5EventFilter;
import com.cc.web.container.plugin.H5SimplePlugin;
import com.cc.web.container.web.H5BridgeContext;
import com.cc.web.container.web.H5WebView;

public class PageActionPlugin extends H5SimplePlugin {

    /**
     * Filled by injectJs on first use, then reused for every later injection by this instance.
     */
    private String jsBridge;

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("closeWebview");
        filter.addAction("page_inject_bridge");
        filter.addAction("page_complete");
        filter.addAction("native_page_complete");
    }

    @Override
    public void handleEvent(H5BridgeContext bridgeContext, H5Event h5Event) {
        String action = h5Event.getAction();
        // Without a host context nothing is done, including closeWebview.
        if (h5Context.getContext() == null) {
            return;
        }
        if (TextUtils.equals(action, "closeWebview")){
            closeH5Page();
        }else if ((TextUtils.equals(action, "page_inject_bridge") || TextUtils.equals(action, "page_complete") || TextUtils.equals(action, "native_page_complete"))
                && h5Context.getH5ViewPage() != null) {
            // Injection also requires an H5ViewPage; otherwise these three actions are ignored.
            // The value handed to the callback by BridgeJS is only logged.
            injectJs(h5Context.getH5ViewPage().getWebView(), value -> {
                Log.i("InjectJs", "value" + value);
                if (h5Context.getH5ViewPage().getJsInject() != null){
                    h5Context.getH5ViewPage().getJsInject().onJSInject();
                }
                // Only page_complete sets the page-complete flag; the other two actions inject
                // without it.
                if (TextUtils.equals(action,"page_complete")){
                    h5Context.getH5ViewPage().setPageComplete(true);
                }
                // Every H5Fragment managed directly by the activity's support FragmentManager is
                // marked, not only the one holding this web view.
                for (Fragment fragment : bridgeContext.getContext().getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof H5Fragment) {
                        ((H5Fragment) fragment).jsInjected = true;
                    }
                }
            });
        } 
    }

    private void injectJs(H5WebView webView,ValueCallback<String> callback) {
        if (webView == null){
            // With no web view the callback never runs, so none of the follow-up steps in
            // handleEvent happen.
            return;
        }
        // Built only on the first call; later calls reuse the cached string.
        if (TextUtils.isEmpty(jsBridge)) {
            jsBridge = "(function bridge() {\n" +
                    "        if (window._CC_JS_BRIDGE_) {\n" +
                    "            return;\n" +
                    "        }\n" +
                    "\n" +
                    "        var uniqueId = 1;\n" +
                    "        var responseCallbacks = {};\n" +
                    "        var events = {};\n" +
                    "\n" +
                    "        function generateCallbackId(message, callback, needShell) {\n" +
                    "            if (callback) {\n" +
                    "                var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();\n" +
                    "\n" +
                    "                responseCallbacks[callbackId] = {\n" +
                    "                    callback: callback,\n" +
                    "                    needShell: needShell\n" +
                    "                };\n" +
                    "                message.callbackId = callbackId;\n" +
                    "            }\n" +
                    "        }\n" +
                    "\n" +
                    "        // 如果不带 needShell 参数，则返回的结果中不会带 code/result/msg 的壳\n" +
                    "        function call(action, params, callback, needShell) {\n" +
                    "            var message = {\n" +
                    "                action: action,\n" +
                    "                params: params,\n" +
                    "            };\n" +
                    "            generateCallbackId(message, callback, needShell);\n" +
                    "            var encodeMessageJson = encodeURIComponent(JSON.stringify(message));\n" +
                    "            prompt('bridge://bridge.example?message=' + encodeMessageJson, \"\");\n" +
                    "        }\n" +
                    "\n" +
                    "        function callbackToWeb(jsonData) {\n" +
                    "            jsonData = JSON.parse(jsonData);\n" +
                    "\n" +
                    "            if (jsonData.callbackId) {\n" +
                    "                var responseData = jsonData.responseData;\n" +
                    "                var savedData = responseCallbacks[jsonData.callbackId];\n" +
                    "                if (!savedData || !responseData) {\n" +
                    "                    return;\n" +
                    "                }\n" +
                    "                var callback = savedData.callback;\n" +
                    "                var needShell = savedData.needShell;\n" +
                    "                if (!needShell && responseData.hasOwnProperty('code') && responseData.hasOwnProperty('result')) {\n" +
                    "                    callback(responseData.result);\n" +
                    "                } else {\n" +
                    "                    callback(responseData);\n" +
                    "                }\n" +
                    "                delete responseCallbacks[jsonData.callbackId];\n" +
                    "            }\n" +
                    "        }\n" +
                    "\n" +
                    "        function bindEvent(type, callback) {\n" +
                    "            if (callback) {\n" +
                    "                if (!events.hasOwnProperty(type)) events[type] = [];\n" +
                    "                events[type].push({ type: type, callback: callback });\n" +
                    "            }\n" +
                    "        }\n" +
                    "\n" +
                    "        function unbindEvent(type, callback) {\n" +
                    "            if (!events.hasOwnProperty(type)) return;\n" +
                    "\n" +
                    "            if (!callback) {\n" +
                    "                delete events[type];\n" +
                    "            } else {\n" +
                    "                events[type] = events[type].filter(function (it) {\n" +
                    "                    return it.callback !== callback;\n" +
                    "                })\n" +
                    "            }\n" +
                    "        }\n" +
                    "\n" +
                    "        window._CC_JS_BRIDGE_ = {\n" +
                    "            bindEvent: bindEvent,\n" +
                    "            unbindEvent: unbindEvent,\n" +
                    "            version:'1.1',\n" +
                    "            call: call,\n" +
                    "\n" +
                    "            /** native 调用此方法回调前端 */\n" +
                    "            callbackToWeb: callbackToWeb,\n" +
                    "            /** native 调用此方法来触发前端事件 */\n" +
                    "            onEvent: function (type, args) {\n" +
                    "                // 兼容 2.0 以前版本的 bridge\n" +
                    "                if (type === 'pullToRefresh' && window.onCCRefresh) {\n" +
                    "                    window.onCCRefresh(args)\n" +
                    "                }\n" +
                    "                var targets = events[type] || [];\n" +
                    "                targets.forEach(function (it) {\n" +
                    "                    it.callback && it.callback({ type: type, data: args });\n" +
                    "                })\n" +
                    "            },\n" +
                    "        };\n" +
                    "\n" +
                    "        var event = new Event('CCJsBridgeReady');\n" +
                    "        document.dispatchEvent(event);\n" +
                    "    })();" +
                    "console.log('init_',window._CC_JS_BRIDGE_)";
        }
        // The injected script also keeps per-type listener lists through bindEvent and
        // unbindEvent, which onEvent calls with {type, data}; pullToRefresh additionally reaches
        // window.onCCRefresh, and a CCJsBridgeReady event is dispatched on document once the
        // bridge object exists.
        BridgeJS.injectJsBridge(webView, jsBridge, callback);
    }


    /**
     * Finishes the hosting activity unless it is already finishing; a missing context is a no-op.
     */
    private void closeH5Page() {
        if (h5Context == null) {
            return;
        }
        FragmentActivity context = h5Context.getContext();
        if (context != null) {
            if (!context.isFinishing()){
                context.finish();
            }
        }
    }
}
