/*
 * Builds an H5ViewPage from the fragment arguments and wraps it in an H5WebContext and then an
 * H5WebBridgeContext. That bridge is wired into the page's web view and both its clients before
 * the URL argument is loaded. The hosting activity calls goBack and onResult, and onResult
 * forwards results to the bridge's plugin manager. onDestroyView clears pending callbacks on the
 * context before it tears down the page.
 */
package com.cc.web.container;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cc.web.container.core.H5Constant;
import com.cc.web.container.core.H5Event;
import com.cc.web.container.core.H5Params;
import com.cc.web.container.core.H5WebContext;
import com.cc.web.container.web.CCWebChromeClient;
import com.cc.web.container.web.CCWebViewClient;
import com.cc.web.container.web.H5WebBridgeContext;
import com.cc.web.container.web.H5WebView;

/**
 * 承载H5ViewPage，创建桥并加载url
 */
public class H5Fragment extends Fragment {
    public boolean jsInjected = false;

    private H5ViewPage viewPage;
    private H5WebContext h5Context;
    private H5WebBridgeContext bridgeContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments become an empty Bundle, so the string lookups below return null
        // instead of failing on a null Bundle.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        viewPage = new H5ViewPage();
        viewPage.onCreate(requireActivity(), arguments);
        View view = viewPage.onCreateView(inflater, container, savedInstanceState);
        h5Context = new H5WebContext(requireActivity(), viewPage);
        bridgeContext = new H5WebBridgeContext(h5Context);
        H5WebView webView = viewPage.getWebView();
        // Scaling is on only for the exact string H5Constant.TRUE. An absent value or any other
        // value leaves it off.
        webView.supportScale = H5Constant.TRUE.equals(arguments.getString(H5Params.SUPPORT_SCALE));
        webView.setH5BridgeContext(bridgeContext);
        webView.setWebViewClient(new CCWebViewClient(bridgeContext));
        webView.setWebChromeClient(new CCWebChromeClient(bridgeContext));
        // The page-init event goes through the bridge after the clients are attached and before
        // loadUrl starts the page.
        bridgeContext.dispatchEvent(new H5Event(H5Constant.ACTION_PAGE_INIT));
        webView.loadUrl(arguments.getString(H5Params.URL));
        return view;
    }

    /** 网页可后退时后退并返回true */
    public boolean goBack() {
        // viewPage stays null until onCreateView runs. In that case, or when the web view has no
        // history, false tells the caller to handle back itself.
        H5WebView webView = viewPage == null ? null : viewPage.getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the view is created are dropped, because bridgeContext is
        // still null.
        if (bridgeContext != null) {
            bridgeContext.getPluginManager().onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        if (h5Context != null) {
            h5Context.removeCallbacksAndMessages();
        }
        if (viewPage != null) {
            viewPage.onDestroyView();
        }
        super.onDestroyView();
    }
}
