/*
 * Connects JavaScript prompt calls from the app's own pages to the H5 bridge, and shows
 * full-screen custom views for the hosting page. onJsPrompt checks the page URL with
 * H5WebView.isAppUrl. dispatchBridgeEvent then turns a prompt message that starts with the bridge
 * prefix into an H5Event and hands it to H5BridgeContext.dispatchEvent. onShowCustomView and
 * onHideCustomView work as a pair. Show puts the custom view in a container, hides the page's core
 * view and sets the window full screen. Hide undoes each step. The container is looked up through
 * the bridge context's H5Context and cached once found.
 */
package com.cc.web.container.web;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cc.web.container.R;
import com.cc.web.container.core.H5Context;
import com.cc.web.container.core.H5Event;

import java.net.URLDecoder;

public class CCWebChromeClient extends WebChromeClient {

    private H5BridgeContext h5BridgeContext;
    private H5Event h5TitleEvent = new H5Event();
    private H5Event h5progressEvent = new H5Event();
    /**
     * Filled lazily by getCustomContainer; stays null until the page view is available and
     * contains the container id.
     */
    private FrameLayout customContainer;

    public CCWebChromeClient(H5BridgeContext h5BridgeContext) {
        this.h5BridgeContext = h5BridgeContext;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // 只有应用自己主机的页面可以调用桥
        if (H5WebView.isAppUrl(url) && dispatchBridgeEvent(message)) {
            // Confirming with "trigger" makes the page's prompt() call return that string.
            // Returning true keeps WebView from showing its own prompt dialog.
            result.confirm("trigger");
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        FrameLayout frameLayout = getCustomContainer();
        if (frameLayout != null) {
            // A child in the container means a custom view is already showing. The new one is
            // refused through onCustomViewHidden so WebView ends it instead of stacking a second
            // view.
            if (frameLayout.getChildCount() > 0) {
                callback.onCustomViewHidden();
                return;
            } else {
                frameLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                frameLayout.setVisibility(View.VISIBLE);
            }
        }

        // Hides the page's core view so only the full-screen custom view is visible.
        View h5View = getH5View();
        if (h5View != null) {
            h5View.setVisibility(View.GONE);
        }

        setStatusBarVisibility(false);
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        View h5View = getH5View();
        if (h5View != null) {
            h5View.setVisibility(View.VISIBLE);
        }

        // Removing every child leaves the container empty, so the next onShowCustomView passes its
        // child-count check and accepts the new view.
        FrameLayout frameLayout = getCustomContainer();
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
            frameLayout.removeAllViews();
        }

        setStatusBarVisibility(true);
        super.onHideCustomView();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }

    /**
     * Returns the cached container if set. Otherwise it finds R.id.h5_custom_container in the page
     * view. When the context, page view or id is missing it returns null and tries again on the
     * next call.
     */
    private FrameLayout getCustomContainer(){
        if (customContainer != null){
            return customContainer;
        }
        if (h5BridgeContext != null){
            H5Context h5Context = h5BridgeContext.getH5Context();
            if (h5Context != null){
                View view = h5Context.getH5PageView();
                if (view != null){
                    customContainer = view.findViewById(R.id.h5_custom_container);
                }
                return customContainer;
            }
        }
        return null;
    }

    private View getH5View(){
        if (h5BridgeContext != null){
            H5Context h5Context = h5BridgeContext.getH5Context();
            if (h5Context != null && h5Context.getH5ViewPage() != null) {
                return h5Context.getH5ViewPage().getCoreView();
            }
        }
        return null;
    }

    /**
     * Resolves the page's H5WebView through the same context chain as getH5View. It returns null
     * if any link in the chain is null.
     */
    private H5WebView getH5WebView(){
        if (h5BridgeContext != null){
            H5Context h5Context = h5BridgeContext.getH5Context();
            if (h5Context != null && h5Context.getH5ViewPage() != null) {
                return h5Context.getH5ViewPage().getWebView();
            }
        }
        return null;
    }

    private void setStatusBarVisibility(boolean visible){
        if(h5BridgeContext != null){
            Activity activity = h5BridgeContext.getContext();
            if(activity != null){
                int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // With FLAG_FULLSCREEN as the mask, only that bit changes. A flag of 0 clears it
                // and shows the status bar, and a flag of FLAG_FULLSCREEN sets it; other window
                // flags are left as they were.
                activity.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    protected boolean dispatchBridgeEvent(String message) {
        // The prefix is checked on the raw message, so any other prompt text returns false and
        // gets WebView's default prompt handling.
        if (!TextUtils.isEmpty(message) && message.startsWith("bridge://bridge.example?message=") && h5BridgeContext != null) {

            String decode = null;
            try {
                decode = URLDecoder.decode(message, "UTF-8");
            } catch (Throwable e) {
                return false;
            }

            if (TextUtils.isEmpty(decode)) {
                return false;
            }

            // After the prefix is removed, the remaining text goes to H5Event.toH5Event. A null
            // result makes this return false, so onJsPrompt falls back to the default handling.
            H5Event h5Event = H5Event.toH5Event(decode.replace("bridge://bridge.example?message=", ""));
            if (h5Event == null) {
                return false;
            }
            h5BridgeContext.dispatchEvent(h5Event);
            return true;
        }
        return false;
    }
}
