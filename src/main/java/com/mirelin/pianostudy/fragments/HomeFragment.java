/*
 * Home screen fragment that shows the user's avatar and nickname, today's course cards, a banner
 * set by server config, and dialogs for a contract guide and app updates. onCreateView inflates
 * the layout once, and initView binds the views and click handlers. On each onResume, initData
 * fetches today's courses, the config and the student record on a pool thread, then applies them
 * on the UI thread. The volatile isDataLoading flag stops a second load from starting while one is
 * running. Cancelling a course from the adapter sends the request off the UI thread and reloads
 * through initData on success.
 */
package com.mirelin.pianostudy.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.ConfigModel;
import com.mirelin.common.models.ContractGuide;
import com.mirelin.common.models.CourseModel;
import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.models.StudentModel;
import com.mirelin.common.services.AccountService;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.ConfigModelView;
import com.mirelin.common.viewmodels.CourseModelView;
import com.mirelin.common.viewmodels.ResponseResultModel;
import com.mirelin.common.viewmodels.StudentModelView;
import com.mirelin.pianostudy.MainApplication;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.adapter.HomeAdapter;
import com.mirelin.pianostudy.components.dialog.AlertDialogConfrim;
import com.mirelin.pianostudy.utils.ContainerUtil;
import com.mirelin.pianostudy.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeFragment extends BaseFragment {
    private ProgressBar progressBar;
    private RecyclerView listView;
    private HomeAdapter adapter;
    public Activity mActivity;
    private RoundedImageView roundedImageView;
    private TextView tvUserNickName;
    private ImageView ivBanner;
    /**
     * Hides BaseFragment.mRootView; every method in this class reads and writes this field, so the
     * inherited one is not used here.
     */
    private View mRootView;
    private TextView tvMyCourseList;
    private View btnContact;
    /**
     * Holds the most recently built contract or update dialog so onDestroy can dismiss it;
     * building a second dialog replaces the reference to the first.
     */
    private Dialog dialog = null;
    /**
     * Created once per fragment instance with a spacing of 60 and reused each time initView runs.
     */
    private SpaceItemDecoration itemDecoration = new SpaceItemDecoration(60);
    /**
     * Click target for the banner, filled from the config in initData; tapping the banner does
     * nothing while this is null.
     */
    private String bannerAction = null;
    private StudentModel studentModel;
    /**
     * Set when a load starts and cleared on each exit path of that load, so repeated onResume
     * calls do not stack requests; volatile because the pool thread and the UI thread both read
     * and write it.
     */
    private volatile boolean isDataLoading = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call; later calls reuse the same root view, but initView
        // still runs each time and rebinds views and listeners.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        initView();
        return mRootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so initView and initData can use this activity
        // reference.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that background callbacks checking mActivity stop doing work once the
        // fragment has left its activity.
        mActivity = null;
    }

    @Override
    protected void initView() {
        progressBar = mRootView.findViewById(R.id.loading);
        listView = mRootView.findViewById(R.id.listView);
        ivBanner = mRootView.findViewById(R.id.iv_banner);
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerAction != null) {
                    // The invite-share path is replaced with the user's poster URL, built from the
                    // current user ID; the field itself is overwritten, so later clicks open that
                    // URL directly.
                    if (bannerAction.trim().equals("/student/invite/share/")) {
                        int id = MainApplication.getUserID();
                        bannerAction = WebUrls.getSharePosterUrl(id);
                    }
                    ContainerUtil.open(mActivity, bannerAction);
                }
            }
        });
        // One column on phones and two on tablets; initData builds one card per column.
        int spanCount = 1;
        if (ToolUtils.isTabletDevice(mActivity)) {
            spanCount = 2;
        }
        btnContact = mRootView.findViewById(R.id.btn_contact);
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts message code 2010 on the default EventBus; this fragment does not
                // subscribe to it itself.
                EventBus.getDefault().post(new MessageBusModel<>(2010));
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, spanCount, RecyclerView.VERTICAL, false);
        listView.setLayoutManager(gridLayoutManager);
        // Removing before adding keeps exactly one copy of the decoration when initView runs again
        // on a reused root view.
        listView.removeItemDecoration(itemDecoration);
        listView.addItemDecoration(itemDecoration);
        adapter = new HomeAdapter(mActivity);
        // Cancel requests from a course card go to cancelCourse, which reloads the list when the
        // cancellation succeeds.
        adapter.setOnCancelCourseListener(new HomeAdapter.OnCancelCourseListener() {
            @Override
            public void onCancelCourse(CourseModel model) {
                HomeFragment.this.cancelCourse(model);
            }
        });
        roundedImageView = mRootView.findViewById(R.id.avatar);
        tvUserNickName = mRootView.findViewById(R.id.userNickName);
        tvMyCourseList = mRootView.findViewById(R.id.btn_my_course_list);
        tvMyCourseList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerUtil.open(mActivity, WebUrls.getMyCourseUrl());
            }
        });
        roundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerUtil.open(mActivity, WebUrls.getUserDetailUrl());
            }
        });
        if (tvUserNickName != null) {
            tvUserNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContainerUtil.open(mActivity, WebUrls.getUserDetailUrl());
                }
            });
        }
    }

    /**
     * Builds a card with no course data, using id -1 when mockData is true and 0 otherwise;
     * initData uses 0 for the first slot when there are no courses and -1 to fill a tablet's
     * second column.
     */
    private CourseModel buildEmptyData(boolean mockData) {
        CourseModel model = new CourseModel();
        if (mockData) {
            model.setId(-1);
        } else {
            model.setId(0);
        }
        return model;
    }

    @Override
    public void initData() {
        // Returns early when detached, because the view setup and the Glide load below both need
        // the activity.
        if (mActivity == null) {
            return;
        }
        if (isDataLoading) {
            return;
        }
        // Claimed before any work starts; each return below, on either thread, clears it again.
        isDataLoading = true;
        tvUserNickName.setText(MainApplication.getUserNickName());
        String avatarUrl = MainApplication.getUserAvatar();
        // Glide.with fails on a destroyed activity, so the avatar load is skipped in that case.
        if (!mActivity.isDestroyed()) {
            Glide.with(mActivity).load(avatarUrl).centerCrop().into(roundedImageView);
        }
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                // Checked again on the pool thread because the fragment may have been detached
                // after the task was queued.
                if (!isAdded() || mActivity == null) {
                    isDataLoading = false;
                    return;
                }
                // Local copy, so the calls in this task keep their activity even if onDetach
                // clears the field meanwhile.
                final Activity activity = mActivity;
                CourseModelView courseModelView = CourseService.getTodayCourse();
                List<CourseModel> dataList = new ArrayList<>();
                boolean isTabletDevice = ToolUtils.isTabletDevice(activity);
                // Fills one card per column. On a tablet, one course gives [course, placeholder
                // -1], three courses give [first, second], and a null result or empty data gives
                // [placeholder 0, placeholder -1]. On a phone only the first entry of each case is
                // added. If the status is not "0" but the data is non-empty, neither branch
                // matches and the list stays empty.
                if (courseModelView != null && courseModelView.getStatus().equals("0") && courseModelView.getData().length > 0) {
                    if (courseModelView.getData().length == 1) {
                        dataList.add(courseModelView.getData()[0]);
                        if (isTabletDevice) {
                            dataList.add(buildEmptyData(true));
                        }
                    } else {
                        dataList.add(courseModelView.getData()[0]);
                        if (isTabletDevice) {
                            dataList.add(courseModelView.getData()[1]);
                        }
                    }
                } else if (courseModelView == null || courseModelView.getData().length == 0) {
                    dataList.add(buildEmptyData(false));
                    if (isTabletDevice) {
                        dataList.add(buildEmptyData(true));
                    }
                }
                ConfigModelView configModelView = null;
                PackageInfo packageInfo = null;
                try {
                    // The installed version name and code are sent with the config request; if the
                    // package lookup fails, both values stay null, and the banner and update check
                    // below are skipped.
                    packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    configModelView = AccountService.getAd(packageInfo.versionName, String.valueOf(packageInfo.versionCode));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                final ConfigModelView configView = configModelView;
                final PackageInfo packageInfoFinal = packageInfo;
                // Fetched on the pool thread so the UI block only reads results.
                final StudentModelView studentView = AccountService.getStudent();
                final Activity mActivityTemp = mActivity;
                // Reads the field again because the activity may have gone away while the network
                // calls ran.
                if (mActivityTemp == null || mActivityTemp.isDestroyed()) {
                    isDataLoading = false;
                    return;
                }
                mActivityTemp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null) {
                            isDataLoading = false;
                            return;
                        }
                        // This and the mActivity check above cover the fragment being detached
                        // between posting this block and running it.
                        if (HomeFragment.this.isAdded()) {
                            progressBar.setVisibility(View.GONE);
                            // The progress bar hides and the list receives its adapter only once
                            // the data is ready.
                            adapter.setDataList(dataList);
                            listView.setAdapter(adapter);
                            if (studentView != null && "0".equals(studentView.getStatus())) {
                                // Keeps the student for the contract check below and saves the
                                // user ID under PRE_USER_ID.
                                studentModel = studentView.getData();
                                int userId = studentView.getData().getId();
                                PreferenceHelper.applyInt("PRE_USER_ID", userId);
                            }

                            if (configView != null) {
                                ConfigModel model = configView.getData();
                                // When there is a config response but no data model, the load ends
                                // here, leaving the banner and dialogs unchanged.
                                if (model == null) {
                                    isDataLoading = false;
                                    return;
                                }
                                bannerAction = model.getHomeBannerAction();
                                if (!mActivity.isDestroyed()) {
                                    Glide.with(mActivity).load(model.getHomeBannerImage()).centerInside().into(ivBanner);
                                }
                                // PRE_USER_IG is set to true when the user ignores a non-forced
                                // update in showUpdateDialog.
                                boolean updateIgnored = PreferenceHelper.getBoolean("PRE_USER_IG", false);
                                // The contract guide shows only when the config has one and a
                                // loaded student has not completed the contract transfer; with no
                                // student loaded it is skipped.
                                if (model.getContractGuide() != null && studentModel != null && !studentModel.isContractTransfer()) {
                                    ContractGuide contractGuide = model.getContractGuide();
                                    if (contractGuide != null) {
                                        showContractDialog(contractGuide);
                                    }
                                }

                                // Shows the update dialog when the update is not ignored or is
                                // forced, and the installed versionCode is below the config's
                                // build number. Example: with versionCode 12, an
                                // updateBuildVersion of "15" shows the dialog, while "12" does
                                // not. A forced update shows it even after PRE_USER_IG is set.
                                if ((!updateIgnored || model.isForceUpdate()) && packageInfoFinal != null && packageInfoFinal.versionCode < Integer.valueOf(model.getUpdateBuildVersion())) {
                                    if (isAdded()) {
                                        showUpdateDialog(model.getUpdateAlertTitle(), getString(R.string.dialog_update_tips), model.getUpdateAlertAction(), model.isForceUpdate());
                                    }
                                }
                            }
                            isDataLoading = false;
                        } else {
                            isDataLoading = false;
                        }

                    }
                });

            }
        });

    }

    /**
     * Builds a confirm dialog from the contract guide. Without a button link it offers only a
     * close button; with one, it offers cancel plus a view-contract button that opens the link in
     * an external app or in the in-app container, depending on isExternalOpen.
     */
    private void showContractDialog(final ContractGuide contractGuide) {

        AlertDialogConfrim.Builder builder = new AlertDialogConfrim.Builder();
        builder.setTitle(contractGuide.getTitle()).setMessageTextGravity(Gravity.LEFT).setDialogListener(new AlertDialogConfrim.OnDialogListener() {
            @Override
            public void onPositive(final DialogInterface dialog) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (contractGuide.isExternalOpen()) {
                            Uri uri = Uri.parse(contractGuide.getButtonLink());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else {
                            ContainerUtil.open(mActivity, contractGuide.getButtonLink());
                        }
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).setShowIcon(View.GONE).setMessage(contractGuide.getContent());
        if (TextUtils.isEmpty(contractGuide.getButtonLink())) {
            builder.setCancelText(null);
            builder.setSureText(getString(R.string.dialog_update_close));
        } else {
            builder.setCancelText(getString(R.string.dialog_cancel_text));
            builder.setSureText(getString(R.string.dialog_view_contract));
        }
        dialog = builder.create(mActivity);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent background and full width let the dialog's own layout draw its edges.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * Builds the update dialog; the title argument is shown as the message and the tips text as
     * the title. The sure button is labelled close when forced and ignore otherwise. The cancel
     * button, labelled go, opens the update URL in another app.
     */
    private Dialog showUpdateDialog(String title, String content, final String url, final boolean force) {

        AlertDialogConfrim.Builder builder = new AlertDialogConfrim.Builder();
        builder.setTitle(content).setDialogListener(new AlertDialogConfrim.OnDialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                if (force) {
                    // For a forced update, this button ends the app process instead of closing the
                    // dialog.
                    Process.killProcess(Process.myPid());
                } else {

                    // Saving the ignore flag makes later checks skip this dialog unless the update
                    // becomes forced.
                    PreferenceHelper.applyBoolean("PRE_USER_IG", true);
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegative(final DialogInterface dialog) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

            }
        }).setSureText(getString(force ? R.string.dialog_update_close : R.string.dialog_update_ignore)).setMessage(title);
        builder.setCancelText(null);
        // This second call sets the cancel text that is actually shown: the go label.
        builder.setCancelText(getString(R.string.dialog_update_go));
        dialog = builder.create(mActivity);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment returns to the foreground; calls made while a load is
        // still running are dropped by isDataLoading.
        initData();
    }

    /**
     * Sends the cancellation on a pool thread; on a status "0" response it reloads on the UI
     * thread, and otherwise nothing on screen changes.
     */
    private void cancelCourse(final CourseModel courseModel) {

        if (courseModel == null) {
            return;
        }
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                ResponseResultModel responseResultModel = CourseService.cancelScheduleById(courseModel.getId());
                if (responseResultModel != null && "0".equals(responseResultModel.getStatus()) && mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog still on screen so it does not outlive the fragment; if the dismiss
        // throws, the error is logged and the reference is still cleared.
        if (null != dialog && dialog.isShowing()) {

            try {

                dialog.dismiss();

            } catch (Exception e) {
                Log.e("HomeFragment", "dismiss dialog failed", e);

            }

            dialog = null;

        }

    }
}
