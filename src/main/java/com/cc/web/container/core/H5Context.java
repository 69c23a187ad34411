package com.cc.web.container.core;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cc.web.container.H5ViewPage;
import com.cc.web.container.web.H5WebView;
import com.cc.web.container.widget.H5TitleBar;

import java.util.LinkedList;

public class H5Context  {
    private FragmentActivity context;

    private LinkedList<FragmentActivity> contextList;
    private View errorView;
    private Handler handler = new Handler();

    public H5Context(FragmentActivity context){
        this(context,null);
    }


    public H5Context(FragmentActivity context, H5ViewPage page) {
        this.context = context;
    }

    public void setContext(FragmentActivity context){  this.context = context;}

    public FragmentActivity getContext() {
        return context;
    }

    public void loadUrl(String url) {
    }

    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    public void postRunnable(Runnable runnable, long millisecond) {
        handler.postDelayed(runnable, millisecond);
    }

    public void runOnUiThread(Runnable runnable) {
        context.runOnUiThread(runnable);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void removeCallbacksAndMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    public H5TitleBar getH5TitleBar() {
        H5TitleBar h5TitleBar = new H5TitleBar(context);
        return h5TitleBar;
    }

    public H5WebView getWebView() {
        H5WebView wvContainer = new H5WebView(context);
        return wvContainer;
    }


    public H5ViewPage getH5ViewPage() {
        H5ViewPage h5WebViewPage = new H5ViewPage();
        return h5WebViewPage;
    }


    public View getH5PageView() {
        H5ViewPage h5WebViewPage = new H5ViewPage();
        View  view = h5WebViewPage.pageView;
        return view;
    }

    public View getErrorView() {
        //错误页面
        return errorView;
    }


    public void setErrorView(View errorView) {
        //错误页面
        this.errorView = errorView;
    }

}
