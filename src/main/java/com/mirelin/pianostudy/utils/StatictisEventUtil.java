/*
 * Collects analytics events in a shared in-memory buffer and uploads them in batches. Each
 * addEvent call builds an EventModel stamped with app, device, network and user details, then
 * appends it to the buffer under a lock on the list. initTimer must run first for uploads to
 * happen on their own: its task calls postEvents, which hands the upload to a thread pool. That
 * worker drains the buffer and sends the batch; if the upload does not succeed, the batch goes
 * back to the front of the buffer for the next attempt.
 */
package com.mirelin.pianostudy.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mirelin.common.models.EventModel;
import com.mirelin.common.services.EventUploadService;
import com.mirelin.common.status.EventStatus;
import com.mirelin.common.status.PageStatus;
import com.mirelin.common.utils.NetUtil;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.common.utils.ScheduleTimeTask;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.ResponseResultModel;
import com.mirelin.pianostudy.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class StatictisEventUtil {

    /**
     * Set by initTimer; each call replaces the reference with a new, started task.
     */
    static private ScheduleTimeTask eventTask;

    /**
     * Shared by the callers of addEvent and the upload worker, so every access is synchronized on
     * this list; it holds events oldest first.
     */
    private static List<EventModel> list = new ArrayList<>();

    public static void initTimer() {

        // The timer tick only submits work to the thread pool via postEvents, so the timer thread
        // never waits on the network upload.
        eventTask = new ScheduleTimeTask(10000, new TimerTask() {
            @Override
            public void run() {
                postEvents();
            }
        });

        eventTask.start();
    }

    /**
     * Any exception while building or filling the model is swallowed, so a failure simply drops
     * this one event.
     */
    public static void addEvent(Context context, PageStatus pageId, EventStatus eventId, String ext) {

        try {

            EventModel model = createEventModel(context);

            if (null != model) {

                model.setEventId(eventId.name());
                model.setPageId(pageId.name());
                model.setExt(ext);
                model.setAddTime(DateTime.now().getMillis());

                // Locked because the upload worker may be draining the list on another thread at
                // the same moment.
                synchronized (list) {
                    list.add(model);
                }
            }

        } catch (Exception e) {

        }
    }

    public static void postEvents() {

        Log.i("----------","post events");

        try {

            // The pool is initialised on every call because each upload task ends by calling
            // shutdownExecutor.
            ThreadPoolManager.getInstance().initThreadPool();
            ThreadPoolManager.getInstance().executeRunable(new Runnable() {
                @Override
                public void run() {

                    EventModel[] events = null;
                    // Copying and clearing happen under one lock, so events added during the
                    // upload land in the now-empty list and are not sent twice; with nothing
                    // buffered the worker returns without calling the service.
                    synchronized (list) {
                        if (!list.isEmpty()) {
                            events = list.toArray(new EventModel[list.size()]);
                            list.clear();
                        } else {
                            return;
                        }
                    }

                    ResponseResultModel result = EventUploadService.postEvent(events);

                    // Only a non-null result with status "0" counts as success; a null result, or
                    // a status such as "1", falls through to the retry path.
                    if (null != result && "0".equals(result.getStatus())) {

                    } else {
                        Log.e("StatictisEventUtil","上传失败，保留 " + events.length + " 条事件待重试");
                        synchronized (list) {

                            // Reinserting at index 0 keeps time order: if batch A,B fails while C
                            // was added meanwhile, the list becomes A,B,C.
                            list.addAll(0, Arrays.asList(events));
                        }
                    }

                    ThreadPoolManager.getInstance().shutdownExecutor();
                }
            });

        } catch (Exception e) {
            Log.e("StatictisEventUtil", "postEvents error", e);
        }
    }

    /**
     * Same as the overload with ext, but leaves ext unset; Date.getTime gives the same
     * epoch-millisecond value as the Joda call.
     */
    public static void addEvent(Context context, PageStatus pageId, EventStatus eventId) {

        try {

            EventModel model = createEventModel(context);

            if (null != model) {

                model.setEventId(eventId.name());
                model.setPageId(pageId.name());
                model.setAddTime(new Date().getTime());

                synchronized (list) {
                    list.add(model);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Maps NetUtil's state code to a label; any code other than the 4G and Wi-Fi constants yields
     * "unknown".
     */
    private static String getNetwork(Context context) {

        int nType = NetUtil.getNetworkState(context);

        if (NetUtil.NETWORK_4G == nType) {
            return "4G";
        }

        if (NetUtil.NETWORK_WIFI == nType) {
            return "Wi-Fi";
        }

        return "unknown";
    }

    /**
     * The device id comes from preferences and is an empty string when none is stored; context
     * must be non-null because it is used for the network state and the display size.
     */
    private static EventModel createEventModel(Context context) {

        String uuid = PreferenceHelper.getString("PRE_DEVICE_NUMBER", "");

        EventModel model = new EventModel();

        model.setAppId("0");
        model.setAppName("小练咖");
        model.setAppVersion(MainApplication.appVersion);
        model.setBuildVersion(String.valueOf(MainApplication.buildCode));
        model.setBrand(Build.BRAND);
        model.setDeviceModel(Build.MODEL);
        model.setDeviceId(uuid);
        model.setNetworkType(getNetwork(context));
        model.setOs("Android");
        model.setOsVersion(Build.VERSION.RELEASE);
        model.setUid(String.valueOf(MainApplication.getUserID()));

        // Resolution is width then height in pixels, for example 1080x2340.
        model.setResolution(context.getResources().getDisplayMetrics().widthPixels
                + "x"
                + context.getResources().getDisplayMetrics().heightPixels);

        return model;
    }
}
