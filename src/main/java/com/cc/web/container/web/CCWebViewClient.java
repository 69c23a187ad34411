/*
 * Turns WebView page-lifecycle callbacks into H5Event actions sent through H5BridgeContext:
 * "page_start", "page_inject_bridge", "page_complete" and "page_error". The injectBridge flag lets
 * the inject event fire once per client, from whichever of onPageStarted or onLoadResource runs
 * first. When the page's H5WebView has supportScale set, each finished load enables zoom controls
 * and runs two scripts, posted to the UI thread. One script rewrites the viewport meta tag and the
 * other sets word breaking. URL loading stays in place only for URLs that contain
 * "agreement?page".
 */
package com.cc.web.container.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.cc.web.container.core.H5Event;
import com.cc.web.container.widget.TaskUtil;

public class CCWebViewClient extends WebViewClient {

    private H5BridgeContext h5BridgeContext;
    private JSONObject overrideUrlParams;
    /**
     * Once set, it is never cleared, so later page loads on this client do not dispatch
     * "page_inject_bridge" again.
     */
    private boolean injectBridge = false;

    public CCWebViewClient(H5BridgeContext h5BridgeContext) {
        this.h5BridgeContext = h5BridgeContext;
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // "page_start" is dispatched on every page start, before the base class runs.
        h5BridgeContext.dispatchEvent(new H5Event("page_start"));
        super.onPageStarted(view, url, favicon);
        if (!injectBridge) {
            H5Event h5Event = new H5Event();
            h5Event.action = "page_inject_bridge";
            h5BridgeContext.dispatchEvent(h5Event);
            injectBridge = true;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        H5Event h5Event = new H5Event();
        h5Event.action = "page_complete";
        h5BridgeContext.dispatchEvent(h5Event);
        // Reads supportScale from the page's H5WebView. The zoom setting and both scripts are
        // posted to the UI thread through TaskUtil.postOnUiThread.
        if(h5BridgeContext.getH5Context().getWebView().supportScale){
            TaskUtil.postOnUiThread(() -> {
                h5BridgeContext.getH5Context().getWebView().getSettings().setBuiltInZoomControls(true);
                removeViewPort(view);
                autoBreak(view);
            });
        }
        super.onPageFinished(view, url);
    }

    private void removeViewPort(WebView view) {
        // Sets the viewport meta so users can zoom between 1.0 and 2.0. It also appends a style
        // that resets text-size-adjust on the html element.
        String REMOVE_VIEWPORT = "var viewport = document.querySelector(\"meta[name=viewport]\");" +
                "viewport.setAttribute(\n" +
                "\"content\",\n" +
                "\"width=device-width, initial-scale=1.0," +
                "maximum-scale=2.0, minimum-scale=1.0," +
                "user-scalable=yes,shrink-to-fit=no\"\n" +
                ");" +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = `html{" +
                "    -ms-text-size-adjust: unset !important;\n" +
                "    -webkit-text-size-adjust: unset !important;\n" +
                "}`;" +
                "document.getElementsByTagName('head')[0].appendChild(style);";

        // The script's result is only logged; nothing depends on it.
        view.evaluateJavascript(REMOVE_VIEWPORT,
                (value) -> {
                    Log.i("evaluateJavascript", "onReceiveValue :" + value);
                });

    }

    private void autoBreak(WebView view) {
        //  自动换行
        String AUTO_BREAK = "var bodys = document.getElementsByTagName('body');" +
                "var body;if(bodys.length > 0 )" +
                "{bodys[0].style.wordBreak='break-all'" +
                "};";
        // Applies break-all word breaking to the first body element, if the document has one.
        view.evaluateJavascript(AUTO_BREAK,
                result -> {
                    Log.i("evaluateJavascript", "autoBreak onReceiveValue :" + result);
                });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return !url.contains("agreement?page");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A failed ".apk" URL with ERROR_UNKNOWN and "net::ERR_FAILED" is reported as
        // "page_complete" rather than as an error. All three conditions must hold.
        if (failingUrl.endsWith(".apk")
                && errorCode == ERROR_UNKNOWN
                && description.equals("net::ERR_FAILED")) {
            H5Event h5Event = new H5Event();
            h5Event.action = "page_complete";
            h5BridgeContext.dispatchEvent(h5Event);
        } else {
            // The load is stopped and the view cleared before "page_error" is sent with the
            // errorCode, so no partial page stays on screen.
            view.stopLoading();
            view.clearView();
            H5Event h5Event = new H5Event();
            h5Event.action = "page_error";
            h5Event.params = new JSONObject();
            h5Event.params.put("errorCode", errorCode);
            h5BridgeContext.dispatchEvent(h5Event);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // The four listed error kinds are only logged; any other kind goes to the base class.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                Log.i("onReceivedSslError", "SSL_UNTRUSTED");
                break;
            case SslError.SSL_EXPIRED:
                Log.i("onReceivedSslError", "SSL_EXPIRED");
                break;
            case SslError.SSL_IDMISMATCH:
                Log.i("onReceivedSslError", "SSL_IDMISMATCH");
                break;
            case SslError.SSL_NOTYETVALID:
                Log.i("onReceivedSslError", "SSL_NOTYETVALID");
                break;
            default:
                super.onReceivedSslError(webView, handler, error);
        }
        // Every SSL error ends in cancel, whatever its type, so the affected load does not go
        // ahead.
        handler.cancel();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Same once-only injection as in onPageStarted, in case a resource load is reported first.
        if (!injectBridge) {
            H5Event h5Event = new H5Event();
            h5Event.action = "page_inject_bridge";
            h5BridgeContext.dispatchEvent(h5Event);
            injectBridge = true;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }
}
