/*
 * Key names for page options and loading settings. As interface fields they are implicitly public,
 * static and final. Several keys carry a "ypp" prefix, so they must be spelled exactly as written.
 */
package com.cc.web.container.core;

public interface H5Params {
    static final String URL = "url";
    static final String SOURCE = "source";
    static final String TITLE = "title";
    static final String DISABLE_BACK = "yppDisableBack";
    static final String HIDE_STATUSBAR = "yppHideStatusBar";
    static final String HIDE_NAVBAR = "yppHideNavBar";
    static final String FORCE_HIDE_NAVBAR = "yppForceHideNavBar";
    static final String PULL_TO_REFRESH_ENABLED = "yppPullToRefreshEnabled";
    static final String SUPPORT_PAGE_COMPLETE = "yppSupportPageComplete";

    /** 是否显示 三点 导航按钮 */
    static final String NEED_RIGHT_BUTTON_MORE = "needRightButtonMore";

    /**
     * 是否支持页面缩放
     */
    static final String SUPPORT_SCALE = "supportScale";


    static final String ORIENTATION = "0";


    static final String SKELETON_KEY = "skeletonKey";


    static final String LOCAL_LOAD = "localload";

    /**
     * The loading settings are looked up under "_loadingArgs_", "icon", "rate" and "text".
     */
    static final String LOADING_ARGS = "_loadingArgs_";
    static final String LOADING_ICON_URL = "icon";
    static final String LOADING_PROGRESS_WEIGHT = "rate";
    static final String LOADING_LOAD_TEXT = "text";

    /**
     * Equals the length of URLSTR: "url=" has 4 characters.
     */
    static final int URLCOUNT = 4;
    static final String URLSTR = "url=";
}
