/*
 * Wraps the hosting FragmentActivity together with a Handler that pages and plugins use to post
 * work. It also holds an optional error view. The view getters build a new object on every call
 * rather than returning a shared one.
 */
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
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so an
     * H5Context must be created on a thread that has one, normally the UI thread.
     */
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

    /**
     * Goes through the activity, not the handler, so it runs at once when already on the UI
     * thread.
     */
    public void runOnUiThread(Runnable runnable) {
        context.runOnUiThread(runnable);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * A null token removes every pending runnable and message on this handler.
     */
    public void removeCallbacksAndMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each call creates a new title bar; two calls never return the same view.
     */
    public H5TitleBar getH5TitleBar() {
        return new H5TitleBar(context);
    }

    public H5WebView getWebView() {
        return new H5WebView(context);
    }


    public H5ViewPage getH5ViewPage() {
        return new H5ViewPage();
    }


    /**
     * Reads pageView from a freshly created H5ViewPage, so it shares no state with the page
     * returned by getH5ViewPage.
     */
    public View getH5PageView() {
        return new H5ViewPage().pageView;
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
