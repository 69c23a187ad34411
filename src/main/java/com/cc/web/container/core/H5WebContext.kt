/*
 * Adapts an H5ViewPage to the H5Context interface. Each getter forwards to the page and yields
 * null when no page was given, and loadUrl runs its argument in that page's web view.
 */
package com.cc.web.container.core

import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.cc.web.container.H5ViewPage
import com.cc.web.container.web.H5WebView
import com.cc.web.container.widget.H5TitleBar

class H5WebContext(activity: FragmentActivity, private val viewPage: H5ViewPage?) :
    H5Context(activity, viewPage) {

    override fun getH5TitleBar(): H5TitleBar? {
        return viewPage?.run {
            getTitleBar()
        }
    }

    override fun getWebView(): H5WebView? {
        return viewPage?.run {
            webView
        }
    }

    override fun getH5ViewPage(): H5ViewPage? {
        return viewPage
    }

    override fun getH5PageView(): View? {
        return viewPage?.run {
            pageView
        }
    }

    /**
     * The string goes to evaluateJavascript rather than navigation, and the script's result is
     * only logged. A null url or a missing web view does nothing.
     */
    override fun loadUrl(url: String?) {
        if (url != null) {
            getWebView()?.evaluateJavascript(url, { s->
                Log.i("loadUrl", s)
            })
        }
    }
}
