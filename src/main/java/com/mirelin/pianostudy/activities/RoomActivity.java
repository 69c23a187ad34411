/*
 * Runs the live classroom screen. Once camera and audio permissions are granted, it fetches room
 * details for the CourseModel passed in the intent, builds the media and whiteboard settings from
 * the returned Agora data, and hosts RoomLiveFragment with them. The network call runs on
 * ThreadPoolManager, and every UI change is posted back with runOnUiThread. If the server reports
 * that the device is already in the room, a confirm dialog lets the user retry with the force
 * flag. Other failures and kick-outs show a dialog that closes the screen. On destroy, if a course
 * was loaded, the screen tells the server it left the room, using a separate thread.
 */
package com.mirelin.pianostudy.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.mirelin.common.agora.RTCConfig;
import com.mirelin.common.models.AgoraModel;
import com.mirelin.common.models.CourseModel;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.status.EventStatus;
import com.mirelin.common.status.PageStatus;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.ResponseResultModel;
import com.mirelin.common.viewmodels.RoomModelView;
import com.mirelin.medialibrary.media.MediaConfig;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.components.dialog.AlertDialogConfrim;
import com.mirelin.pianostudy.fragments.RoomLiveFragment;
import com.mirelin.pianostudy.listeners.OnKickOutListener;
import com.mirelin.pianostudy.utils.EdgeToEdgeUtil;
import com.mirelin.pianostudy.utils.StatictisEventUtil;
import com.mirelin.pianostudy.utils.StatusBarUtil;
import com.mirelin.whiteboardlibrary.models.WhiteBoardModel;

public class RoomActivity extends AppCompatActivity implements ActivityResultCallback<Boolean>, OnKickOutListener {

    /**
     * Holds the last dialog shown by showDialog or showConfirmDialog. onDestroy dismisses it.
     */
    private Dialog dialog;
    private View mRoomLading;

    private RoomLiveFragment mFragment = null;
    /**
     * Written on the pool thread in initData and read in onDestroy to leave the room. It stays
     * null until initData has run once.
     */
    private CourseModel courseModel = null;
    private WhiteBoardModel whiteBoardModel;


    /**
     * Requests camera and audio together through SoulPermission. The room loads only when both
     * come back granted. A refusal just shows a toast and leaves the loading view in place.
     */
    private void requestPermission() {
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        if(allPermissions.length == 2) {
                            initData(false);
                        }
                    }
                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        Toast.makeText(RoomActivity.this, "请去设置开启APP权限", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room);
        EdgeToEdgeUtil.setupEdgeToEdge(this);
        // Keeps the screen on for the whole class. onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setTransparentForWindow(this);
        mRoomLading = findViewById(R.id.room_loading);
        // Everything else on this screen starts from the permission callback.
        requestPermission();
    }

    @Override
    protected void onDestroy() {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("RoomActivity", "dismiss dialog failed", e);
            }
            dialog = null;
        }

        // Copies the field into a final local so the background thread uses the course as it
        // stands at destroy time.
        final CourseModel finalCourseModel = courseModel;
        // Uses a plain Thread rather than the shared pool, which initData shuts down after each
        // task. The thread keeps running after the activity is gone. A status of "0" counts as
        // success, and failures and exceptions are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (finalCourseModel != null) {
                        ResponseResultModel resultModel = CourseService.leaveRoom(finalCourseModel.getId());
                        if (resultModel != null && resultModel.getStatus().equals("0")) {
                            Log.i("=======", "退出教室成功");
                        } else {
                            Log.e("=======", "退出教室失败: " + (resultModel != null ? resultModel.getMessage() : "未知错误"));
                        }
                    }
                } catch (Exception e) {
                    Log.e("RoomActivity", "退出房间时发生异常", e);
                }
            }
        }).start();
        super.onDestroy();
    }

    /**
     * isForceEnter is passed to getRoomDetail. The first load passes false, and the confirm
     * dialog's retry passes true. The course is read again from the extras on each call.
     */
    private void initData(final boolean isForceEnter) {
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    courseModel = (CourseModel) bundle.getSerializable("courseModel");
                }

                // A status of "0" means the room can be joined. Any other status, or a null
                // result, falls through to the dialog branch below.
                final RoomModelView roomModelView = CourseService.getRoomDetail(courseModel.getId(), isForceEnter);
                if (roomModelView != null && "0".equals(roomModelView.getStatus())) {
                    AgoraModel agoraModel = roomModelView.getData().getAgora();
                    final MediaConfig mediaConfig = new MediaConfig();
                    mediaConfig.channel = agoraModel.getChannel();
                    mediaConfig.rtcToken = agoraModel.getRtcToken();
                    mediaConfig.appId = agoraModel.getAppId();
                    mediaConfig.videoEnable = true;
                    mediaConfig.version = 1;
                    mediaConfig.debug = true;
                    mediaConfig.rtmToken = agoraModel.getRtmToken();
                    mediaConfig.userId = agoraModel.getUserId();
                    mediaConfig.wbConfig = agoraModel.getWbConfig();
                    whiteBoardModel = new WhiteBoardModel();
                    // The whiteboard token and uuid come from the same wbConfig given to
                    // mediaConfig, but the whiteboard app id comes from RTCConfig rather than from
                    // the Agora data.
                    whiteBoardModel.setRoomToken(agoraModel.getWbConfig().getToken());
                    whiteBoardModel.setRoomUUID(agoraModel.getWbConfig().getUuid());
                    whiteBoardModel.setAppId(RTCConfig.WB_APP_ID());
                    // Only the first music score goes to the whiteboard. For example, with three
                    // scores the first is used; with none, no score is set.
                    if (courseModel.getMusicScores() != null && courseModel.getMusicScores().length > 0) {
                        whiteBoardModel.setMusicScoreModel(courseModel.getMusicScores()[0]);
                    }
                    whiteBoardModel.setUserId(agoraModel.getUserId());
                    final CourseModel finalCourseModel = courseModel;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new GsonBuilder().create();
                            StatictisEventUtil.addEvent(RoomActivity.this, PageStatus.room, EventStatus.join_room, gson.toJson(agoraModel));
                            mFragment = new RoomLiveFragment();
                            mFragment.setOnKickOutListener(RoomActivity.this);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("whiteBoardModel", whiteBoardModel);
                            bundle.putSerializable("mediaModel", mediaConfig);
                            bundle.putSerializable("courseModel", finalCourseModel);
                            mFragment.setArguments(bundle);
                            // commitAllowingStateLoss lets the replace go through even if the
                            // activity's state was already saved, at the risk of the transaction
                            // being lost on restore.
                            getSupportFragmentManager().beginTransaction().replace(R.id.frame_live_container, mFragment).commitAllowingStateLoss();
                            // Shut down here on the UI thread, after the task has posted its last
                            // work.
                            ThreadPoolManager.getInstance().shutdownExecutor();
                            mRoomLading.setVisibility(View.GONE);
                        }
                    });
                    // Returning here skips the failure branch below.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result shows no dialog, so the loading view stays visible.
                        if(roomModelView != null) {
                            // 设备已在教室中时，询问是否强制进入
                            if(roomModelView.getCode() != null &&  TextUtils.equals(roomModelView.getCode(), "0x1010011056")) {
                                showConfirmDialog(getString(R.string.device_is_join), getString(R.string.cancel_schedule_title));
                            } else {
                                showDialog(roomModelView.getMessage(),getString(R.string.cancel_schedule_title));
                            }
                        }
                        ThreadPoolManager.getInstance().shutdownExecutor();
                    }
                });
            }
        });
    }


    /**
     * Shows a dialog whose onPositive dismisses it and finishes the activity. It shows nothing if
     * the activity is finishing or destroyed, because kickOut and the posted network results can
     * arrive late. Only the sure text gets a label, since the cancel text is set to null, and
     * onNegative does nothing.
     */
    private void showDialog(String message, String title) {
        if(!isDestroyed() && !isFinishing()) {
            AlertDialogConfrim.Builder builder = new AlertDialogConfrim.Builder();
            builder.setTitle(title).setDialogListener(new AlertDialogConfrim.OnDialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                    RoomActivity.this.finish();
                }

                @Override
                public void onNegative(DialogInterface dialog) {

                }
            }).setSureText(getString(R.string.dialog_btn_i_know)).setMessage(message);
            builder.setCancelText(null);
            dialog = builder.create(RoomActivity.this);
            Window win = dialog.getWindow();
            if (win != null) {
                win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
        }

    }

    /**
     * The sure text is set to the cancel string and the cancel text to the OK string. onPositive
     * finishes the screen, while onNegative dismisses the dialog and runs initData again with
     * force set. Returns null and shows nothing when the activity is finishing or destroyed.
     */
    private Dialog showConfirmDialog(String message, String title) {
        if(!isDestroyed() && !isFinishing()) {
            AlertDialogConfrim.Builder builder = new AlertDialogConfrim.Builder();
            builder.setTitle(title).setDialogListener(new AlertDialogConfrim.OnDialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                    RoomActivity.this.finish();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                    initData(true);
                }
            }).setSureText(getString(R.string.dialog_cancel_text)).setCancelText(getString(R.string.alert_btn_ok)).setMessage(message);
            dialog = builder.create(RoomActivity.this);
            Window win = dialog.getWindow();
            if (win != null) {
                win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
            return dialog;
        }
        return null;

    }
    @Override
    public void onActivityResult(Boolean result) {
        if (result) {
            initData(false);
        }
    }

    @Override
    public void kickOut() {
        showDialog(getString(R.string.kick_out_room), getString(R.string.cancel_schedule_title));
    }
}
