/*
 * Bridges three calendar actions from web pages to stored preferences, the system calendar
 * permission and the event bus. Committing a plan posts a sync request only when sync is enabled
 * in preferences. Querying returns the stored sync and reminder switches, both forced to false
 * while calendar write permission is denied. Changing the switches requests permission if needed,
 * saves the new values and posts them. A stored flag records that permission was asked for once,
 * so a later denial opens a dialog pointing to the app's settings page instead.
 */
package com.cc.web.container.plugin.calendar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cc.web.container.core.H5Event;
import com.cc.web.container.core.H5EventFilter;
import com.cc.web.container.plugin.H5SimplePlugin;
import com.cc.web.container.web.H5BridgeContext;
import com.mirelin.common.models.CalendarSyncModel;
import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

public class CalendarActionPlugin extends H5SimplePlugin {
    /**
     * Request code for the permission prompt; nothing in this class checks it.
     */
    private static final int PERMISSION_REQ_ID = 23;
    /**
     * Read and write access are requested together, though only WRITE_CALENDAR is ever checked.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
    };

    @Override
    public void onPrepare(H5EventFilter filter) {
        Log.i("CalendarPlugin", "course_getSyncCalendarSwitch");
        filter.addAction("course_commitPlan");
        filter.addAction("course_getSyncCalendarSwitch");
        filter.addAction("course_syncCalendarSwitchChanged");
    }

    /**
     * Used when write permission is still denied after an earlier request, so the user is sent to
     * settings instead of being prompted again; cancel does nothing.
     */
    private void showDialog() {
        new AlertDialog.Builder(h5Context.getContext())
                .setTitle("权限提示")
                .setMessage("日历权限被拒绝，是否前往设置打开？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI with this app's package name selects the app's own details
                        // page in settings.
                        Uri uri = Uri.fromParts("package", h5Context.getContext().getPackageName(), null);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        h5Context.getContext().startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    @Override
    public void handleEvent(H5BridgeContext bridgeContext, H5Event event) {
        String action = event.getAction();
        Log.i("handleEvent", "course_getSyncCalendarSwitch " +action);
        if (h5Context.getContext() == null) {
            return;
        }

        if(TextUtils.equals(action, "course_commitPlan")) {
            // Sync is requested only when the user enabled it. The reminder flag comes from
            // preferences, and no reply is sent to the page.
            if(PreferenceHelper.getBoolean("isSyncCalendarEnabled", false)){
                boolean isReminderEnabled = PreferenceHelper.getBoolean("isReminderEnabled", false);

                // Code 2020 is shared with the switch-change branch, so subscribers handle both
                // the same way.
                MessageBusModel<CalendarSyncModel> busModel = new MessageBusModel<CalendarSyncModel>(2020);
                CalendarSyncModel syncModel = new CalendarSyncModel();
                syncModel.setIsSyncCalendarEnabled(true);
                syncModel.setIsReminderEnabled(isReminderEnabled);
                busModel.setModel(syncModel);
                EventBus.getDefault().post(busModel);
            }

        } else if(TextUtils.equals(action, "course_getSyncCalendarSwitch")){

            boolean isSyncCalendarEnabled = PreferenceHelper.getBoolean("isSyncCalendarEnabled", false);
            boolean isReminderEnabled = PreferenceHelper.getBoolean("isReminderEnabled", false);
            // The reported values are masked to false while write permission is denied, but the
            // stored switches are left unchanged.
            if (bridgeContext.getContext().checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_DENIED) {
                isSyncCalendarEnabled = false;
                isReminderEnabled = false;
            }
            CalendarSyncModel syncModel = new CalendarSyncModel();
            syncModel.setIsSyncCalendarEnabled(isSyncCalendarEnabled);
            syncModel.setIsReminderEnabled(isReminderEnabled);
            // This is the only action of the three that answers the page.
            bridgeContext.sendBridgeResultWithoutWrapper(event, syncModel);
        } else if(TextUtils.equals(action, "course_syncCalendarSwitchChanged")){
            if(event.getParams() == null){
                return;
            }

            boolean isCalendarEnabled = event.getParams().getBoolean("isSyncCalendarEnabled");
            boolean isReminderEnabled = event.getParams().getBoolean("isReminderEnabled");

            // set once the permission has been requested before
            boolean isOpened = PreferenceHelper.getBoolean("isPermission", false);
            Log.i("ed_WRITE_CALENDAR", bridgeContext.getContext().checkSelfPermission(Manifest.permission.WRITE_CALENDAR) + "_");
            // Example: on the first toggle with permission denied and the flag false, this check
            // is skipped, permission is requested and the flag is set. On a later toggle with
            // permission still denied, the flag is true, so the dialog is shown and the method
            // returns without saving the new switches.
            if ((bridgeContext.getContext().checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_DENIED) && isOpened) {
                showDialog();
                return;
            }
            // requestPermissions is asynchronous, so the switches below are saved and posted
            // before the user answers. A denial then shows up through the masking in the query
            // branch.
            if (bridgeContext.getContext().checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                bridgeContext.getContext().requestPermissions(REQUESTED_PERMISSIONS, PERMISSION_REQ_ID);
            }
            // Set whether or not a request was just made, which arms the settings dialog for the
            // next denied toggle.
            PreferenceHelper.applyBoolean("isPermission", true);
            PreferenceHelper.applyBoolean("isSyncCalendarEnabled", isCalendarEnabled);
            PreferenceHelper.applyBoolean("isReminderEnabled", isReminderEnabled);

            // Subscribers receive the values as the page sent them, without masking by permission.
            MessageBusModel<CalendarSyncModel> busModel = new MessageBusModel<CalendarSyncModel>(2020);
            CalendarSyncModel syncModel = new CalendarSyncModel();
            syncModel.setIsSyncCalendarEnabled(isCalendarEnabled);
            syncModel.setIsReminderEnabled(isReminderEnabled);
            busModel.setModel(syncModel);
            EventBus.getDefault().post(busModel);
        }
    }

}
