/*
 * Walks the user through a microphone check, driven by a single button that moves `currentStatus`
 * through STEP1 → STEP2 → RECORD → STEP3 → STEP4 and then closes the screen. Each tap first
 * changes the state, then `initData` redraws the texts, icon and button for the new state. STEP1
 * only advances when `checkPermission` finds both audio and storage permissions granted. Otherwise
 * a tips dialog requests them, a denial opens the app's settings page, and returning from it
 * re-runs the check. Recording goes through static `AudioRecorder` calls: it starts on entering
 * RECORD, stops and plays back on leaving it, and stops again in `onDestroy`.
 */
package com.mirelin.pianostudy.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cc.web.container.plugin.dialog.HyBirdDialogAlert;
import com.mirelin.common.record.AudioRecorder;
import com.mirelin.common.status.CheckDeviceStatus;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.components.dialog.AlertDialogConfrim;
import com.mirelin.pianostudy.utils.EdgeToEdgeUtil;
import com.mirelin.pianostudy.utils.StatusBarUtil;

public class CheckDevicesActivity extends AppCompatActivity {

    /**
     * Request code for the app-details settings screen, matched in `onActivityResult`; the
     * permission request uses a literal 200 too, but its reply comes back through
     * `onRequestPermissionsResult` instead.
     */
    private static final int OPEN_SETTING = 200;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvTips;
    private Button btnNext;
    /**
     * Starts at STEP1; only the next button and the tips dialog's positive callback change it.
     */
    private CheckDeviceStatus currentStatus = CheckDeviceStatus.STEP1;
    /**
     * Kept so a second tap on the contact link dismisses the previous alert before showing a new
     * one.
     */
    private HyBirdDialogAlert alert;
    private Dialog dialog;
    private TextView tvContact;
    private ImageView ivIcon;
    /**
     * Only `checkPermission` assigns this, and only on API 23 and above; it starts false.
     */
    private boolean isPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before `initView` looks up its views.
        setContentView(R.layout.activity_check_device);
        EdgeToEdgeUtil.setupEdgeToEdge(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.check_step_1_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StatusBarUtil.setTransparentForWindow(this);
        // Nothing is drawn for step 1 here: `initData` runs only after a tap, so the layout's own
        // texts stand for step 1.
        initView();
    }

    private void showContactDialog() {
        if(alert != null && alert.isShowing()){
            alert.dismiss();
        }
        alert = new HyBirdDialogAlert(this);
        alert.show();
    }

    private Dialog showTipsDialog(String tips, String title, final String[] permissions) {
        AlertDialogConfrim.Builder builder = new AlertDialogConfrim.Builder();
        // `onPositive` only closes the dialog and stays on STEP1, while `onNegative` asks for the
        // whole permission array with code 200, which `onRequestPermissionsResult` matches.
        builder.setTitle(title).setDialogListener(new AlertDialogConfrim.OnDialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                currentStatus = CheckDeviceStatus.STEP1;
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                ActivityCompat.requestPermissions(CheckDevicesActivity.this, permissions, 200);
                dialog.dismiss();
            }
        }).setMessage(tips);
        // The cancel button, which fires `onNegative` and so requests permissions, is labelled 确认;
        // the sure button, wired to `onPositive`, is labelled 取消.
        builder.setCancelText("确认");
        builder.setSureText("取消");
        dialog = builder.create(this);
        Window window = dialog.getWindow();
        // The transparent background lets the dialog layout's own shape show, stretched to full
        // width.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }

    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String[] permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            //checkSelfPermission表示检查有没有获得这个权限
            //PERMISSION_GRANTED表示已经获得,PERMISSION_DENIED表示没有获得
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(CheckDevicesActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    isPermission = false;
                    showTipsDialog("便于您和老师上课互动交流,使用麦克风进行录音并且写入磁盘进行回放，以便检测麦克风是否正常，请您确认授权，否则无法使用该功能", "授权提示", permissions);
                    return;
                }
            }
            isPermission = true;
        }
    }

    /**
     * 用户权限处理,
     * 如果全部获取,则提示继续操作.
     * 如果权限缺失,则跳转到应用设置页.
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 200) {
            // The first denied entry sends the user to the settings page and returns; the toast
            // shows only if every entry was granted, including when the arrays are empty.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, OPEN_SETTING);
                    return;
                }
            }
            Toast.makeText(this,"授权成功,请继续操作",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == OPEN_SETTING) {
            checkPermission();
        }
        // This runs for every result, whatever its codes, so coming back from settings re-checks
        // and may reopen the tips dialog. The state stays STEP1, so the user must tap again to
        // move on.
        checkPermission();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvSubTitle = findViewById(R.id.tv_sub_title);
        ivIcon = findViewById(R.id.icon_tips);
        tvTips = findViewById(R.id.tv_tips);
        btnNext = findViewById(R.id.btn_ok);
        tvContact = findViewById(R.id.tv_contact);
        tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `checkPermission` sets `isPermission` before it returns. If the dialog had to be
                // shown, the flag is false and the step stays STEP1, even if access is granted
                // later.
                if (currentStatus == CheckDeviceStatus.STEP1) {
                    checkPermission();
                    if(isPermission){
                        currentStatus = CheckDeviceStatus.STEP2;
                    }
                } else if (currentStatus == CheckDeviceStatus.STEP2) {
                    currentStatus = CheckDeviceStatus.RECORD;
                    // Recording starts on entering RECORD; the next tap stops it and plays it back
                    // so the user can hear the microphone.
                    AudioRecorder.startRecord(CheckDevicesActivity.this);
                } else if(currentStatus == CheckDeviceStatus.RECORD){
                    currentStatus = CheckDeviceStatus.STEP3;
                    AudioRecorder.stopRecord();
                    AudioRecorder.play();
                }else if (currentStatus == CheckDeviceStatus.STEP3) {
                    currentStatus = CheckDeviceStatus.STEP4;
                } else {
                    // STEP4 falls through to here, so the fifth successful tap closes the screen.
                    finish();
                }
                // Runs after every transition, including the finishing one; for STEP1 it changes
                // nothing.
                initData();
            }
        });
    }

    private void initData() {
        // STEP2 and RECORD share the title and tips; only the subtitle and button differ.
        if (currentStatus == CheckDeviceStatus.STEP2 || currentStatus== CheckDeviceStatus.RECORD) {
            tvTitle.setText(R.string.check_step_2_title);
            tvTips.setText(R.string.check_step_2_tips);
            ivIcon.setVisibility(View.GONE);
            if(currentStatus == CheckDeviceStatus.RECORD){
                tvSubTitle.setText(R.string.check_step_2_record_title);
                btnNext.setText(R.string.check_step_record_btn);
                // This red background stays on the button until STEP3 replaces it.
                btnNext.setBackground(getResources().getDrawable(R.drawable.btn_circle_red_selecter));
            }else{
                tvSubTitle.setText(R.string.check_step_2_sub_title);
                btnNext.setText(R.string.check_step_2_btn);
            }

        } else if (currentStatus == CheckDeviceStatus.STEP3) {
            tvTitle.setText(R.string.check_step_3_title);
            tvSubTitle.setText(R.string.check_step_3_sub_title);
            tvTips.setText("");
            btnNext.setBackground(getResources().getDrawable(R.drawable.btn_circle_reverse_selecter));
            btnNext.setText(R.string.check_step_3_btn);
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(R.mipmap.wave);
            tvContact.setVisibility(View.VISIBLE);
            // `setFlags` replaces every paint flag with underline, so anti-aliasing has to be
            // switched back on after it.
            tvContact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvContact.getPaint().setAntiAlias(true);
            tvContact.setText(R.string.check_step_3_tips);
        } else if (currentStatus == CheckDeviceStatus.STEP4) {
            // STEP4 keeps the button background set in STEP3 and only swaps the texts and icon.
            tvContact.setVisibility(View.GONE);
            tvTitle.setText(R.string.check_step_4_title);
            tvSubTitle.setText(R.string.check_step_4_title);
            tvTips.setText(R.string.check_step_4_tips);
            btnNext.setText(R.string.check_step_4_btn);
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(R.mipmap.mic);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for any item, so every menu selection counts as handled here, not only the
        // home arrow.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioRecorder.stopRecord();//离开页面时停止录音，释放麦克风
    }
}
