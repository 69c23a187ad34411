/*
 * Profile fragment that shows the user's name, avatar, course-hour counts and study state, with
 * links to settings, the consumption record, the course list and the user detail page.
 * onCreateView inflates the layout once, binds views in initView and starts a load, and onResume
 * starts another. initData first fills in the name and avatar cached in MainApplication. It then
 * fetches the student record on a pool thread and applies it on the UI thread, saving the profile
 * fields to preferences and to MainApplication.myAccount.
 */
package com.mirelin.pianostudy.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.MessageBusModel;
import com.mirelin.common.models.StudentModel;
import com.mirelin.common.services.AccountService;
import com.mirelin.common.status.StudyStatus;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.StudentModelView;
import com.mirelin.pianostudy.MainApplication;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.activities.SettingActivity;
import com.mirelin.pianostudy.utils.ContainerUtil;

import org.greenrobot.eventbus.EventBus;

public class MeFragment extends BaseFragment {

    private TextView tvCostCourseSize;
    private TextView tvRemainCourseSize;
    private TextView tvTotalCourseSize;
    private TextView tvFreezeSize;
    private TextView tvStateDesc;
    private TextView tvStateTitle;
    private Button btnState;
    private Button btnSetting;
    private ImageView ivAvatar;
    private TextView tvUserName;
    /**
     * Set in onAttach and never cleared in this class, so the background task checks isAdded as
     * well.
     */
    private Activity mActivity;
    /**
     * Student record from the last successful load; the state button reads it, so it stays null
     * until a load succeeds.
     */
    private StudentModel myModel;
    private TextView tvViewCourseSize;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call; each call still rebinds views and starts a load.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_me, container, false);
        }
        initView();
        initData();
        return mRootView;
    }

    @Override
    protected void initView() {
        super.initView();
        tvCostCourseSize = mRootView.findViewById(R.id.tv_cost_size);
        tvRemainCourseSize = mRootView.findViewById(R.id.tv_remain_size);
        tvTotalCourseSize = mRootView.findViewById(R.id.tv_total_size);
        tvFreezeSize = mRootView.findViewById(R.id.tv_view_freeze_size);
        tvStateDesc = mRootView.findViewById(R.id.tv_state_desc);
        tvStateTitle = mRootView.findViewById(R.id.tv_state_title);
        btnSetting = mRootView.findViewById(R.id.btn_setting);
        btnState = mRootView.findViewById(R.id.btn_mine);
        ivAvatar = mRootView.findViewById(R.id.myAvatar);
        tvUserName = mRootView.findViewById(R.id.user_name);
        tvViewCourseSize=mRootView.findViewById(R.id.tv_view_course_size);
        tvViewCourseSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerUtil.open(mActivity, WebUrls.getConsumeRecordUrl());
            }
        });
        // For a finished student, posts event code 2010, the same code the home screen's contact
        // button posts; in any other state, opens the course list.
        btnState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myModel.getStudyStatus() == StudyStatus.finish) {
                    EventBus.getDefault().post(new MessageBusModel<>(2010));
                } else {
                    ContainerUtil.open(mActivity, WebUrls.getMyCourseUrl());
                }
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SettingActivity.class);
                startActivity(intent);
            }
        });
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerUtil.open(mActivity, WebUrls.getUserDetailUrl());
            }
        });
        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerUtil.open(mActivity, WebUrls.getUserDetailUrl());
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Shows the cached name and avatar right away; the server result below replaces the name
        // when it arrives.
        tvUserName.setText(MainApplication.getUserNickName());
        String avatarUrl = MainApplication.getUserAvatar();
        Glide.with(mActivity).load(avatarUrl).centerCrop().into(ivAvatar);

        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                // Skips the request if the fragment left its activity after the task was queued.
                if (!isAdded() || mActivity == null) {
                    return;
                }
                final StudentModelView viewModel = AccountService.getStudent();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a status "0" response updates the screen; otherwise the cached
                        // values stay.
                        if (viewModel != null && viewModel.getStatus().equals("0")) {
                            myModel = viewModel.getData();
                            // Saved under preference keys and reloaded into MainApplication by
                            // resetUserInfo, so later reads there see the new name and avatar.
                            PreferenceHelper.applyString("PRE_USER_AVATAR", myModel.getAvatar());
                            PreferenceHelper.applyString("PRE_USER_NAME", myModel.getName());
                            PreferenceHelper.applyString("PRE_USER_NICK_NAME", myModel.getNickname());
                            MainApplication.resetUserInfo();
                            tvUserName.setText(myModel.getNickname());
                            MainApplication.myAccount = myModel;
                            // Course sizes are formatted with two decimals; for example, 3.5 shows
                            // as 3.50.
                            tvCostCourseSize.setText(String.format("%.2f", myModel.getUseCourseSize()));
                            tvRemainCourseSize.setText(String.format("%.2f", myModel.getRemainCourseSize()));
                            tvTotalCourseSize.setText(String.format("%.2f", myModel.getTotalCourseSize()));
                            // The freeze text appears only for a positive frozen amount and is
                            // blanked otherwise, so no value from an earlier load remains.
                            if (myModel.getFreezeCourseSize() > 0) {
                                tvFreezeSize.setText(mActivity.getString(R.string.view_my_freeze_size, String.valueOf(myModel.getFreezeCourseSize())));
                            } else {
                                tvFreezeSize.setText("");
                            }
                            // Each of the three known states sets the title and description, and
                            // the button is visible only in the finished state. A state that
                            // matches none of them leaves the previous texts in place.
                            if (myModel.getStudyStatus() == StudyStatus.finish) {
                                tvStateTitle.setText(R.string.mine_training_finish);
                                btnState.setVisibility(View.VISIBLE);
                                btnState.setText(R.string.dialog_btn_contact_admin);
                                tvStateDesc.setText(R.string.mine_state_finish_desc);
                            } else if (myModel.getStudyStatus() == StudyStatus.training) {
                                btnState.setVisibility(View.GONE);
                                // The {0} placeholder in the training string is replaced with the
                                // course count; for example, a count of 8 puts 8 in its place.
                                tvStateTitle.setText(mActivity.getString(R.string.mine_state_training).replace("{0}", String.valueOf(myModel.getCourseTimes())));
                                tvStateDesc.setText(R.string.mine_state_training_desc);
                            } else if (myModel.getStudyStatus() == StudyStatus.initial) {
                                btnState.setVisibility(View.GONE);
                                btnState.setText(R.string.view_course_list);
                                tvStateTitle.setText(R.string.mine_state_initial);
                                tvStateDesc.setText(R.string.mine_state_initial_desc);

                            }
                        }
                        // Shuts the executor down after every load, whether or not it succeeded;
                        // the next initData calls initThreadPool before submitting.
                        ThreadPoolManager.getInstance().shutdownExecutor();
                    }
                });
            }
        });
    }
}
