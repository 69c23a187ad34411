/*
 * Both overrides are empty: onPrepare adds nothing to the filter and handleEvent ignores whatever
 * it receives.
 */
package com.yupaopao.android.h5container.plugin.device;

import com.cc.web.container.core.H5Event;
import com.cc.web.container.core.H5EventFilter;
import com.cc.web.container.plugin.H5SimplePlugin;
import com.cc.web.container.web.H5BridgeContext;

/**
 * 设备相关的Plugin：页面和应用中没有使用它的action，因此不注册action
 */
public class DevicePlugin extends H5SimplePlugin {
    @Override
    public void onPrepare(H5EventFilter filter) {
    }

    @Override
    public void handleEvent(H5BridgeContext bridgeContext, H5Event event) {
    }
}
