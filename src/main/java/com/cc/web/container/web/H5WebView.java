/*
 * A WebView that applies its page settings on construction and adds an app-describing segment to
 * the user agent. Each loadUrl first records the URL and rebuilds that segment, because the access
 * token is included only when the URL has the app's own scheme, host and port. reload and
 * refreshLoad replay the recorded URL through loadUrl, so the same rebuild happens. The segment is
 * built from H5AppInfoModule, the package, device build fields, and screen metrics converted by
 * H5DisplayUtil.
 */
package com.cc.web.container.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.cc.web.container.H5Manager;
import com.cc.web.container.module.H5AppInfoModule;
import com.cc.web.container.util.H5DisplayUtil;
import com.cc.web.container.util.StatusBarHelper;
import com.mirelin.common.constant.Constant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class H5WebView extends WebView {

    /**
     * Found by reflection on the decor view's parent; mDrawDuringWindowsAnimatingSet limits the
     * lookup to one attempt per view.
     */
    private Method mSetDrawDuringWindowsAnimatingMethod;
    private boolean mDrawDuringWindowsAnimatingSet = false;

    private H5BridgeContext h5BridgeContext;

    public void setH5BridgeContext(H5BridgeContext h5BridgeContext) {
        this.h5BridgeContext = h5BridgeContext;
    }

    public H5WebView(Context context) {
        // The WebView is built with the adjusted context, while init gets the caller's original
        // context for the user agent.
        super(getFixedContext(context));
        init(context);
    }

    public H5WebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        init(context);
    }

    public H5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public H5WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public H5WebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
        init(context);
    }

    public static Context getFixedContext(Context context) {
        // Below API 23 the WebView gets a context created from a new default Configuration instead
        // of the caller's. From API 23 on, the context is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only below API 24 and only when the view's context is an Activity. A reflected
        // setDrawDuringWindowsAnimating(true) asks the decor view's parent to keep drawing during
        // window animations.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && getContext() instanceof Activity) {
            ViewParent mInnerView = ((Activity) getContext()).getWindow().getDecorView().getParent();
            if (mInnerView != null && !mDrawDuringWindowsAnimatingSet) {
                try {
                    mSetDrawDuringWindowsAnimatingMethod =
                            mInnerView.getClass().getMethod("setDrawDuringWindowsAnimating", boolean.class);
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                }
                if (mSetDrawDuringWindowsAnimatingMethod != null) {
                    try {
                        mSetDrawDuringWindowsAnimatingMethod.invoke(mInnerView, true);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                // Set even when the method was not found or the call failed, so the reflection is
                // not retried on later measures.
                mDrawDuringWindowsAnimatingSet = true;
            }
        }
    }

    public boolean supportScale;

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    protected void init(Context context) {
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings settings = getSettings();

        // 支持H5 localStorageAPI
        settings.setDomStorageEnabled(true);

        // A wide viewport with overview mode lays pages out by their viewport meta tag and zooms
        // out to fit the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // 支持H5 JavaScript API
        settings.setJavaScriptEnabled(true);
        // 支持新开窗口
        settings.setSupportMultipleWindows(true);
        // 允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 使用默认缓存策略
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //允许媒体文件自动播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        //禁止访问本地文件
        settings.setAllowFileAccess(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //支持缩放，但不显示缩放控件
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);

        //开启LBS权限
        settings.setGeolocationEnabled(true);

        // 不要保存密码
        settings.setSavePassword(false);
        // 在默认UA后追加应用信息
        settings.setUserAgentString(settings.getUserAgentString() + getUserAgent(context));

        // Blocks HTTP resources on HTTPS pages; a text zoom of 100 keeps the system font scale
        // from resizing page text.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setTextZoom(100);

    }


    public void refreshUserAgent() {
        WebSettings settings = getSettings();
        String userAgentString = settings.getUserAgentString();
        // Everything from the first " bridge/" on is cut off before a fresh segment is appended,
        // so repeated calls replace the segment instead of stacking copies. A user agent without
        // the marker is kept whole.
        if (!TextUtils.isEmpty(userAgentString) && userAgentString.contains(" bridge/")) {
            userAgentString = userAgentString.substring(0, userAgentString.indexOf(" bridge/"));
        }
        userAgentString = userAgentString + getUserAgent(getContext());
        settings.setUserAgentString(userAgentString);
    }
    
    
    private String url;


    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // The URL is stored before the user agent is rebuilt because getUserAgent reads it to
        // decide whether to include the access token.
        this.url = url;
        refreshUserAgent();
        super.loadUrl(url, additionalHttpHeaders);
    }


    /**
     * Reloads the last URL given to loadUrl through the overriding loadUrl; before any load it
     * does nothing.
     */
    public void refreshLoad() {
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url) {
        this.url = url;
        refreshUserAgent();
        super.loadUrl(url);
    }
    
    @Override
    public void reload() {
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * Builds " bridge/1.0 (id version;token;deviceId;netType;brand model;Android
     * release;channel;statusBar actionBar width height;appKey) ". The app-module fields and their
     * separators are left out when H5Manager has no H5AppInfoModule. id is the module's bundle id
     * when that is non-empty, otherwise the package name.
     */
    private String getUserAgent(Context context) {
        H5AppInfoModule appInfoModule = H5Manager.getH5AppInfoModule();
        StringBuilder sb = new StringBuilder();
        sb.append(" bridge").append("/").append("1.0").append(" ");
        sb.append("(");
        String packageName = context.getPackageName();
        if (appInfoModule != null && !TextUtils.isEmpty(appInfoModule.getBundleId())) {
            sb.append(appInfoModule.getBundleId());
        } else {
            sb.append(packageName);
        }
        sb.append(" ");
        sb.append(getVersionName());

        if (appInfoModule != null) {
            // 令牌只给应用自己主机的页面
            sb.append(";").append(isAppUrl(url) ? appInfoModule.getAccessToken() : "");
            sb.append(";").append(checkParams(appInfoModule.getDeviceId()));
            sb.append(";").append(checkParams(appInfoModule.getNetType()));
        }

        sb.append(";").append(checkParams(Build.BRAND));
        // Removes the brand text from the model. For example, brand Brand with model Brand X1
        // gives Brand, then two spaces, then X1.
        sb.append(" ").append(checkParams(Build.MODEL.replace(Build.BRAND, "")));
        sb.append(";").append("Android").append(" ").append(checkParams(Build.VERSION.RELEASE));

        if (appInfoModule != null) {
            sb.append(";").append(checkParams(appInfoModule.getAppChannel()));
        }

        sb.append(";");
        // All four sizes start as raw pixels and go through H5DisplayUtil.px2dp: status bar and
        // action bar heights first, then screen width and height.
        sb.append(H5DisplayUtil.px2dp(getStatusBarHeight())).append(" ");
        sb.append(H5DisplayUtil.px2dp(StatusBarHelper.getActionBarHeight(context))).append(" ");
        sb.append(H5DisplayUtil.px2dp(getScreenWidth())).append(" ");
        sb.append(H5DisplayUtil.px2dp(getScreenHeight()));
        sb.append(";");

        if (appInfoModule != null) {
            sb.append(appInfoModule.getAppKey());
        }

        sb.append(") ");
        return sb.toString();
    }


    /** url是否在应用自己的主机（Constant.getHost()，H5页面与接口同一主机）上 */
    public static boolean isAppUrl(String url) {
        Uri page = Uri.parse(url == null ? "" : url);
        Uri app = Uri.parse(Constant.getHost());
        return TextUtils.equals(page.getScheme(), app.getScheme()) && TextUtils.equals(page.getHost(), app.getHost())
                && page.getPort() == app.getPort();
    }

    /**
     * Drops carriage returns and line feeds so each value stays on one header line. An empty or
     * null value returns null, which StringBuilder appends as the text null.
     */
    private String checkParams(String param) {
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < param.length(); i++) {
            char c = param.charAt(i);
            if (c == '\n' || c == '\r') {
                buffer.append("");
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Any exception, such as the package lookup failing, gives an empty version string.
     */
    private String getVersionName() {
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = H5Manager.getAppContext().getPackageManager();
            // 获取应用自身的包信息，0表示不附加额外标志
            PackageInfo packInfo = packageManager.getPackageInfo(H5Manager.getAppContext().getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
        }
        return "";
    }


    private int getStatusBarHeight() {
        Resources resources = getContext().getApplicationContext().getResources();
        // Looks up the platform's status_bar_height dimension by name; when it is absent the
        // height is 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }


    private int getNavigationBarHeight() {
        Resources resources = getContext().getApplicationContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private int getScreenWidth() {
        // Without a context the width falls back to 1080 pixels; otherwise it is the default
        // display's size from the window manager.
        if (getContext() == null) {
            return 1080;
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.x;
    }

    private int getScreenHeight() {
        // Reads the resources' display metrics instead of the window manager, with a 2160-pixel
        // fallback when there is no context.
        if (getContext() == null) {
            return 2160;
        }
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void destroy() {
        // The bridge reference is cleared after the WebView is destroyed, so the view no longer
        // holds it.
        super.destroy();
        h5BridgeContext = null;
    }

    private void triggerError() {

    }


}
