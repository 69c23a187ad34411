/*
 * Forwards two course actions from web pages to the event bus, each carrying the page's courseId:
 * code 2007 for entering a room and 2008 for showing details. Events without params are ignored,
 * as are all events while the host context is null.
 */
package com.cc.web.container.plugin.course;

import android.text.TextUtils;

import com.cc.web.container.core.H5Event;
import com.cc.web.container.core.H5EventFilter;
import com.cc.web.container.plugin.H5SimplePlugin;
import com.cc.web.container.web.H5BridgeContext;
import com.mirelin.common.models.MessageBusModel;

import org.greenrobot.eventbus.EventBus;

public class CourseActionPlugin extends H5SimplePlugin {

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("course_entryRoom");
        filter.addAction("course_showDetail");
    }

    @Override
    public void handleEvent(H5BridgeContext bridgeContext, H5Event event) {
        String action = event.getAction();
        if (h5Context.getContext() == null) {
            return;
        }

        if (TextUtils.equals(action, "course_entryRoom")) {
            if(event.getParams() !=null){
                int courseId = event.getParams().getInteger("courseId");
                // Both actions post the same payload shape and differ only in code, so subscribers
                // tell them apart by code alone.
                MessageBusModel<Integer> busModel = new MessageBusModel<>(2007);
                busModel.setModel(courseId);
                EventBus.getDefault().post(busModel);
            }
        } else if(TextUtils.equals(action, "course_showDetail")){
            if(event.getParams() !=null){
                int courseId = event.getParams().getInteger("courseId");
                MessageBusModel<Integer> busModel = new MessageBusModel<>(2008);
                busModel.setModel(courseId);
                EventBus.getDefault().post(busModel);
            }
        }
    }
}
