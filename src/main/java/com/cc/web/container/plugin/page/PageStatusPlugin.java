/*
 * Drives the page's loading, content and error views from page lifecycle actions, using two
 * delayed runnables posted through h5Context. page_init shows loading at once and schedules the
 * error view after 10 seconds; page_complete or page_error cancels both, and native_page_complete
 * pushes the timeout back while the page has not finished. The isPageFinish and isPageError flags
 * carry state between actions, and page_start resets them and records the start time.
 */
package com.cc.web.container.plugin.page;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.Button;

import com.cc.web.container.H5Activity;
import com.cc.web.container.H5Manager;
import com.cc.web.container.H5ViewPage;
import com.cc.web.container.R;
import com.cc.web.container.core.H5Event;
import com.cc.web.container.core.H5EventFilter;
import com.cc.web.container.plugin.H5SimplePlugin;
import com.cc.web.container.web.H5BridgeContext;
import com.cc.web.container.web.H5WebView;

/**
 * 页面加载状态相关的Plugin
 */
public class PageStatusPlugin extends H5SimplePlugin {
    public static final String ACTION_REFRESH_PAGE = "refresh_page";
    public static final String ACTION_PAGE_INIT = "page_init";
    public static final String ACTION_LOAD_START = "page_start";
    public static final String ACTION_LOAD_FINISH = "page_complete";
    public static final String ACTION_LOAD_ERROR = "page_error";
    public static final String ACTION_JS_BRIDGE_LOAD = "page_bridge_load";
    public static final String ACTION_PAGE_DESTORY = "page_destory";
    public static final String ACTION_LOAD_NATIVE_FINISH = "native_page_complete";

    /**
     * Millisecond timestamps: start is set on page_start, end whenever loading finishes or the
     * error view is shown; -1 until first set.
     */
    private long start = -1, end = -1;

    // 页面是否已加载结束
    private boolean isPageFinish = false;
    
    // H5页面的加载失败
    private boolean isPageError;
    private H5WebView webView;

    // H5页面的加载进度
    private float loadProgress;
    private float outerProgress = 0.0F;
    private float innerProgress = 0.0F;
    private float previousProgress = 0.0F;

    /**
     * The web view is used for reloads and for showing or hiding the fallback error view.
     */
    public PageStatusPlugin(H5WebView webView) {
        this.webView = webView;
    }
    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction(ACTION_PAGE_INIT);
        filter.addAction(ACTION_LOAD_START);
        filter.addAction(ACTION_LOAD_ERROR);
        filter.addAction(ACTION_LOAD_FINISH);
        filter.addAction(ACTION_REFRESH_PAGE);
        filter.addAction(ACTION_JS_BRIDGE_LOAD);
        filter.addAction(ACTION_LOAD_NATIVE_FINISH);
    }

    @Override
    public void handleEvent(H5BridgeContext bridgeContext, H5Event h5Event) {
        // A missing or finishing activity drops every action.
        if (h5Context.getContext() == null || h5Context.getContext().isFinishing()) {
            return;
        } else if (ACTION_LOAD_START.equals(h5Event.action)) {
            isPageError = false;
            isPageFinish = false;
            start = System.currentTimeMillis();
        } else if (ACTION_LOAD_ERROR.equals(h5Event.action)) {
            // 加载失败
            h5Context.removeCallbacks(error);
            // Cancels the pending loading and timeout runnables so neither fires after the error
            // view is up.
            h5Context.removeCallbacks(loading);
            isPageFinish = true;
            isPageError = true;
            showErrorView();
            end = System.currentTimeMillis();
        } else if (ACTION_LOAD_FINISH.equals(h5Event.action)) {
            // 页面加载结束
            isPageFinish = true;
            h5Context.removeCallbacks(error);
            h5Context.removeCallbacks(loading);
            // A page_error keeps the error view even when page_complete follows; the timeout path
            // does not set isPageError, so a late page_complete after a timeout still switches to
            // the content view.
            if (!isPageError) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 and above this removes the fallback custom view that showErrorView
                    // may have attached.
                    webView.getWebChromeClient().onHideCustomView();
                }
                showCoreView();
            } else {
                showErrorView();
            }
            end = System.currentTimeMillis();
        } else if (ACTION_REFRESH_PAGE.equals(h5Event.action)) {
            // 点击刷新H5页面的通知刷新
            webView.refreshLoad();
            // Reloads and shows content at once; no loading or timeout runnable is posted again
            // here.
            showCoreView();
        } else if (ACTION_PAGE_INIT.equals(h5Event.action)) {
            isPageFinish = false;
            h5Context.postRunnable(loading, 0);
            // Example: page_init at t=0 shows loading immediately and schedules the error view for
            // t=10 000 ms.
            h5Context.postRunnable(error, 10 * 1000);
        } else if (ACTION_JS_BRIDGE_LOAD.equals(h5Event.action)) {
            jsBridgeLoaded();
        } else if (ACTION_LOAD_NATIVE_FINISH.equals(h5Event.action)) {
            // Example: a native_page_complete at t=8 s, before page_complete, removes the pending
            // timeout and reposts it, moving the error view to t=18 s.
            if (!isPageFinish){
                // 重置超时退出
                h5Context.removeCallbacks(error);
                h5Context.postRunnable(error, 10 * 1000);
            }
        }
    }

    /**
     * Prefers the page's own error view; if H5ViewPage does not show one, keeps the web view
     * visible and, on API 26 and above, attaches an inflated fallback layout as a web chrome
     * custom view.
     */
    private void showErrorView() {
        H5ViewPage h5ViewPage = h5Context.getH5ViewPage();
        boolean errorViewShown = h5ViewPage.showErrorView();
        if (errorViewShown) {
            h5ViewPage.hideCoreView();
        } else {
           webView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                View customView = LayoutInflater.from(h5Context.getContext()).inflate(R.layout.empty_page_layout,
                        null);
                Button btn_back = customView.findViewById(R.id.btn_back);
                btn_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity context = h5Context.getContext();
                        if (!context.isFinishing()){
                            context.finish();
                        }
                        // Back closes this activity and every not-yet-finishing H5Activity listed
                        // by H5Manager.
                        for (H5Activity h5Activity : H5Manager.getLinkedList()) {
                            if (!h5Activity.isFinishing()){
                                h5Activity.finish();
                            }
                        }
                    }
                });
                Button btn_reload = customView.findViewById(R.id.btn_reload);
                btn_reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.refreshLoad();
                    }
                });
                // Without a web chrome client the fallback layout is inflated but never shown.
                if (webView.getWebChromeClient() != null) {
                    webView.getWebChromeClient().onShowCustomView(customView, new WebChromeClient.CustomViewCallback() {
                        @Override
                        public void onCustomViewHidden() {

                        }
                    });
                }
            }
        }
        h5ViewPage.hideLoading();
        end = System.currentTimeMillis();
    }

    private void hideErrorView() {
        h5Context.getH5ViewPage().hideErrorView();
    }

    private void updateLoadingProgressValue(float p) {
        h5Context.getH5ViewPage().updateProgressValue(p);
    }

    private void jsBridgeLoaded() {
        h5Context.getH5ViewPage().jsBridgeLoaded();
    }

    private void showCoreView() {
        hideErrorView();
        H5ViewPage h5ViewPage = h5Context.getH5ViewPage();
        h5ViewPage.showCoreView();
        h5ViewPage.hideLoading();
        h5ViewPage.hideErrorView();
    }

    private void hideCoreView(){
        h5Context.getH5ViewPage().hideCoreView();
    }

    /**
     * Held as fields so the same instances are passed to postRunnable and removeCallbacks.
     */
    private final Runnable loading = this::showLoading;

    private final Runnable error = this::showErrorView;

    private void showLoading() {
        H5ViewPage h5ViewPage = h5Context.getH5ViewPage();
        h5ViewPage.showLoading();
        h5ViewPage.hideErrorView();
        h5ViewPage.hideCoreView();
    }

    private void hideLoading(){
        h5Context.getH5ViewPage().hideLoading();
    }
}
