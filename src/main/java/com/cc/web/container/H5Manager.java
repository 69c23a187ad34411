/*
 * Static holder for application-wide container state. It keeps the context and app-info module set
 * by init, fixed loading-animation settings, and the list of live H5Activity instances.
 */
package com.cc.web.container;

import android.app.Application;
import android.content.Context;

import com.cc.web.container.module.H5AppInfoModule;

import java.util.LinkedList;

/**
 * H5容器全局配置，由Application初始化
 */
public class H5Manager {
    public static boolean isPermission = false;

    private static Context appContext;
    private static H5AppInfoModule h5AppInfoModule;
    /**
     * H5Activity adds itself in onCreate and removes itself in onDestroy, so the list holds open
     * container pages in creation order.
     */
    private static final LinkedList<H5Activity> linkedList = new LinkedList<>();

    /**
     * getAppContext returns null until this runs, and ResourceUtil resolves colors and drawables
     * through that context.
     */
    public static void init(Application application, H5AppInfoModule appInfoModule) {
        appContext = application;
        h5AppInfoModule = appInfoModule;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static H5AppInfoModule getH5AppInfoModule() {
        return h5AppInfoModule;
    }

    /** 自定义loading动画资源，-1表示使用默认loading */
    public static int getH5LoadingAnimationResourceId() {
        return -1;
    }

    public static int getH5LoadingAnimationWidth() {
        return -1;
    }

    public static int getH5LoadingAnimationHeight() {
        return -1;
    }

    public static LinkedList<H5Activity> getLinkedList() {
        return linkedList;
    }
}
