/*
 * Plugin that answers the DIALOG_SHOW_CONTACT action. It shows a HyBirdDialogAlert and replies to
 * the page with ResponseData.EMPTY.
 */
package com.cc.web.container.plugin.dialog;

import com.cc.web.container.core.H5Constant;
import com.cc.web.container.core.H5Event;
import com.cc.web.container.core.H5EventFilter;
import com.cc.web.container.plugin.H5SimplePlugin;
import com.cc.web.container.web.H5BridgeContext;
import com.cc.web.container.web.ResponseData;

/**
 * 弹窗相关的Plugin
 */
public class DialogActionPlugin extends H5SimplePlugin {
    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction(H5Constant.DIALOG_SHOW_CONTACT);
    }

    @Override
    public void handleEvent(H5BridgeContext bridgeContext, H5Event event) {
        // With no activity, or one that is finishing, nothing is shown and no bridge result is
        // sent.
        if (h5Context.getContext() == null || h5Context.getContext().isFinishing()) {
            return;
        }
        new HyBirdDialogAlert(h5Context.getContext()).show();
        bridgeContext.sendBridgeResult(event, ResponseData.EMPTY);
    }
}
