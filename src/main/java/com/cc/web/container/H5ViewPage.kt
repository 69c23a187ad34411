/*
 * Builds the view for an H5 page: it inflates a layout with a title bar and a state container,
 * puts a new H5WebView in that container, and switches between the web view, a loading view and an
 * error view. onCreate must run first, because it stores the activity and arguments, reads the
 * hide-navigation-bar flag and parses custom loading settings from the "url" argument. createView
 * or onCreateView then builds the views. showLoading and showCoreView toggle visibility, and
 * showCoreView also fades out the loading view. The error view methods are hooks that return false
 * unless a subclass overrides them.
 */
package com.cc.web.container

import android.app.Activity
import android.graphics.drawable.Animatable
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import com.cc.web.container.util.H5CommonUtil
import com.cc.web.container.util.ResourceUtil
import com.cc.web.container.web.H5WebView
import com.cc.web.container.widget.H5TitleBar

/**
 * H5页面容器，负责创建WebView、loading视图以及标题栏的显示控制
 */
open class H5ViewPage(private val isHalf: Boolean = false, private val isRefresh: Boolean = true) {

    open var activity: Activity? = null
    /**
     * -1 selects the default loading_view layout with its animated image; any other id inflates
     * that layout instead and skips all image setup.
     */
    open var loadingViewResId = -1
    lateinit var pageView: View
    open var loadingView: View? = null
    open var stateView: FrameLayout? = null
    var coreView: View? = null
    private var h5TitleBar: H5TitleBar? = null
    /**
     * Holds the drawable started by showDefaultLoadingView; it is null when no animation resource
     * is set or the resource is not an AnimationDrawable.
     */
    private var animationDrawable: Animatable? = null
    /**
     * Computed once in onCreate, so later changes to the arguments do not affect it.
     */
    private var h5HidedNavBar = false
    open var isPageComplete = false
    /**
     * In showLoading, exactly 1.0 shows the default loading view; any other value, such as 0.5
     * parsed from the url, calls showCustomLoadingView with icon and text.
     */
    var rate: Float = 1.0f

    private var icon: String = ""
    private var text: String = ""
    private var arguments: Bundle? = null
    open var jsInject: H5ViewPage.JSInject? = null
    open var webView: H5WebView? = null

    /**
     * Half-screen pages always get null here, so every title bar change made through this getter
     * is skipped for them.
     */
    fun getTitleBar(): H5TitleBar? {
        if (isHalf) return null
        return h5TitleBar
    }

    /**
     * Call before createView and showLoading, since both read the activity, nav-bar flag and
     * loading settings stored here.
     */
    fun onCreate(activity: Activity?, arguments: Bundle?) {
        this.activity = activity
        this.arguments = arguments
        h5HidedNavBar = h5HidedNavBar()
        getCustomLoadingInfo()
    }

    open fun getLayoutID() = R.layout.fragment_h5

    open fun createView(viewGroup: ViewGroup?): View {
        return onCreateView(LayoutInflater.from(activity), viewGroup, null)
    }

    open fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        pageView = inflater.inflate(getLayoutID(), viewGroup, false)
        stateView = pageView.findViewById<FrameLayout>(R.id.h5_state_view)
        h5TitleBar = pageView.findViewById<H5TitleBar>(R.id.h5_title_bar)
        h5TitleBar?.visibility = if (isHalf) View.GONE else View.VISIBLE
        // The web view sits inside stateView, not directly in pageView; coreView points at it so
        // showCoreView and hideCoreView toggle it.
        webView = H5WebView(activity)
        webView?.let {
            stateView?.addView(it)
        }
        webView?.setBackgroundColor(ResourceUtil.getColor(R.color.transparent))
        coreView = webView
        // Height ratio from the launching intent, defaulting to 1.0; it is null when there is no
        // activity.
        val ratio: Float? = activity?.intent?.getFloatExtra(CUSTOM_HEIGHT_KEY, 1.0f)
        pageView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes the resize happen only on the first layout
                // pass.
                pageView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // The elvis binds tighter than the comparison, so a null ratio counts as 0.
                // Example: measured height 1600 and ratio 0.6 give 960. The parent must supply
                // FrameLayout.LayoutParams or the cast fails.
                if (ratio ?: 0.0f < 1) {
                    val measuredHeight = pageView.measuredHeight
                    val layoutParams = pageView.layoutParams as FrameLayout.LayoutParams
                    layoutParams.height = (measuredHeight * (ratio ?: 0.0f)).toInt()
                    pageView.layoutParams = layoutParams
                }
            }
        })
        return pageView
    }

    open fun onDestroyView() {
        webView?.destroy()
    }

    /**
     * Shows the web view, then hides the error and loading views; always returns true.
     */
    fun showCoreView(): Boolean {
        coreView?.visibility = View.VISIBLE
        hideErrorView()
        hideLoading()
        return true
    }

    open fun showErrorView(): Boolean = false

    open fun hideErrorView(): Boolean = false

    open fun isErrorViewVisible(): Boolean = false

    fun hideCoreView(): Boolean {
        coreView?.visibility = View.GONE
        return true
    }

    open fun updateProgressValue(progresValue: Float?) {
        Log.d("ProgressValue", "" + progresValue)
    }

    open fun jsBridgeLoaded() {}

    open fun showCustomLoadingView(icon: String, text: String) {}

    open fun showDefaultLoadingView() {
        val gifImageView: ImageView?
        if (activity != null) {
            if (loadingViewResId != -1) {
                loadingView = LayoutInflater.from(activity).inflate(loadingViewResId, stateView, false)
                gifImageView = null
            } else {
                loadingView = LayoutInflater.from(activity).inflate(R.layout.loading_view, stateView, false)
                gifImageView = loadingView?.findViewById(R.id.loading_image)
            }
        } else {
            loadingView = null
            gifImageView = null
        }
        loadingView?.let { stateView?.addView(it) }
        // -1 from H5Manager means no loading animation is configured; a resource that is not an
        // AnimationDrawable leaves this null and falls to the rotation branch.
        animationDrawable = if (H5Manager.getH5LoadingAnimationResourceId() != -1) ResourceUtil.getDrawable(H5Manager.getH5LoadingAnimationResourceId()) as? AnimationDrawable else null
        if (animationDrawable != null) {
            // The size override applies only when both width and height are positive.
            if (H5Manager.getH5LoadingAnimationWidth() > 0 && H5Manager.getH5LoadingAnimationHeight() > 0) {
                gifImageView?.layoutParams?.width = H5Manager.getH5LoadingAnimationWidth()
                gifImageView?.layoutParams?.height = H5Manager.getH5LoadingAnimationHeight()
            }
            gifImageView?.setImageDrawable(animationDrawable as? Drawable)
            loadingView?.visibility = View.VISIBLE
            // Stopping before starting restarts the frame animation from its first frame if it was
            // already running.
            animationDrawable?.stop()
            animationDrawable?.start()
        } else if (H5Manager.getH5LoadingAnimationResourceId() != -1) {
            if (H5Manager.getH5LoadingAnimationWidth() > 0 && H5Manager.getH5LoadingAnimationHeight() > 0) {
                gifImageView?.layoutParams?.width = H5Manager.getH5LoadingAnimationWidth()
                gifImageView?.layoutParams?.height = H5Manager.getH5LoadingAnimationHeight()
            }
            gifImageView?.setImageDrawable(ResourceUtil.getDrawable(H5Manager.getH5LoadingAnimationResourceId()))
            val rotateAnimation = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            rotateAnimation.duration = 2000
            rotateAnimation.repeatCount = Animation.INFINITE
            gifImageView?.animation = rotateAnimation
            gifImageView?.startAnimation(rotateAnimation)
        }
    }

    /**
     * Title bar handling is skipped on half-screen pages because getTitleBar returns null there.
     */
    open fun showLoading(): Boolean {
        if (rate == 1.0f) {
            showDefaultLoadingView()
        } else {
            showCustomLoadingView(icon, text)
        }
        getTitleBar()?.setRightButtonVisible(false)
        // The bar stays hidden while loading only if onCreate found the hide flag and the subclass
        // does not force it visible.
        if (h5HidedNavBar && !isShowLoadingNavBar()) {
            getTitleBar()?.visibility = View.GONE
            getTitleBar()?.setCloseButtonVisible(false)
            getTitleBar()?.getToolbar()?.setLineVisible(false)
        } else {
            getTitleBar()?.visibility = View.VISIBLE
        }
        hideCoreView()
        hideErrorView()
        return true
    }

    open fun isShowLoadingNavBar(): Boolean = false

    /**
     * Fades out over 300 ms and only acts when the loading view is visible; always returns true.
     */
    open fun hideLoading(): Boolean {
        if (loadingView != null && loadingView?.visibility == View.VISIBLE) {
            val animation = AlphaAnimation(1.0f, 0f)
            animation.duration = 300
            loadingView?.startAnimation(animation)
            loadingView?.visibility = View.GONE
        }
        return true
    }

    private fun getCustomLoadingInfo() {
        // Example: a url ending in "_loadingArgs_=" plus an encoded "rate=0.5" loses the marker,
        // is decoded, and its pairs are read as ordinary url parameters, giving rate 0.5.
        var url = arguments?.getString("url") ?: ""
        // 从url的_loadingArgs_参数中解析自定义loading的icon、rate、text
        if (url.contains("_loadingArgs_", true)) {
            val loadingDataStr = Uri.decode(
                url.replace(
                    "_loadingArgs_=",
                    ""
                )
            )
            val params =
                getCustomLoadingParams(loadingDataStr)

            if (params.containsKey("icon")) {
                icon = params.getString("icon", "")
            }

            if (params.containsKey("rate")) {
                // An unparsable rate leaves the current value unchanged.
                rate = params.getString("rate", "0.0").toFloatOrNull() ?: rate
            }

            if (params.containsKey("text")) {
                text = params.getString("text", "")
            }
        }
    }

    private fun getCustomLoadingParams(originUrl: String): Bundle {
        var url = originUrl
        // Drops everything from the last '#' so a fragment does not end up inside the last
        // parameter value.
        val targetParamIndex = url.lastIndexOf("#")
        if (targetParamIndex >= 0) {
            url = url.substring(0, targetParamIndex)
        }
        return H5CommonUtil.getUrlParams(url)
    }

    /**
     * An explicit "yppHideNavBar" argument takes precedence over the url parameter; only the exact
     * value "1" hides the bar, and any parsing failure counts as not hidden.
     */
    private fun h5HidedNavBar(): Boolean {
        // A missing url becomes the text "null" here, which yields no parameter.
        val url = arguments?.getString("url").toString()
        var yppHideNavBar: String? = ""
        if (arguments != null && arguments!!.containsKey("yppHideNavBar")) {
            yppHideNavBar = arguments!!.getString("yppHideNavBar")
        } else {
            yppHideNavBar = try {
                val bundle = H5CommonUtil.getUrlParams(url)
                if (bundle.containsKey("yppHideNavBar")) {
                    bundle.getString("yppHideNavBar")
                } else {
                    ""
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                ""
            }
        }
        return TextUtils.equals("1", yppHideNavBar)
    }

    /**
     * Implemented by callers that need notice of script injection through onJSInject.
     */
    open interface JSInject {
        fun onJSInject()
    }

    companion object {
        /**
         * Intent extra holding the page height ratio read in onCreateView; values below 1 shrink
         * the page.
         */
        const val CUSTOM_HEIGHT_KEY = "CUSTOM_HEIGHT"
    }
}
