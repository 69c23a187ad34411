/*
 * Contract for a bridge plugin. onInitialize receives the shared H5Context, and onPrepare adds
 * wanted action names to an H5EventFilter. handleEvent receives an event with an H5BridgeContext
 * for answering it, and onResult gets activity results.
 */
package com.cc.web.container.core;

import android.content.Intent;

import com.cc.web.container.web.H5BridgeContext;

public interface H5Plugin {
    /**
     * Plugin初始化
     */
    public void onInitialize(final H5Context h5Context);

    /**
     * 准备要监听的Event,便于Plugin监听自己该监听的Event事件
     */
    public void onPrepare(H5EventFilter filter);

    /**
     * 处理监听到的Event
     */
    public void handleEvent(H5BridgeContext bridgeContext, H5Event event);

    /**
     * 和Activity onActivityResult方法同理，自己处理方式
     */
    public void onResult(int requestCode, int resultCode, final Intent data);

}
