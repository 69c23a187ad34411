/*
 * Shows a camera preview screen before class. It checks the camera and microphone permissions,
 * starts a local Agora preview through the RtcService singleton, and, when the screen is opened
 * with extras, offers a button that passes the CourseModel on to RoomActivity. If both permissions
 * are already granted, onCreate starts the preview at once. Otherwise the tips dialog or the
 * course button requests them, and onRequestPermissionsResult either starts the preview or opens
 * the app's system settings page. isPreviewStarted links initPreview to onDestroy, which stops and
 * releases the RTC service only when this screen still owns the preview.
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
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirelin.common.agora.RtcService;
import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.CourseModel;
import com.mirelin.common.status.EventStatus;
import com.mirelin.common.status.PageStatus;
import com.mirelin.medialibrary.media.MediaConfig;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.components.dialog.AlertDialogConfrim;
import com.mirelin.pianostudy.utils.ContainerUtil;
import com.mirelin.pianostudy.utils.EdgeToEdgeUtil;
import com.mirelin.pianostudy.utils.StatictisEventUtil;
import com.mirelin.pianostudy.utils.StatusBarUtil;

import io.agora.rtc2.video.VideoEncoderConfiguration;

public class PrepareActivity extends AppCompatActivity implements
        ActivityResultCallback<Boolean> {

    /**
     * Request code used by the course button's permission checks. onRequestPermissionsResult never
     * looks at the request code, so it treats this code and the tips dialog's code 200 the same
     * way.
     */
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * The course button checks indices 0 and 1 directly, so this array must keep at least these
     * two entries.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA //开始录制音频权限与相机权限
    };

    private FrameLayout localVideoViewLayout = null;
    private ActivityResultLauncher<String> resultLauncher;


    private TextView btnViewHelp;
    private Button btnCourse;

    /**
     * Set by checkPermission. onCreate starts the preview right away only when this is true.
     */
    private boolean isPermission = false;

    /**
     * Cleared just before handing off to RoomActivity, so onDestroy then leaves the RTC service
     * untouched.
     */
    private boolean isPreviewStarted = false;//预览是否已打开标识

    /**
     * Holds the last tips dialog shown. onDestroy dismisses it if it is still showing.
     */
    private Dialog dialog;


    /**
     * Checks only the one permission it is given, but when that permission is missing it requests
     * the whole REQUESTED_PERMISSIONS set and returns false. The grant result arrives later in
     * onRequestPermissionsResult, not here. Because the course button joins two calls with &&, a
     * missing audio permission stops the check before the camera permission is looked at.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }

        return true;
    }

    /**
     * Stops at the first permission that is not granted, clears isPermission and shows the tips
     * dialog. isPermission becomes true only when every entry is granted.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {       // 检查一下是否有接下来需要用到的权限
            for (String permission : REQUESTED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    isPermission = false;
                    showTipsDialog("便于您和老师上课互动交流,以及曲谱上传展示，请您确认授权，否则无法使用该功能", "摄像头、储存授权提示", REQUESTED_PERMISSIONS);
                    return;
                }
            }
            isPermission = true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the isPermission check at the end of onCreate, which decides whether the
        // preview starts immediately.
        checkPermission();

        setContentView(R.layout.activity_prepare);
        EdgeToEdgeUtil.setupEdgeToEdge(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        this.setTitle(R.string.prepare_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        StatusBarUtil.setTransparentForWindow(this);
        localVideoViewLayout = findViewById(R.id.local_video_layout);
        // Extras exist only when a course was passed in. Without them, the course button is never
        // made visible or given a click handler here.
        Bundle bundle = getIntent().getExtras();

        btnViewHelp = findViewById(R.id.tv_check_help);
        btnViewHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerUtil.open(PrepareActivity.this, WebUrls.getHelpUrl());
            }
        });
        if (bundle != null) {
            btnCourse = findViewById(R.id.btn_course);
            btnCourse.setVisibility(View.VISIBLE);
            btnCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both permissions must already be granted. If either is missing, a request is
                    // fired and the click does nothing more, so the user has to tap again after
                    // granting.
                    if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)) {
                        Bundle bundle = getIntent().getExtras();
                        Intent joinRoomIntent = new Intent(PrepareActivity.this, RoomActivity.class);
                        // The same CourseModel is logged as JSON with the camera_ready event and
                        // passed to RoomActivity under the same key.
                        CourseModel courseModel = (CourseModel) bundle.getSerializable("courseModel");
                        Gson gson = new GsonBuilder().create();
                        StatictisEventUtil.addEvent(PrepareActivity.this, PageStatus.course, EventStatus.camera_ready, gson.toJson(courseModel));
                        joinRoomIntent.putExtra("courseModel", courseModel);
                        startActivity(joinRoomIntent);
                        // Clearing the flag before finish makes onDestroy skip stopPreview and
                        // releaseService, so the RTC service is left as it is for the next screen.
                        isPreviewStarted = false;
                        finish();//当前页面已经不需要了
                    }

                }
            });

        }

        if (isPermission) {
            initPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;//请求被中断，没有结果
        }
        // Any single result that is not granted marks the whole request as denied. For example,
        // [GRANTED, DENIED] gives true, which opens the settings page instead of starting the
        // preview.
        boolean denied = false;
        for (int result : grantResults) {
            denied |= result != PackageManager.PERMISSION_GRANTED;
        }
        if (denied) {
            //没有权限的处理
            Intent intent = new Intent();
            //接下来的三步用来进行应用详情
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens this app's system details page, where the user can grant the permissions by
            // hand.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else {
            initPreview();
        }
    }


    /**
     * Builds a full-width dialog with a transparent background. The confirm label is set as the
     * cancel text and the cancel label as the sure text. onNegative requests the permissions with
     * request code 200, while onPositive only dismisses. The dialog is kept in the dialog field so
     * onDestroy can close it.
     */
    private Dialog showTipsDialog(String message, String title, final String[] permission) {
        AlertDialogConfrim.Builder builder = new AlertDialogConfrim.Builder();
        builder.setTitle(title).setDialogListener(new AlertDialogConfrim.OnDialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                ActivityCompat.requestPermissions(PrepareActivity.this, permission, 200);
                dialog.dismiss();
            }
        }).setMessage(message);
        builder.setCancelText("确认");
        builder.setSureText("取消");
        dialog = builder.create(this);
        Window win = dialog.getWindow();
        if (win != null) {
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }


    /**
     * Runs in this order: initialise the engine with the config, put it into preview mode with
     * automatic mirroring, create a SurfaceView, add it to the layout, bind it to user id 0, then
     * call startPreview. The flag is set last, so onDestroy releases the service only after all of
     * these steps have run.
     */
    private void initPreview(){
        MediaConfig config = new MediaConfig();
        config.userId = 0;
        config.debug = true;
        config.appId = "YOUR_AGORA_APP_ID";

        RtcService.getInstance().initializeAgoraEngine(config, this);
        //启动预览模式
        RtcService.getInstance().prepare(VideoEncoderConfiguration.MIRROR_MODE_TYPE.MIRROR_MODE_AUTO);
        SurfaceView localViewSurface = (SurfaceView)RtcService.getInstance().renderVideoView(this);
        localVideoViewLayout.addView(localViewSurface);
        RtcService.getInstance().showVideo(localViewSurface, config.userId, 2);

        RtcService.getInstance().startPreview();
        isPreviewStarted = true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's home item is handled, and it finishes the screen. True is returned
        // for every item.
        switch (item.getItemId()){
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(Boolean result) {
        // A true result starts the preview, the same as a granted permission request.
        if(result) {
            initPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, int deviceId) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, deviceId);

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("c.h.medialibrary.Agora", "-----------prepare destroy");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Stops and releases only when this screen started the preview and did not hand it off.
        // Any exception is logged so that destruction still completes.
        if (isPreviewStarted) {
            try {
                RtcService.getInstance().stopPreview();
                RtcService.getInstance().releaseService();
            } catch (Exception e) {
                Log.e("PrepareActivity", "释放RTC资源时发生异常", e);
            }
        }
    }
}
