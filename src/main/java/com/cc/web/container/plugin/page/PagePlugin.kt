/*
 * Handles page-level bridge actions sent from the web page. onPrepare subscribes the filter to six
 * action names, and handleEvent dispatches on event.action. The branches show an error view,
 * reload, open a new H5Activity, load a URL into the current web view, close pages, or simply
 * acknowledge. Replies go back through context.sendBridgeResult, some of them on the UI thread via
 * h5Context.runOnUiThread.
 */
package com.cc.web.container.plugin.page

import android.content.Intent
import android.view.View

import com.cc.web.container.H5Activity
import com.cc.web.container.H5Manager
import com.cc.web.container.core.H5Event
import com.cc.web.container.core.H5EventFilter
import com.cc.web.container.plugin.H5SimplePlugin
import com.cc.web.container.web.H5BridgeContext
import com.cc.web.container.web.H5WebView
import com.cc.web.container.web.ResponseData

class PagePlugin(val webView: H5WebView) : H5SimplePlugin() {
    /**
     * Holds the bridge context and event from the most recent handleEvent call; each call
     * overwrites both.
     */
    private var h5BridgeContext: H5BridgeContext? = null
    private var h5Event: H5Event? = null

    override fun onPrepare(filter: H5EventFilter) {
        filter.addAction(ACTION_PAGE_CLOSE)
        filter.addAction(ACTION_PAGE_OPEN)
        filter.addAction(ACTION_PAGE_TRIGGER_ERROR)
        filter.addAction(ACTION_PAGE_REPLACE)
        filter.addAction(ACTION_PAGE_RELOAD)
        filter.addAction(ACTION_PAGE_COMPLETE)
    }

    override fun handleEvent(context: H5BridgeContext, event: H5Event) {
        h5BridgeContext = context
        h5Event = event
        when (event.action) {
            ACTION_PAGE_TRIGGER_ERROR -> {
                this.h5Context?.getH5ViewPage()?.run {
                    // showErrorView reports whether an error view appeared. If none did, the web
                    // view is made visible; otherwise the core view is hidden. The loading
                    // indicator is hidden in both cases.
                    var errorViewShown = showErrorView()
                    if (!errorViewShown)
                        this@PagePlugin.webView.visibility = View.VISIBLE
                    else
                        hideCoreView()
                    hideLoading()
                }
                // Sent even when there is no h5Context or view page.
                context.sendBridgeResult(event, ResponseData.EMPTY)
            }
            ACTION_PAGE_RELOAD -> {
                // Both the refresh and the reply run inside the UI-thread block, so with no
                // h5Context no reply is sent.
                this.h5Context?.runOnUiThread {
                    webView.refreshLoad()
                    context.sendBridgeResult(event, ResponseData.EMPTY)
                }

            }
            ACTION_PAGE_OPEN -> {
                this.h5Context?.run {
                    val ctx = getContext()
                    val url = event.params?.get("url")
                    // A missing url is answered with ResponseData.UNDEFINED and an error message.
                    // The plain return leaves handleEvent, so no activity starts.
                    if (url == null) {
                        context.sendBridgeResult(event, ResponseData(ResponseData.UNDEFINED, "缺少url", null))
                        return
                    }
                    // Null when params or the key is absent; only an explicit true clears the
                    // stack below.
                    val clear= event.params?.getBoolean("clearStack")
                    // Only the activity start and the reply are inside this block. The stack
                    // clearing below sits outside it, so its timing relative to the start depends
                    // on when runOnUiThread runs the block.
                    runOnUiThread {
                        val intent = Intent(ctx, H5Activity::class.java)
                        intent.putExtra("url", url.toString())
                        intent.putExtra("yppHideNavBar", "1")
                        ctx.startActivity(intent)
                        context.sendBridgeResult(event, ResponseData.EMPTY)
                    }
                    if(clear != null){
                        if(clear == true){
                            //是否可用关闭堆栈中的页面
                            if(H5Manager.getLinkedList().size>0){
                                // Every H5Activity in H5Manager's list that is not already
                                // finishing gets finish called on it.
                                H5Manager.getLinkedList().forEach {
                                    val h5Activity: H5Activity = it
                                    if (!h5Activity.isFinishing) {
                                        h5Activity.finish()
                                    }
                                }
                            }
                        }
                    }

                }

            }
            ACTION_PAGE_REPLACE -> {
                this.h5Context?.run {
                    runOnUiThread {
                        // The url is read inside the UI-thread block, and return@runOnUiThread
                        // exits only this block after sending the error reply.
                        val url = event.params?.get("url")
                        if (url == null) {
                            context.sendBridgeResult(event, ResponseData(ResponseData.UNDEFINED, "缺少url", null))
                            return@runOnUiThread
                        }
                        this@PagePlugin.webView.loadUrl(url.toString())
                        context.sendBridgeResult(event, ResponseData.EMPTY)
                    }
                }
            }
            ACTION_PAGE_CLOSE -> {
                this.h5Context?.run {
                    val ctx = getContext()
                    // The current context is finished first, unless it is already finishing.
                    ctx?.run {
                        if(!isFinishing){
                            finish()
                        }
                    }
                    val type= event.params?.let { it["type"] }
                    // With type "all", every listed H5Activity is finished as well; any other
                    // value, or none, closes only the current page.
                    if (type == "all"){

                        //是否可用关闭堆栈中的页面
                        if(H5Manager.getLinkedList().size>0){
                            H5Manager.getLinkedList().forEach {
                                val h5Activity: H5Activity = it
                                if (!h5Activity.isFinishing) {
                                    h5Activity.finish()
                                }
                            }
                        }

                    }
                    // The reply follows the finish calls, which only request that the activities
                    // close.
                    context.sendBridgeResult(event, ResponseData.EMPTY)
                }
            }
            ACTION_PAGE_COMPLETE -> {
                // This action needs nothing beyond an acknowledgement.
                context.sendBridgeResult(event, ResponseData.EMPTY)
            }
        }
    }



    /**
     * willAppear, willDisappear and page_triggerError are public. The first two are not among the
     * actions subscribed in onPrepare.
     */
    companion object {
        const val ACTION_PAGE_WILL_APPEAR: String = "willAppear"
        const val ACTION_PAGE_WILL_DISAPPEAR: String = "willDisappear"
        const val ACTION_PAGE_TRIGGER_ERROR: String = "page_triggerError"
        private const val ACTION_PAGE_CLOSE: String = "page_close"
        private const val ACTION_PAGE_OPEN: String = "page_open"
        private const val ACTION_PAGE_REPLACE: String = "page_replace"
        private const val ACTION_PAGE_RELOAD: String = "page_reload"
        private const val ACTION_PAGE_COMPLETE: String = "page_complete"
    }
}
