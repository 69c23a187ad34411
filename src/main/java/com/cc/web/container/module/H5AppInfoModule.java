/*
 * Declares six string getters for app, session, device and network details.
 */
package com.cc.web.container.module;

public interface H5AppInfoModule {
    String getAppKey();

    String getAppChannel();

    String getBundleId();

    String getAccessToken();

    String getDeviceId();

    String getNetType();
}
