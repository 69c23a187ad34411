/*
 * Builds the settings screen: three lists of setting rows, a version label, a logout button, and a
 * debug/production switch in the options menu. onCreate sets up the views and adapters in
 * initView, then fills them in initData from three parallel arrays. Logging out and switching
 * environment both go through resetData. It clears the stored user fields, finishes the activities
 * tracked by MainApplication and reopens HomeActivity. Instrument changes reported by the adapters
 * are saved to the server on a pooled thread, and the adapter is refreshed on the UI thread when
 * the save succeeds.
 */
package com.mirelin.pianostudy.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.common.constant.Constant;
import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.SettingModel;
import com.mirelin.common.models.SettingUserModel;
import com.mirelin.common.services.AccountService;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.ResponseResultModel;
import com.mirelin.pianostudy.MainApplication;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.adapter.LineDividerItem;
import com.mirelin.pianostudy.adapter.SettingAdapter;
import com.mirelin.pianostudy.listeners.OnSettingChangeListener;
import com.mirelin.pianostudy.utils.EdgeToEdgeUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity implements OnSettingChangeListener {
    /**
     * iconArr, titleArr and linkUrl are read by the same index i in initData, so an entry added to
     * one must be added at the same position in the other two. The loop is sized by iconArr, so a
     * shorter titleArr or linkUrl would throw ArrayIndexOutOfBoundsException.
     */
    private int[] iconArr = new int[]{R.mipmap.ic_setting_info, R.mipmap.ic_setting_password,
            R.mipmap.ic_setting_account, R.mipmap.ic_setting_device, R.mipmap.ic_setting_about,
            R.mipmap.ic_setting_camera, R.mipmap.ic_setting_account,
            R.mipmap.ic_setting_faq, R.mipmap.ic_setting_call,
            R.mipmap.ic_setting_faq, R.mipmap.ic_setting_info, R.mipmap.ic_setting_about};
    private int[] titleArr = new int[]{R.string.setting_account_info, R.string.setting_account_password,
            R.string.setting_account_manage, R.string.setting_default_instrument, R.string.setting_check_device,R.string.setting_check_camera, R.string.setting_activity_invite,
            R.string.setting_other_help, R.string.setting_other_contact, R.string.setting_other_logs, R.string.policy_title,
            R.string.setting_other_about};
    /**
     * Entries are either page URLs from WebUrls or short numeric strings; each is passed to its
     * row unchanged as the link value.
     */
    private String[] linkUrl = new String[]{WebUrls.getUserDetailUrl(), WebUrls.getChangePasswordUrl(),
            WebUrls.getAccountManageUrl(), "5", "1","2", "6",
            WebUrls.getWhyStudyHelpUrl(), "3", "4",
            WebUrls.getAgreementPage(2), WebUrls.getAbountUrl()};

    private TextView tvVersion;
    private Button btnLogout;
    private RecyclerView listViewAccount;
    private RecyclerView listViewDevices;
    private RecyclerView listViewOther;

    /**
     * Each adapter backs one RecyclerView: account rows, device-check rows, and other rows.
     */
    private SettingAdapter settingAccountAdapter;
    private SettingAdapter settingCheckDeviceAdaper;
    private SettingAdapter settingOtherAdaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        EdgeToEdgeUtil.setupEdgeToEdge(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.mine_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initView must run first, because initData hands data to the adapters and views it
        // creates.
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int code = packageInfo.versionCode;
            // The debug/production menu appears only for even version codes, for example 14 shows
            // it and 15 does not.
            if (code % 2 == 0) {
                getMenuInflater().inflate(R.menu.setting_debug_menu, menu);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void initView() {
        tvVersion = findViewById(R.id.tv_version);
        listViewAccount = findViewById(R.id.setting_account);
        listViewAccount.setLayoutManager(new LinearLayoutManager(this));
        // One divider instance is shared by all three lists.
        LineDividerItem line = new LineDividerItem(this, RecyclerView.VERTICAL, false);
        listViewAccount.addItemDecoration(line);

        listViewDevices = findViewById(R.id.setting_check_device);
        listViewDevices.setLayoutManager(new LinearLayoutManager(this));
        listViewDevices.addItemDecoration(line);
        listViewOther = findViewById(R.id.setting_other);
        listViewOther.setLayoutManager(new LinearLayoutManager(this));
        listViewOther.addItemDecoration(line);


        settingAccountAdapter = new SettingAdapter(this);
        settingAccountAdapter.setOnSettingChangeListener(this);
        settingCheckDeviceAdaper = new SettingAdapter(this);
        settingCheckDeviceAdaper.setOnSettingChangeListener(this);
        // Only the account and device adapters get this activity as their change listener.
        settingOtherAdaper = new SettingAdapter(this);
        btnLogout = findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetData();
            }
        });
    }

    private void initData() {
        List<SettingModel> listData1 = new ArrayList<>();
        List<SettingModel> listData2 = new ArrayList<>();
        List<SettingModel> listData3 = new ArrayList<>();

        int len = iconArr.length;
        for (int i = 0; i < len; i++) {
            SettingModel model = new SettingModel();
            model.setIconResId(iconArr[i]);
            model.setTitle(getString(titleArr[i]));
            model.setLinkUrl(linkUrl[i]);

            // Indices 0 to 3 go to the account list, 4 and 5 to the device list, and 6 to 11 to
            // the other list.
            if (i <= 3) {
                listData1.add(model);
            } else if (i > 3 && i <= 5) {
                listData2.add(model);
            } else if(i > 5){
                listData3.add(model);
            }
        }

        settingAccountAdapter.setDataList(listData1);
        settingOtherAdaper.setDataList(listData3);
        settingCheckDeviceAdaper.setDataList(listData2);
        listViewAccount.setAdapter(settingAccountAdapter);
        listViewDevices.setAdapter(settingCheckDeviceAdaper);
        listViewOther.setAdapter(settingOtherAdaper);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int code = packageInfo.versionCode;
            int type = code % 2;

            // The template's "{0}" becomes the version name and "{1}" the version code, so name
            // "2.3" with code 14 fills both placeholders with "2.3" and "14".
            tvVersion.setText(getString(R.string.version_name).replace("{0}", packageInfo.versionName).replace("{1}", String.valueOf(packageInfo.versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the saved token, nickname, username and avatar, which logs the user out before the
     * app returns to the home screen.
     */
    private void resetData() {
        PreferenceHelper.applyString("PRE_USER_TOKEN", null);
        PreferenceHelper.applyString("PRE_USER_NICK_NAME", null);
        PreferenceHelper.applyString("PRE_USER_NAME", null);
        PreferenceHelper.applyString("PRE_USER_AVATAR", null);

        MainApplication.reset();

        // Finishes every tracked activity still open, so back navigation cannot return to screens
        // of the logged-out session.
        for (AppCompatActivity appCompat : MainApplication.linkedList) {
            if (!appCompat.isFinishing()) {
                appCompat.finish();
            }
        }

        //再返回首页
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // This activity is finished after HomeActivity starts, so it is not left on the back
        // stack.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.set_debug) {
            // Sets the in-memory flag and the saved preference together, so the choice survives a
            // restart, and then logs out through resetData.
            Constant.IS_DEBUG = true;
            PreferenceHelper.applyBoolean("PRE_USER_IS_DEBUG", true);
            resetData();
            return true;
        }

        if (item.getItemId() == R.id.set_prod) {
            Constant.IS_DEBUG = false;
            PreferenceHelper.applyBoolean("PRE_USER_IS_DEBUG", false);
            resetData();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void doSaveUserSetting(final int instrumentId) {
        // The pool is initialised before each submit, because a successful save shuts it down
        // afterwards.
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                SettingUserModel newSettingsModel = new SettingUserModel();
                // Only the id, user id and video layout are copied from the current setting, and
                // the instrument id is the only field replaced.
                SettingUserModel curSettingModel = MainApplication.myAccount.getSetting();
                newSettingsModel.setId(curSettingModel.getId());
                newSettingsModel.setUserId(curSettingModel.getUserId());
                newSettingsModel.setVideoLayout(curSettingModel.getVideoLayout());
                newSettingsModel.setInstrumentId(instrumentId);

                ResponseResultModel model = AccountService.saveUserSetting(newSettingsModel);
                // A status of "0" counts as success. On a null response or any other status,
                // nothing is updated and no message is shown.
                if (model != null && "0".equals(model.getStatus())) {
                    MainApplication.myAccount.getSetting().setInstrumentId(instrumentId);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SettingActivity.this, R.string.instrument_success, Toast.LENGTH_SHORT).show();
                            settingAccountAdapter.notifyDataSetChanged();

                        }
                    });

                    // Runs only on success, after the UI update has been posted.
                    ThreadPoolManager.getInstance().shutdownExecutor();
                }
            }
        });
    }

    @Override
    public void onChanged(int value) {
        // An int value from the adapter is treated as an instrument id.
        doSaveUserSetting(value);
    }

    @Override
    public void onWhiteBoardChanged(int value) {
        // A value of 1 turns the lite whiteboard on, and any other value turns it off. The device
        // list is then redrawn to show the new state.
        boolean liteWhiteBoard = value == 1;
        PreferenceHelper.applyBoolean("PRE_USE_LITE_WHITE_BOARD", liteWhiteBoard);
        Toast.makeText(SettingActivity.this, liteWhiteBoard ? "已开启轻量版白板" : "已关闭轻量版白板", Toast.LENGTH_SHORT).show();
        settingCheckDeviceAdaper.notifyDataSetChanged();
    }
}
