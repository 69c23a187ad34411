/*
 * Shared string constants for the container. They include "1"/"0" flag values, title bar type
 * values, the bridge URL prefix, and action names of the kind carried in H5Event.action.
 */
package com.cc.web.container.core;

public class H5Constant {
    /**
     * Flags are kept as the strings "1" and "0", not booleans, so compare them with equals.
     */
    public static final String TRUE = "1";
    public static final String FALSE = "0";

    public static final String TYPE_VALUE_PURE = "pure";
    public static final String TYPE_VALUE_DEFAULT = "default";
    public static final String TYPE_VALUE_HIDE = "hide";

    /**
     * Must stay equal to the literal prefix in BridgeJS.script's call function. That function
     * builds each message as this prefix followed by the URL-encoded JSON of {action, params,
     * callbackId}.
     */
    public static final String BRIDGE_PREFIX = "bridge://bridge.example?message=";

    /**
     * Action names are matched as exact, case-sensitive strings, so the spelling here, such as
     * "page_destory", must match what the other side sends.
     */
    public static final String ACTION_LOAD_FINISH = "page_complete";
    public static final String ACTION_INJECT_BRIDGE = "page_inject_bridge";
    public static final String ACTION_NATIVE_LOAD_FINISH = "native_page_complete";
    public static final String ACTION_PAGE_DESTORY = "page_destory";
    public static final String ACTION_PAGE_INIT = "page_init";
    public static final String DIALOG_SHOW_CONTACT = "app_showContact";
    public static final String ACTION_WEBVIEW_GOBACK = "webView_goBack";
    public static final String ACTION_CLOSEWEBVIEW = "closeWebview";
    public static final String ACTION_WEBVIEW_DESTROY = "webViewDestroy";

    //account
    public static final String ACCOUNT_LOGIN_RESULT = "account_loginResult";
    public static final String ACCOUNT_SHARE = "share_poster";
    public static final String ACCOUNT_LOGOUT = "account_logout";

    //课程
    public static final String COURSE_SHOW_DETAIL = "course_showDetail";
    public static final String COURSE_GET_SYNC_CALENDAR_SWITCH = "course_getSyncCalendarSwitch";
    public static final String COURSE_SYNC_CALENDAR_SWITCH_CHANGED = "course_syncCalendarSwitchChanged";
    public static final String COURSE_COMMIT_CALENDAR_PLAN = "course_commitPlan";
    public static final String COURSE_ENTRY_ROOM = "course_entryRoom";

    public static final String IMAGE_UPLOADER= "image_pickAndUploadImage";
    public static final String IMAGE_SAVE_TO_ALBUM= "image_saveToAlbum";
}
