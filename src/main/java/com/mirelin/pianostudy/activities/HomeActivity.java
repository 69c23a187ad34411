/*
 * Hosts the app's three-tab home screen and also serves as the hub for app-wide bus messages.
 * onCreate registers with EventBus and primes Fetch with the token and device number. It then
 * builds the tabs through initView and may start a calendar permission check that leads to
 * syncCalendarCourse. Tab selection runs onTabItemSelected, which hides and shows fragments so
 * each one keeps its state. onEventMainThread turns message ids into tab switches, login resets,
 * classroom joins, poster sharing or calendar sync. Network work runs on ThreadPoolManager's pool
 * and returns to the UI through runOnUiThread, while the flags isShow, isHandlingLogin and
 * hasInitialized gate what onResume and the handler do.
 */
package com.mirelin.pianostudy.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cc.web.container.plugin.dialog.HyBirdDialogAlert;
import com.dianping.logan.Logan;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.AccountModel;
import com.mirelin.common.models.CalendarSyncModel;
import com.mirelin.common.models.CourseModel;
import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.models.SharePosterModel;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.services.PushClientService;
import com.mirelin.common.status.CourseStatus;
import com.mirelin.common.status.EventStatus;
import com.mirelin.common.status.PageStatus;
import com.mirelin.common.utils.Fetch;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.CourseModelView;
import com.mirelin.common.viewmodels.SimpleCourseModelView;
import com.mirelin.pianostudy.MainApplication;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.components.dialog.AlertDialogConfrim;
import com.mirelin.pianostudy.fragments.BaseFragment;
import com.mirelin.pianostudy.fragments.ScheduleFragment;
import com.mirelin.pianostudy.utils.CalendarUtils;
import com.mirelin.pianostudy.utils.ContainerUtil;
import com.mirelin.pianostudy.utils.DataGenerator;
import com.mirelin.pianostudy.utils.StatictisEventUtil;
import com.mirelin.pianostudy.utils.StatusBarUtil;
import com.mirelin.pianostudy.utils.WechatShareManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements ActivityResultCallback<Boolean> so the activity itself receives the granted or denied
 * answer of the single-permission request sent through resultLauncher.
 */
public class HomeActivity extends AppCompatActivity implements ActivityResultCallback<Boolean> {
    private static final int PERMISSION_REQ_ID = 22;
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    private TabLayout tab_layout;
    private Fragment[] fragments;

    private boolean isShow = false; // whether the activity is in the foreground
    private Fragment frag = null; // currently shown fragment
    /**
     * Starts at -1 so that the first selection, of tab 0, is not mistaken for a repeat and skipped
     * by onTabItemSelected.
     */
    private int currentTabPosition = -1;
    /**
     * Holds the dialog most recently built by showKickOutDialog.
     */
    private Dialog kickOutDialog;

    private boolean isShowSync = false; // whether the sync success toast was already shown
    /**
     * Set true just before the calendar request is made and reset to false when the request is
     * denied, so a later check may ask again.
     */
    private boolean hasRequestedCalendarPermission = false;
    /**
     * True from a login-expired message (2004) until a login-success message (2005); while set,
     * further 2004 messages do nothing and onResume skips its work.
     */
    private boolean isHandlingLogin = false;
    /**
     * Becomes true only at the end of onCreate; onResume returns early until then.
     */
    private boolean hasInitialized = false;
    private WechatShareManager wechatShareManager;
    private ActivityResultLauncher<String> resultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds this instance to the application-wide linkedList.
        MainApplication.linkedList.add(this);

        // Registration must come before any message is posted to this screen; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        // Permission launchers must be registered while the activity is being created; registering
        // after it has started throws IllegalStateException.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this);

        String deviceNumber = MainApplication.getDeviceNumber(getApplication());
        // Fetch gets the current token and device number before any request is made. When the
        // token is empty, initView starts the login flow, and message 2005 later supplies the real
        // token.
        Fetch.init(this, MainApplication.getToken(), deviceNumber);

        // The light-status-bar flag asks for dark status bar icons, to suit a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        StatusBarUtil.setTransparentForWindow(this);
        setContentView(R.layout.activity_home);

        // Fragments must exist before initView, because selecting tab 0 there calls
        // onTabItemSelected, which indexes this array.
        fragments = DataGenerator.getFragments();
        initView();

        // Set after initView so that onResume, which checks this flag, does its push work only
        // once the views and fragments are ready.
        hasInitialized = true;

        // Check calendar permission only when not handling login, sync is enabled and not yet requested
        if (!isHandlingLogin
                && PreferenceHelper.getBoolean("isSyncCalendarEnabled", false)
                && !hasRequestedCalendarPermission) {
            // The flag is set before the check so that a second pass here does not request the
            // permission again.
            hasRequestedCalendarPermission = true;
            checkCalendarPermission();
        }
    }

    /**
     * Reads both sync preferences into a CalendarSyncModel and syncs only when sync is enabled.
     * The model's disabled branch inside syncCalendarCourse is therefore reached only through
     * message 2020.
     */
    private void buildCalendarCourse() {
        boolean isSyncCalendarEnabled = PreferenceHelper.getBoolean("isSyncCalendarEnabled", false);
        boolean isReminderEnabled = PreferenceHelper.getBoolean("isReminderEnabled", false);
        CalendarSyncModel model = new CalendarSyncModel();
        model.setIsSyncCalendarEnabled(isSyncCalendarEnabled);
        model.setIsReminderEnabled(isReminderEnabled);
        if (isSyncCalendarEnabled) {
            syncCalendarCourse(model);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering messages to, and holding on to, this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Without a threadMode, EventBus delivers on the posting thread, so this handler may run off
     * the UI thread. Some branches wrap their UI work in runOnUiThread for that reason. Each
     * message id selects one branch.
     */
    @Subscribe
    public void onEventMainThread(MessageBusModel mMessageBusModel) {
        Log.i("onEventMainThread", mMessageBusModel.getMessageId() + "");

        // Tab-switch ids map to positions: 2001 to tab 1, 2002 to tab 2 and 2003 to tab 0. Calling
        // select() fires the tab listener, which swaps the fragment.
        if (mMessageBusModel.getMessageId() == 2001) {
            tab_layout.getTabAt(1).select();
            Logan.w("[TAB] \u5207\u6362\u5230\u7ea6\u8bfeTab", 2);
        } else if (mMessageBusModel.getMessageId() == 2002) {
            tab_layout.getTabAt(2).select();
            Logan.w("[TAB] \u5207\u6362\u5230\u6211\u7684Tab", 2);
        } else if (mMessageBusModel.getMessageId() == 2003) {
            tab_layout.getTabAt(0).select();
            Logan.w("[TAB] \u5207\u6362\u5230\u9996\u9875Tab", 2);
        } else if (mMessageBusModel.getMessageId() == 2004) {
            // Login expired: clear local user data and restart login
            if (!isHandlingLogin) {
                // The guard makes a burst of expired-session messages start only one login.
                isHandlingLogin = true;
                MainApplication.reset();
                PreferenceHelper.clearUserInfo();
                ContainerUtil.login(this, WebUrls.getUserLoginUrl(false));
                Logan.w("[LOGIN] \u767b\u5f55\u8fc7\u671f", 2);
            }
        } else if (mMessageBusModel.getMessageId() == 2005) {
            // Login succeeded
            isHandlingLogin = false;
            MainApplication.reset();
            // Message 2005 must carry an AccountModel; its access token replaces the one that
            // Fetch has held.
            AccountModel accountModel = (AccountModel) mMessageBusModel.getModel();
            Fetch.initToken(accountModel.getAccessToken());
            Fetch.initDeviceNumber(MainApplication.getDeviceNumber(getApplication()));
            StatictisEventUtil.addEvent(this, PageStatus.base, EventStatus.login_success, new Gson().toJson(accountModel));
            Logan.w("[LOGIN] \u767b\u5f55\u6210\u529f\uff01", 2);
        } else if (mMessageBusModel.getMessageId() == 2007 || mMessageBusModel.getMessageId() == 2008) {
            // Join the classroom
            int courseId = (int) mMessageBusModel.getModel();
            joinRoom(courseId);
        } else if (mMessageBusModel.getMessageId() == 2009) {
            // Logged out: clear user data and reopen home, as SettingActivity does
            MainApplication.reset();
            PreferenceHelper.clearUserInfo();
            // The current home is finished and a fresh one started. With the user data cleared,
            // the new instance's initView finds an empty token and opens login.
            finish();
            startActivity(new Intent(this, HomeActivity.class));
        } else if (mMessageBusModel.getMessageId() == 2020) {
            syncCalendarCourse((CalendarSyncModel) mMessageBusModel.getModel());
        } else if (mMessageBusModel.getMessageId() == 2010 && isShow) {
            showContactDialog();
            Logan.w("[DIALOG] \u6253\u5f00\u5ba2\u6237\u8054\u7cfb\u5bf9\u8bdd\u6846\uff01", 2);
        } else if (mMessageBusModel.getMessageId() != 2010) {
            if (mMessageBusModel.getMessageId() == 2015) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The fragment at index 1 must be a ScheduleFragment, or this cast throws.
                        final ScheduleFragment mScheduleFragment = (ScheduleFragment)fragments[1];
                        mScheduleFragment.initData();
                    }
                });
            } else if (mMessageBusModel.getMessageId() == 2019) {
                finish();
            } else if (mMessageBusModel.getMessageId() == 2025) {
                // Share poster via WeChat
                SharePosterModel sharePosterModel = (SharePosterModel) mMessageBusModel.getModel();
                wechatShareManager = WechatShareManager.getInstance(this);
                wechatShareManager.shareByWebchat(wechatShareManager.getShareContentPicture(sharePosterModel));
            } else if (mMessageBusModel.getMessageId() == 2026) {
                // Request file access permission
                runOnUiThread(new Runnable() {
                    public void run() {
                        // On API 30 and above, this opens the system all-files-access page for
                        // this package. Its result arrives in onActivityResult with code 500 and
                        // is forwarded to the shown fragment. Below API 30, the permissions
                        // carried in the message are requested at runtime.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivityForResult(intent, 500);
                        } else {
                            String[] array = (String[])mMessageBusModel.getModel();
                            ActivityCompat.requestPermissions(HomeActivity.this, array, 500);
                        }
                    }
                });
            } else if (mMessageBusModel.getMessageId() == 2026) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showKickOutDialog(getString(R.string.kick_out_room), getString(R.string.cancel_schedule_title));

                    }

                });
            }
        }
    }

    /**
     * Runs on the pool thread. It fetches the student's courses and first deletes every calendar
     * event. If the status is "0" and the list is non-empty, it either deletes the events for
     * those ids (sync off) or adds one event per course with the reminder flag (sync on). For
     * example, three courses with sync on means the calendar is cleared, three events are added
     * and the success toast appears.
     */
    private void syncCalendarCourse(CalendarSyncModel model) {
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                CourseModelView courseModelView = CourseService.getStudentCourse();
                // All events are cleared before the response is checked, so a null or failed fetch
                // leaves the calendar with no course events.
                CalendarUtils.deleteCalendarAllEvent(HomeActivity.this);
                if (courseModelView != null) {
                    if (courseModelView.getStatus().equals("0") && courseModelView.getData().length > 0) {
                        ArrayList<CourseModel> courseList = new ArrayList<>();
                        ArrayList<Integer> courseIdList = new ArrayList<>();
                        for (CourseModel model : courseModelView.getData()) {
                            courseList.add(model);
                            courseIdList.add(model.getId());
                        }

                        if (!model.getIsSyncCalendarEnabled()) {
                            CalendarUtils.deleteCalendarEvent(HomeActivity.this, courseIdList);
                        } else {
                            if (CalendarUtils.addCalendarEvent(HomeActivity.this, courseList, model.getIsReminderEnabled())) {
                                // isShowSync is set only after the toast has shown, which limits
                                // the success toast to the first successful sync of this activity
                                // instance.
                                if (!isShowSync) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(HomeActivity.this, R.string.sync_success, Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            isShowSync = true;
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                // Each task pairs initThreadPool at its start with this shutdownExecutor at its
                // end.
                ThreadPoolManager.getInstance().shutdownExecutor();
            }
        });
    }

    private void checkCalendarPermission() {
        // Permissions are checked only on API 23 and above; on older versions this method starts
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] requested = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
            boolean request = false;
            // If either calendar permission is missing, both are requested together.
            for (String str : requested) {
                if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                    request = true;
                    break;
                }
            }

            if (request) {
                // This code must match the 2500 that onRequestPermissionsResult checks for.
                final int REQUEST_CODE = 2500;
                ActivityCompat.requestPermissions(this, requested, REQUEST_CODE);
            } else {
                buildCalendarCourse();
            }
        }
    }

    /**
     * Kept in a field so that a repeated contact request closes the visible dialog before a new
     * one opens.
     */
    private HyBirdDialogAlert alert;

    private void showContactDialog() {
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        alert = new HyBirdDialogAlert(this);
        alert.show();
    }

    private void initView() {
        tab_layout = (TabLayout) findViewById(R.id.bottom_tab_layout);

        tab_layout.setTabRippleColorResource(R.color.trans);

        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Fragments are swapped first, then every tab's icon and text are restyled.
                onTabItemSelected(tab.getPosition());

                int position = tab.getPosition();

                // Each tab needs the custom view from DataGenerator.getTabView, and mTabResPressed
                // and mTabRes need an entry for every tab index.
                for (int i = 0; i < tab_layout.getTabCount(); i++) {
                    View v = tab_layout.getTabAt(i).getCustomView();
                    ImageView img = (ImageView) v.findViewById(R.id.tab_content_image);
                    TextView text = (TextView) v.findViewById(R.id.tab_content_text);
                    if (i == position) {
                        img.setImageResource(DataGenerator.mTabResPressed[i]);
                        text.setTextColor(getResources().getColor(android.R.color.black));
                    } else {
                        img.setImageResource(DataGenerator.mTabRes[i]);
                        text.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Three tabs are created, matching the indices 0 to 2 used by the bus messages and by the
        // fragments array.
        for (int i = 0; i < 3; i++) {
            tab_layout.addTab(tab_layout.newTab().setCustomView(DataGenerator.getTabView(this, i)));
        }
        tab_layout.getTabAt(0).select();

        // Start the login flow when not logged in
        if (TextUtils.isEmpty(MainApplication.getToken())) {
            ContainerUtil.login(this, WebUrls.getUserLoginUrl(false));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isShow is set before the early return, so foreground-only messages such as 2010 work
        // even during login.
        isShow = true;
        StatictisEventUtil.addEvent(this, PageStatus.base, EventStatus.app_enter_foreground);

        if (!hasInitialized || isHandlingLogin) {
            return;
        }
        if (isDomesticVersion()) {
            // The push client id is posted at most once per process, tracked by
            // MainApplication.isPost, and only when both the id and a token are present.
            if (!TextUtils.isEmpty(MainApplication.pushClientId) && !TextUtils.isEmpty(MainApplication.getToken()) && !MainApplication.isPost) {
                doPostClientId();
            }
        }
    }

    private void doPostClientId() {
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                PushClientService.postPushClient(MainApplication.pushClientId);
                ThreadPoolManager.getInstance().shutdownExecutor();
                // isPost is set after postPushClient returns, on the worker thread.
                MainApplication.isPost = true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
        StatictisEventUtil.addEvent(this, PageStatus.base, EventStatus.app_enter_background);
    }

    /**
     * Selecting the tab already shown does nothing. Otherwise the previous fragment is hidden. The
     * new one is added on its first visit, or shown and refreshed through initData if it is a
     * BaseFragment. For example, going 0, 2, 0 means add 0, then hide 0 and add 2, then hide 2,
     * show 0 and call initData on it.
     */
    private void onTabItemSelected(int itemIndex) {
        if (itemIndex == currentTabPosition) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (frag != null) {
            ft.hide(frag);
        }
        Fragment fragment = fragments[itemIndex];
        if (!fragment.isAdded()) {
            ft.add(R.id.home_container, fragment);
        } else {
            ft.show(fragment);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).initData();
            }
        }
        // commit() is asynchronous, but frag and currentTabPosition are updated at once, so quick
        // repeat selections compare against the new tab.
        ft.commit();
        frag = fragment;
        currentTabPosition = itemIndex;
    }

    @Override
    public void onActivityResult(Boolean result) {
        Log.i("---", result.toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, int deviceId) {
        // Only the calendar request code is handled, and only the first result (READ_CALENDAR) is
        // checked. grantResults is empty when the request was interrupted.
        if (requestCode == 2500) {
            // Calendar sync permission result
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                hasRequestedCalendarPermission = false;
            } else {
                buildCalendarCourse();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results, including the all-files-access page's code 500, go to the fragment that is
        // currently shown.
        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches course details on the pool thread, then decides on the UI thread. Waiting or
     * upcoming courses open UpComingActivity. A started course requests the camera permission and
     * opens RoomActivity when videoLayout is 1, or PrepareActivity otherwise. Any other status
     * shows a short toast.
     */
    private void joinRoom(final int courseId) {
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                final SimpleCourseModelView modelView = CourseService.getCourseDetail(courseId);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (modelView != null && "0".equals(modelView.getStatus())) {
                            Intent intent = new Intent();
                            CourseModel m = modelView.getData();
                            intent.putExtra("courseModel", m);
                            if ((m.getCourseStatus() == CourseStatus.Waiting) || (m.getCourseStatus() == CourseStatus.UpComping)) {
                                intent.setClass(HomeActivity.this, UpComingActivity.class);
                                startActivity(intent);
                            } else if (m.getCourseStatus() == CourseStatus.Start) {
                                // launch() returns at once, so the classroom screen starts without
                                // waiting for the camera answer.
                                resultLauncher.launch(Manifest.permission.CAMERA);
                                if (m.getVideoLayout() == 1) {
                                    intent.setClass(HomeActivity.this, RoomActivity.class);
                                    StatictisEventUtil.addEvent(HomeActivity.this, PageStatus.course, EventStatus.camera_ready, new Gson().toJson(m));
                                } else {
                                    intent.setClass(HomeActivity.this, PrepareActivity.class);
                                }
                                startActivity(intent);
                            } else {
                                Toast.makeText(HomeActivity.this, "\u8fdb\u5165\u5931\u8d25\uff0c\u6570\u636e\u6a21\u578b\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The pool is shut down from the UI runnable whether or not the detail
                        // fetch succeeded.
                        ThreadPoolManager.getInstance().shutdownExecutor();
                    }
                });
            }
        });
    }

    private boolean isDomesticVersion() {
        return false;
    }

    /**
     * Builds a one-button confirm dialog whose sure button only dismisses it. The transparent,
     * full-width window lets the dialog's own layout draw its background.
     */
    private void showKickOutDialog(String message, String title) {
        AlertDialogConfrim.Builder dialog = new AlertDialogConfrim.Builder();
        dialog.setTitle(title).setDialogListener(new AlertDialogConfrim.OnDialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }).setSureText(getString(R.string.dialog_btn_i_know)).setMessage(message);
        dialog.setCancelText(null); // single button
        kickOutDialog = dialog.create(this);
        Window window = kickOutDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        kickOutDialog.show();
    }
}
