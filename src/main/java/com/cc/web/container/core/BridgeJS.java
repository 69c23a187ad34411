package com.cc.web.container.core;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public class BridgeJS {
    /**
     * Installing the bridge twice is avoided by the window._CC_JS_BRIDGE_ guard. Callback ids look
     * like cb_<counter>_<epoch ms>, and each stored callback is deleted after its first answer. If
     * needShell is falsy and the answer has both code and result, only result reaches the
     * callback: {code:0,result:{a:1}} gives {a:1}. An unknown id or empty responseData is ignored,
     * and a stored entry stays. unbindEvent without a callback drops every listener of that type.
     * The CCJsBridgeReady event fires on document once install is done.
     */
    public static final String script = "(function bridge() {\n" +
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
        "    })();console.log('init_',window._CC_JS_BRIDGE_)";

    /**
     * 加载js脚本
     */
    public static void webViewLoadJs(WebView webView, String url) {
        //这段js函数的功能就是，创建一个script标签，并引入我们的js文件
        String js = "var newscript = document.createElement(\"script\");";
        // The new tag is inserted before document.scripts[0], so the page must already hold at
        // least one script element for this to run.
        js += "newscript.src=\"" + url + "\";";
        //插入到页面第一个 script 之前
        js += "document.scripts[0].parentNode.insertBefore(newscript,document.scripts[0]);";
        //把这段js插入到web node界面中去
        webView.evaluateJavascript("javascript:" + js, new ValueCallback<String>() {
            // The evaluation result is not used.
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }

    /**
     * Prefixes the script with "javascript:" and passes the script's result, as a string, to the
     * callback. WebView requires evaluateJavascript to be called on the UI thread.
     */
    public static void injectJsBridge(WebView view, String jsScript, ValueCallback<String> callback) {
        view.evaluateJavascript("javascript:" + jsScript, callback);
    }
}
