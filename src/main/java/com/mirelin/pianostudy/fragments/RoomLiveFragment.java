/*
 * Runs the live lesson room screen for a student. It inflates one of two layouts chosen by the
 * course's videoLayout value, then starts the RTC video engine and the RTM messaging engine on a
 * worker thread. After RTM login it reads online users, the other user's attributes and the
 * channel attributes to choose between the original white-board SDK and the lite white-board view,
 * and which music score and page to show. Incoming RTM messages toggle the pen, ring a bell, add
 * stars, resize videos, kick the user out or change the score, while three ScheduleTimeTask timers
 * drive the class header before, during and after class. Teardown, manual reconnect and background
 * resume all release the white board, RTC and RTM; reconnect and resume then refresh tokens from
 * the server and run the engine setup again, with shared volatile flags coordinating the main
 * thread and worker threads.
 */
package com.mirelin.pianostudy.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.cc.web.container.plugin.dialog.HyBirdDialogAlert;
import com.cc.web.container.plugin.dialog.RoomStatisticsDialog;
import com.google.gson.Gson;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.domain.RoomMember;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.Scene;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.mirelin.common.agora.RtcService;
import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.AgoraModel;
import com.mirelin.common.models.CourseModel;
import com.mirelin.common.models.MusicScoreModel;
import com.mirelin.common.models.RTMessageModel;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.status.CourseStatus;
import com.mirelin.common.status.EventStatus;
import com.mirelin.common.status.PageStatus;
import com.mirelin.common.status.TeacherStatus;
import com.mirelin.common.utils.DensityUtils;
import com.mirelin.common.utils.ScheduleTimeTask;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.RoomModelView;
import com.mirelin.common.viewmodels.SimpleCourseModelView;
import com.mirelin.medialibrary.media.MediaConfig;
import com.mirelin.medialibrary.media.MediaEventListener;
import com.mirelin.medialibrary.media.StreamState;
import com.mirelin.medialibrary.models.RTCStatus;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.components.CameraRect;
import com.mirelin.pianostudy.components.EmptyMusicScore;
import com.mirelin.pianostudy.components.dargView.DraggableLayout;
import com.mirelin.pianostudy.components.dargView.OnDragViewClickListener;
import com.mirelin.pianostudy.components.dialog.AlertDialogConfrim;
import com.mirelin.pianostudy.listeners.OnKickOutListener;
import com.mirelin.pianostudy.utils.AnimUtil;
import com.mirelin.pianostudy.utils.ContainerUtil;
import com.mirelin.pianostudy.utils.StatictisEventUtil;
import com.mirelin.pianostudy.utils.ToolUtils;
import com.mirelin.rtmlibrary.MessageType;
import com.mirelin.rtmlibrary.OnRTMEventListener;
import com.mirelin.rtmlibrary.RTMSDK;
import com.mirelin.whiteboardlibrary.OnWhiteBoardListener;
import com.mirelin.whiteboardlibrary.WhiteBoardSDK;
import com.mirelin.whiteboardlibrary.WhiteBoardService;
import com.mirelin.whiteboardlibrary.WhiteBoardView;
import com.mirelin.whiteboardlibrary.lite.model.DrawingTool;
import com.mirelin.whiteboardlibrary.lite.service.DrawingSyncManager;
import com.mirelin.whiteboardlibrary.lite.service.LiteWhiteBoardService;
import com.mirelin.whiteboardlibrary.lite.view.LiteWhiteBoardView;
import com.mirelin.whiteboardlibrary.models.WhiteBoardModel;

import io.agora.rtc2.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.GetOnlineUsersResult;
import io.agora.rtm.Metadata;
import io.agora.rtm.MetadataItem;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmConstants;
import io.agora.rtm.UserState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives RTC media callbacks through MediaEventListener, original white-board callbacks through
 * OnWhiteBoardListener and RTM login and message callbacks through OnRTMEventListener. Callbacks
 * that touch views hop onto the UI thread through runOnUiThread or a main-looper Handler before
 * doing so.
 */
public class RoomLiveFragment extends BaseFragment implements MediaEventListener, OnWhiteBoardListener, OnRTMEventListener {
    
    // 获取频道成员的重试配置
    private static final long GET_MEMBERS_RETRY_DELAY_MS = 500L;
    /**
     * With attempt starting at 0 and a retry allowed while attempt is below 3, getMembers runs at
     * most four times, with three 500 ms waits in between, so about 1.5 s of added delay in the
     * worst case.
     */
    private static final int GET_MEMBERS_MAX_RETRY = 3;

    /**
     * Set in onAttach and cleared in onDetach. Worker threads and SDK callbacks call
     * mActivity.runOnUiThread, so they rely on the fragment still being attached when they finish.
     */
    private Activity mActivity = null;

    //视频连接配置
    private MediaConfig mediaConfig;

    /**
     * Set only by the delayed render runnable in initVideoEngine. It stays null for roughly the
     * first second, which is why doEagleStudentZoomClick checks it before use.
     */
    private SurfaceView mLocalSurfaceView;
    private SurfaceView mRemoteSurfaceView;

    //对焦
    private CameraRect focusView;

    // 白板布局
    private RelativeLayout whiteBoardLayout;

    // 白板服务
    private WhiteBoardModel mWhiteBoardModel;
    private WhiteBoardView whiteBoardView;
    private LiteWhiteBoardView liteWhiteBoardView;

    // 课程数据
    private CourseModel mCourseModel;

    // 老师的离线状态
    private TeacherStatus currentTeacherStatus;

    private RoundedImageView ivTeacherAvatar;
    private RoundedImageView ivStudentAvatar;
    private RoundedImageView btnMenu;

    private TextView tvCountDown;
    private ProgressBar loadingBar;
    private EmptyMusicScore emptyMusicScore;
    private TextView tvLiteBoardFlag;  // 轻量级白板标识

    private LinearLayout mToollist;
    private ImageButton arrowBtn;
    private Button btnUpload;
    private Button btnUploadMusicEmpty;
    private Button btnPencil;
    /**
     * isCloseStatus becomes true only when the close animation ends, and it decides which way the
     * arrow button toggles the tool list.
     */
    private Boolean isCloseStatus = false;
    private Boolean isPencilOn = false;
    /**
     * True after the student video is expanded to full width in the non-1 layout.
     * doEagleTeacherShrinkClick reads it to push the small teacher tile below the expanded student
     * strip.
     */
    private Boolean isFullScreen = false;

    private FrameLayout flTeacherOfflineView;
    private FrameLayout flStudentOfflineView;

    private RelativeLayout tipsLayout;

    // 房间状态
    private TextView tvRoomStatus;
    private ImageView ivRoomIcon;

    // 星星数量
    private TextView tvStarCount;
    private ImageView ivStar;

    // 课前（计时器未初始化时）也会收到老师的消息，需提前创建
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * dingHandler only schedules the 5 second auto-dismiss of the ring dialog. initTimerTask
     * replaces both handlers and creates focusHandler.
     */
    private Handler dingHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until initTimerTask runs. Until then onCameraFocusAreaChanged schedules nothing, so the
     * focus frame is not auto-hidden.
     */
    private Handler focusHandler;

    // 第一次进入房间需要显示弹窗
    private Boolean isFirstJoin = true;

    // 不能进入房间等待弹窗
    private Dialog dialog = null;

    private HyBirdDialogAlert alert;

    // 是否重连中，避免重复响应
    private boolean isReconnect = false;

    // 计时器
    private ScheduleTimeTask scheduleTimeTask = null;

    // 每秒检测课程是否开始
    private ScheduleTimeTask checkStatusTask = null;

    // 课后倒计时
    private ScheduleTimeTask exitRoomTask = null;

    // 铃铛铃声
    private MediaPlayer mMediaPlayer;
    /**
     * Created the first time the menu's network item is chosen. onRtcStatus pushes statistics into
     * it only while it is showing.
     */
    private RoomStatisticsDialog roomStatisticsDialog;

    // 铃铛弹窗
    private Dialog ringDialog;

    /**
     * The fragment arguments. initCourseModel writes newer course data back into them so a
     * recreated view reads the latest course.
     */
    private Bundle bundle;

    private RelativeLayout studentVideoContainer;
    private RelativeLayout teacherVideoContainer;
    private RelativeLayout mRootContainer;

    private Button btnStudentVideoShrink;
    private Button btnTeacherVideoShrink;
    private Button btnTeacherVideoImage;

    /**
     * At most one video is zoomed at a time: each zoom path first shrinks the other video and
     * clears its flag.
     */
    private boolean isTeacherZoom = false;
    private boolean isStudentZoom = false;
    /**
     * The mirror choice for the teacher video. It flips on every tap, even before a teacher uid is
     * known.
     */
    private boolean isImage = false;

    //拖拽外部视图
    private DraggableLayout localVideoViewLayout;
    private FrameLayout remoteVideoViewLayout;
    /**
     * Stays -1 until onUserJoined or onRejoinChannelSuccess reports a remote uid. The mirror
     * button does nothing while it is negative.
     */
    private int teacherId = -1;

    //rtmsdk
    private RTMSDK rtmsdk;

    /**
     * The teacher's pen permission, true by default. EnablePen messages set it, and while it is
     * false the pencil button only shows a toast.
     */
    private boolean isPenOn = true;

    // 是否触发了登出操作，避免重复登出
    private volatile boolean isExecLogout = false;

    // 是否在后台
    private volatile boolean isInBackground = false;

    // 是否正在从后台恢复中
    private volatile boolean isResumingFromBackground = false;

    // 是否在后台时被回收了资源
    private volatile boolean isResourcesReleasedInBackground = false;

    // 是否使用轻量级白板
    private boolean useLiteWhiteBoard = false;

    // 对端是否支持轻量级白板
    private volatile boolean supportLite = false;

    // 当前页码
    private int pageIndex = 0;

    /**
     * Used for the delayed local-video render and for both RTM retry loops. onDestroy clears it,
     * which cancels pending retries.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public RoomLiveFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Without arguments no view is built and null is returned. A course set earlier through
     * initCourseModel wins over the one in the bundle. initView, initData and initEvents run on
     * every call, including when mRootView is reused, so each call re-binds views and starts the
     * engine-setup thread again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logInfo("[onCreateView] 开始创建视图");
        
        bundle = this.getArguments();
        if (bundle == null) {
            logErr("[onCreateView] getArguments() is null, 无法创建视图");
            return null;
        }
        
        if (mCourseModel == null) {
            mCourseModel = (CourseModel) bundle.getSerializable("courseModel");
            logInfo("[onCreateView] 从bundle恢复mCourseModel, courseId=" + (mCourseModel != null ? mCourseModel.getId() : "null"));
        }
        
        if (mRootView == null) {
            logInfo("[onCreateView] 初始化布局, videoLayout=" + mCourseModel.getVideoLayout());
            // videoLayout 1 picks the "normal" layout. Every other value picks the other layout,
            // and the same test decides between the Normal and Eagle zoom and shrink methods
            // everywhere else.
            if(mCourseModel.getVideoLayout() == 1){
                mRootView = inflater.inflate(R.layout.fragment_liveroom_normal, container, false);
            }else{
                mRootView = inflater.inflate(R.layout.fragment_liveroom, container, false);
            }
        } else {
            logInfo("[onCreateView] mRootView已存在，复用已有视图");
        }
        
        initView();
        initData();
        initEvents();
        
        logInfo("[onCreateView] 视图创建完成");
        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After rotation the display metrics change, so a zoomed teacher tile in the non-1 layout
        // is sized again from the new width and height.
        if(mCourseModel.getVideoLayout() != 1 && isTeacherZoom){
            doEagleTeacherZoomClick();
        }
    }

    /**
     * 初始化白板引擎并加入房间
     * @param model 白板数据（包含musicScoreModel）
     */
    private void initWhiteBoardEngine(WhiteBoardModel model) {
        // Does nothing when the singleton has no SDK. Otherwise it releases any previous session
        // before initialising with the current view and model, so calling it again re-joins the
        // room instead of stacking sessions.
        logInfo("[initWhiteBoardEngine] 初始化白板引擎");
        WhiteBoardService whiteBoardService = WhiteBoardService.getInstance();
        WhiteBoardSDK whiteBoardSDK = whiteBoardService.getSdk();

        if (whiteBoardSDK != null) {
            whiteBoardSDK.release();
            // Turns off universal file-URL access on the board's web view before the SDK loads
            // content into it.
            whiteBoardView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            whiteBoardSDK.initWhiteBorad(whiteBoardView, mActivity, model);
            whiteBoardSDK.setOnWhiteBoardListener(this);
            
            // 加入房间
            whiteBoardSDK.joinRoom(model);
        }
    }

    /**
     * 切换到轻量级白板
     */
    private void switchToLiteWhiteBoard() {
        logInfo("[switchToLiteWhiteBoard] 切换到轻量级白板");
        // The statistics event is recorded on every call, including calls that return early below.
        StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.switch_whiteboard, "{\"version\":\"lite\"}");
        
        // 检查是否已经初始化且场景已加载，避免重复切换
        if (useLiteWhiteBoard && liteWhiteBoardView.getVisibility() == View.VISIBLE 
            && LiteWhiteBoardService.getInstance().getScenes() != null 
            && !LiteWhiteBoardService.getInstance().getScenes().isEmpty()) {
            
            // 有曲谱数据时补充加载曲谱
            if (mWhiteBoardModel != null && mWhiteBoardModel.getMusicScoreModel() != null) {
                // Reached only when the lite board is already active and visible with scenes
                // loaded. The score is loaded again at pageIndex whenever the model has one,
                // without checking which score is already shown.
                logInfo("[switchToLiteWhiteBoard] 场景已加载但曲谱未加载，补充加载曲谱");
                MusicScoreModel musicScoreModel = mWhiteBoardModel.getMusicScoreModel();
                String currentUserId = String.valueOf(mWhiteBoardModel.getUserId());
                LiteWhiteBoardService.getInstance().loadScenesAndSwitchToPage(musicScoreModel, currentUserId, false, pageIndex);
                emptyMusicScore.setVisibility(View.GONE);
            } else {
                logInfo("[switchToLiteWhiteBoard] 轻量级白板已初始化，跳过重复切换");
            }
            loadingBar.setVisibility(View.GONE);
            return;
        }
        
        // The flag is set before the original SDK is released, so later teardown paths release the
        // lite service instead.
        useLiteWhiteBoard = true;
        tvLiteBoardFlag.setVisibility(View.VISIBLE);
        
        // 释放原版SDK
        logInfo("[switchToLiteWhiteBoard] 释放原版白板SDK");
        try {
            // Any exception from the release, including a null SDK, is logged and ignored so that
            // the switch still completes.
            WhiteBoardService.getInstance().getSdk().release();
        } catch (Exception e) {
            logErr("[switchToLiteWhiteBoard] 释放原版白板SDK异常（可能已释放）: " + e.getMessage());
        }
        whiteBoardView.setVisibility(View.GONE);
        
        // 显示并初始化轻量级白板
        liteWhiteBoardView.setVisibility(View.VISIBLE);
        LiteWhiteBoardService.getInstance().init(mActivity, liteWhiteBoardView);

        // The lite board has no join callback, so the loading bar is hidden here rather than in
        // OnJoinedWhiteBoard.
        loadingBar.setVisibility(View.GONE);
        
        // 如果有曲谱，加载曲谱并跳转到指定页
        if (mWhiteBoardModel != null && mWhiteBoardModel.getMusicScoreModel() != null) {
            MusicScoreModel musicScoreModel = mWhiteBoardModel.getMusicScoreModel();
            String currentUserId = String.valueOf(mWhiteBoardModel.getUserId());
            // Loads the score and opens the page stored in pageIndex, which was taken from the
            // channel attributes.
            LiteWhiteBoardService.getInstance().loadScenesAndSwitchToPage(musicScoreModel, currentUserId, false, pageIndex);
            emptyMusicScore.setVisibility(View.GONE);
        } else {
            emptyMusicScore.setVisibility(View.VISIBLE);
        }
        
        // 重置画笔状态（轻量级版本默认不开启画笔）
        if (isPencilOn) {
            isPencilOn = false;
            Drawable drawableOn = mActivity.getResources().getDrawable(R.mipmap.icon_tool_pencil);
            drawableOn.setBounds(0, 0, drawableOn.getMinimumWidth(), drawableOn.getMinimumHeight());
            btnPencil.setCompoundDrawables(drawableOn, null, null, null);
            btnPencil.setBackground(mActivity.getResources().getDrawable(R.drawable.circle_tool_bg_light));
        }
    }

    /**
     * 切换回原版白板
     */
    private void switchToOriginalWhiteBoard() {
        logInfo("[switchToOriginalWhiteBoard] 切换回原版白板");
        StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.switch_whiteboard, "{\"version\":\"original\"}");
        // The lite service is hidden but not reset here. initWhiteBoardEngine releases and
        // re-joins the original SDK, so each switch starts a fresh room session.
        useLiteWhiteBoard = false;
        tvLiteBoardFlag.setVisibility(View.GONE);
        
        liteWhiteBoardView.setVisibility(View.GONE);
        whiteBoardView.setVisibility(View.VISIBLE);
        initWhiteBoardEngine(mWhiteBoardModel);
        
        // 检查是否有曲谱，更新空提示显示
        if (mWhiteBoardModel != null && mWhiteBoardModel.getMusicScoreModel() != null) {
            emptyMusicScore.setVisibility(View.GONE);
        } else {
            emptyMusicScore.setVisibility(View.VISIBLE);
        }
        
        // 重置画笔状态
        if (isPencilOn) {
            isPencilOn = false;
            Drawable drawableOn = mActivity.getResources().getDrawable(R.mipmap.icon_tool_pencil);
            drawableOn.setBounds(0, 0, drawableOn.getMinimumWidth(), drawableOn.getMinimumHeight());
            btnPencil.setCompoundDrawables(drawableOn, null, null, null);
            btnPencil.setBackground(mActivity.getResources().getDrawable(R.drawable.circle_tool_bg_light));
        }
    }

    private void initRTMEngine(MediaConfig mediaConfig){
        // The listener is set before init and login so that loginResult, loginOut and
        // receiveMessage reach this fragment. login returns at once, and the outcome arrives
        // through loginResult.
        logInfo("[initRTMEngine] 初始化RTM引擎");
        logInfo("[initRTMEngine] userId=" + mediaConfig.userId + ", channel=" + mediaConfig.channel + ", rtmTokenLength=" + (mediaConfig.rtmToken == null ? 0 : mediaConfig.rtmToken.length()));
        
        rtmsdk = RTMSDK.getInstance();
        rtmsdk.setOnRTMEventListener(this);
        // 初始化RTM
        rtmsdk.init(mActivity, mediaConfig.appId, String.valueOf(mediaConfig.userId));
        // 登录RTM并指定频道，结果通过loginResult回调
        rtmsdk.login(mediaConfig.rtmToken, mediaConfig.channel);
        
        logInfo("[initRTMEngine] RTM引擎初始化完成，已调用login");
    }

    /**
     * Runs the room-detail request on the caller's thread and returns its result directly, so it
     * is only called from worker threads. It returns false for a null course, a null response, a
     * status other than "0", or missing data or RTC details. On success it overwrites every
     * mediaConfig field in place and copies the board token, UUID and user id into
     * mWhiteBoardModel.
     */
    private boolean refreshRoomSessionConfig() {
        if (mCourseModel == null) {
            logInfo("[refreshRoomSessionConfig] courseModel is null");
            return false;
        }

        RoomModelView roomModelView = CourseService.getRoomDetail(mCourseModel.getId(), false);
        if (roomModelView == null || !"0".equals(roomModelView.getStatus()) || roomModelView.getData() == null || roomModelView.getData().getAgora() == null) {
            logInfo("[refreshRoomSessionConfig] getRoomDetail failed");
            return false;
        }

        AgoraModel agora = roomModelView.getData().getAgora();
        mediaConfig.channel = agora.getChannel();
        mediaConfig.rtcToken = agora.getRtcToken();
        mediaConfig.appId = agora.getAppId();
        mediaConfig.rtmToken = agora.getRtmToken();
        mediaConfig.userId = agora.getUserId();
        mediaConfig.role = agora.getRole();
        mediaConfig.wbConfig = agora.getWbConfig();

        if (mWhiteBoardModel != null && agora.getWbConfig() != null) {
            mWhiteBoardModel.setRoomToken(agora.getWbConfig().getToken());
            mWhiteBoardModel.setRoomUUID(agora.getWbConfig().getUuid());
            mWhiteBoardModel.setUserId(agora.getUserId());
        }
        logInfo("[refreshRoomSessionConfig] userId=" + agora.getUserId() + ", channel=" + agora.getChannel() + ", rtmTokenLength=" + (agora.getRtmToken() == null ? 0 : agora.getRtmToken().length()));
        return true;
    }


    /**
     * 初始化视屏引擎
     */
    private void initVideoEngine(MediaConfig mediaConfig){
        // Runs on a worker thread. The media listener is registered before the engine is
        // initialised so early callbacks reach this fragment. Rendering the local video is posted
        // to the main thread one second later, while joinChannel is called right away, so the join
        // starts before the local preview exists.
        logInfo("[initVideoEngine] 初始化语音引擎");
        logInfo("[initVideoEngine] userId=" + mediaConfig.userId + ", channel=" + mediaConfig.channel + ", rtcTokenLength=" + (mediaConfig.rtcToken == null ? 0 : mediaConfig.rtcToken.length()));
        
        // 注册事件回调
        RtcService.getInstance().registerMediaEvent(this);
        //初始化RTCService
        RtcService.getInstance().initializeAgoraEngine(mediaConfig,mActivity);
        //prepare
        RtcService.getInstance().prepare(VideoEncoderConfiguration.MIRROR_MODE_TYPE.MIRROR_MODE_AUTO);
        
        logInfo("[initVideoEngine] RTC引擎初始化完成，准备joinChannel");
        
        //绘制video效果
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during that second, and then no view is
                // built.
                if(isAdded() && getActivity() != null) {
                    View v = RtcService.getInstance().renderVideoView(mActivity);
                    if(v != null) {
                        mLocalSurfaceView = (SurfaceView) v;
                        mLocalSurfaceView.setZOrderMediaOverlay(false);
                        // On a reconnect or resume the layout still holds the old surface, so it
                        // is removed before the new one is added.
                        if (localVideoViewLayout.getChildCount() > 0) {
                            localVideoViewLayout.removeAllViews();
                        }
                        //添加view
                        localVideoViewLayout.addView(mLocalSurfaceView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        //展示Video效果
                        RtcService.getInstance().showVideo(mLocalSurfaceView, RoomLiveFragment.this.mediaConfig.userId, mCourseModel.getVideoLayout());
                        logInfo("[initVideoEngine] 本地视频渲染完成");
                    }
                }
            }
        }, 1000);
        //进入频道
        int result = RtcService.getInstance().joinChannel(mediaConfig);
        logInfo("[initVideoEngine] joinChannel调用完成，result=" + result);
    }

    private void initEvents() {

        // In the non-1 layout, shrinking the student video also shrinks the teacher video and
        // clears its zoom flag, returning both tiles to their small positions.
        btnStudentVideoShrink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(focusView != null) {
                    focusView.invisible();
                }
                if(localVideoViewLayout != null) {
                    localVideoViewLayout.setAllowDrag(false);
                }
                if(mCourseModel.getVideoLayout() == 1){
                    doNormalShrinkClick(studentVideoContainer, btnStudentVideoShrink, false);
                }else{
                    doEagleStudentShrinkClick();
                    doEagleTeacherShrinkClick();
                    isTeacherZoom = false;
                }
                isStudentZoom = false;
            }
        });

        // Only the teacher tile is shrunk here; the student tile keeps its current size.
        btnTeacherVideoShrink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCourseModel.getVideoLayout() == 1){
                    doNormalShrinkClick(teacherVideoContainer, btnTeacherVideoShrink, true);
                }else{
                    doEagleTeacherShrinkClick();
                }
                isTeacherZoom = false;
            }
        });

        btnTeacherVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips before the uid check. A tap before the teacher joins therefore
                // changes the mode that the next tap will apply: true maps to MIRROR_MODE_DISABLED
                // and false to MIRROR_MODE_ENABLED.
                isImage = !isImage;
                if(teacherId < 0){
                    return;
                }
                RtcService.getInstance().setRemoteRenderMode(teacherId, isImage ? VideoEncoderConfiguration.MIRROR_MODE_TYPE.MIRROR_MODE_DISABLED : VideoEncoderConfiguration.MIRROR_MODE_TYPE.MIRROR_MODE_ENABLED);
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                buildMenu(btnMenu);
            }
        });

        btnUploadMusicEmpty.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Opens the music library page for this course with request code 1000; the upload
                // button below opens the same page.
                ContainerUtil.openResult(mActivity, WebUrls.getMusicLibraryUrl(mCourseModel.getId()), 1000);
            }
        });

        localVideoViewLayout.setOnDragViewClickListener(new OnDragViewClickListener() {
            @Override
            public void onClickButton(float x, float y) {
                if(focusView != null){
                    focusView.invisible();
                }
                if(mCourseModel.getVideoLayout() == 1){
                    if(isTeacherZoom){
                        doNormalShrinkClick(teacherVideoContainer, btnTeacherVideoShrink, true);
                        isTeacherZoom = false;
                    }
                    if(!isStudentZoom){
                        doNormalZoomClick(studentVideoContainer, btnStudentVideoShrink, false);
                        isStudentZoom = true;
                    }
                }else{
                    if(!isStudentZoom){
                        localVideoViewLayout.setAllowDrag(true);
                        doEagleStudentZoomClick();
                        isStudentZoom = true;
                        doEagleTeacherShrinkClick();
                        isTeacherZoom = false;
                    }
                }
            }
        });

        teacherVideoContainer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(mCourseModel.getVideoLayout() == 1){
                    if(isStudentZoom){
                        doNormalShrinkClick(studentVideoContainer, btnStudentVideoShrink, false);
                        isStudentZoom = false;
                    }
                    if (!isTeacherZoom) {
                        doNormalZoomClick(teacherVideoContainer, btnTeacherVideoShrink, true);
                        isTeacherZoom = true;
                    }
                }else{
                    if(isStudentZoom){
                        doEagleStudentShrinkClick();
                        isStudentZoom = false;
                    }
                    if (!isTeacherZoom) {
                        doEagleTeacherZoomClick();
                        isTeacherZoom = true;
                    }
                }
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                ContainerUtil.openResult(mActivity, WebUrls.getMusicLibraryUrl(mCourseModel.getId()), 1000);
            }
        });

        btnPencil.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(!isPenOn){
                    isPencilOn = false;
                    Toast.makeText(mActivity, R.string.pen_disable_tips, Toast.LENGTH_SHORT).show();
                } else {
                    isPencilOn = !isPencilOn;
                    if(isPencilOn){
                        logInfo("[工具] 切换为铅笔");
                        StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.switch_appliance, "{\"applianceName\":\"pencil\"}");
                        if (useLiteWhiteBoard) {
                            LiteWhiteBoardService.getInstance().setCurrentTool(DrawingTool.PEN);
                            LiteWhiteBoardService.getInstance().setDrawingEnabled(true);
                            LiteWhiteBoardService.getInstance().setColor(Color.BLUE);
                        } else {
                            // Passing false as the first argument unmutes writing on the original
                            // board; the hand branch passes true.
                            WhiteBoardService.getInstance().getSdk().muteWritable(false, false);
                        }
                        Drawable drawableOn = mActivity.getResources().getDrawable(R.mipmap.icon_tool_pencil_on);
                        drawableOn.setBounds(0, 0, drawableOn.getMinimumWidth(), drawableOn.getMinimumHeight());
                        btnPencil.setCompoundDrawables(drawableOn, null, null, null);
                        btnPencil.setBackground(mActivity.getResources().getDrawable(R.drawable.circle_tool_bg));
                    } else {
                        logInfo("[工具] 切换为光标");
                        StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.switch_appliance, "{\"applianceName\":\"hand\"}");
                        if (useLiteWhiteBoard) {
                            LiteWhiteBoardService.getInstance().setCurrentTool(DrawingTool.HAND);
                            LiteWhiteBoardService.getInstance().setDrawingEnabled(false);
                        } else {
                            WhiteBoardService.getInstance().getSdk().muteWritable(true, false);
                        }
                        Drawable drawableOn = mActivity.getResources().getDrawable(R.mipmap.icon_tool_pencil);
                        drawableOn.setBounds(0, 0, drawableOn.getMinimumWidth(), drawableOn.getMinimumHeight());
                        btnPencil.setCompoundDrawables(drawableOn, null, null, null);
                        btnPencil.setBackground(mActivity.getResources().getDrawable(R.drawable.circle_tool_bg_light));
                    }
                }
                
            }
        });
        arrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCloseStatus){
                    logInfo("[工具] 展开工具栏");
                    arrowBtn.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.btn_arrow_right));
                    expandTools(mToollist);
                } else {
                    logInfo("[工具] 关闭工具栏");
                    arrowBtn.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.btn_arrow_left));
                    closeTools(mToollist);
                }
            }
        });
    }

    /**
     * Both layout files are served by these lookups, so each must contain every id used here for
     * the listeners and layout code to work.
     */
    @Override
    public void initView() {
        focusView = mRootView.findViewById(R.id.focusView);
        tvLiteBoardFlag = mRootView.findViewById(R.id.liteBoardFlag);
        localVideoViewLayout = mRootView.findViewById(R.id.student_local_video_layout);
        remoteVideoViewLayout = mRootView.findViewById(R.id.teacher_remote_video_layout);

        flStudentOfflineView = mRootView.findViewById(R.id.studentOffline);
        flTeacherOfflineView = mRootView.findViewById(R.id.teacherOffline);

        tipsLayout = mRootView.findViewById(R.id.tips_layout);
        mRootContainer = mRootView.findViewById(R.id.root_container);

        studentVideoContainer = mRootView.findViewById(R.id.video_student_container);
        teacherVideoContainer = mRootView.findViewById(R.id.video_teacher_container);
        btnUploadMusicEmpty = mRootView.findViewById(R.id.empty_btn_upload_music);
        btnMenu = mRootView.findViewById(R.id.btn_menu);
        ivRoomIcon = mRootView.findViewById(R.id.iv_room_icon);
        tvRoomStatus = mRootView.findViewById(R.id.tv_room_status);
        tvCountDown = mRootView.findViewById(R.id.tv_room_countdown);

        whiteBoardLayout = mRootView.findViewById(R.id.whiteLayout);
        whiteBoardView = mRootView.findViewById(R.id.whiteView);
        liteWhiteBoardView = mRootView.findViewById(R.id.liteWhiteView);

        ivStudentAvatar = mRootView.findViewById(R.id.studentAvatar);
        ivTeacherAvatar = mRootView.findViewById(R.id.teacherAvatar);

        arrowBtn = mRootView.findViewById(R.id.btn_arrow);
        tvStarCount = mRootView.findViewById(R.id.tv_starCount);
        ivStar = mRootView.findViewById(R.id.iv_star);
        btnPencil = mRootView.findViewById(R.id.btn_tool_pencil);
        btnUpload = mRootView.findViewById(R.id.btn_tool_upload);
        loadingBar = mRootView.findViewById(R.id.loading);
        emptyMusicScore = mRootView.findViewById(R.id.empty_view);
        btnStudentVideoShrink = mRootView.findViewById(R.id.btn_student_video_shrink);
        btnTeacherVideoShrink = mRootView.findViewById(R.id.btn_teacher_video_shrink);
        btnTeacherVideoImage = mRootView.findViewById(R.id.btn_teacher_image);
        mToollist = mRootView.findViewById(R.id.tool_list);
    }

    /**
     * Small tile size is 100x130 dp on tablets and 60x78 dp on phones. isLeft anchors the tile to
     * the parent start (teacher), otherwise to the parent end (student), with a 10 or 5 dp margin.
     * Centering is removed and the shrink and mirror buttons are hidden.
     */
    private void doNormalShrinkClick(RelativeLayout container, Button shrinkBtn, boolean isLeft){
        boolean isTablet = ToolUtils.isTabletDevice(mActivity);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

        layoutParams.width = (int) DensityUtils.dp2px(mActivity, isTablet ? 100 : 60);
        layoutParams.height = (int) DensityUtils.dp2px(mActivity, isTablet ? 130 : 78);

        if(isLeft){
            layoutParams.setMarginStart((int) DensityUtils.dp2px(mActivity, isTablet ? 10 : 5));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }else{
            layoutParams.setMarginEnd((int) DensityUtils.dp2px(mActivity, isTablet ? 10 : 5));
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        container.setLayoutParams(layoutParams);

        shrinkBtn.setVisibility(View.GONE);
        btnTeacherVideoImage.setVisibility(View.GONE);
    }

    /**
     * The tile is 100x130 dp on tablets and 60x78 dp on phones. While the student strip is
     * expanded (isFullScreen), the top margin is 210 or 125 dp so the teacher tile sits below it;
     * otherwise it is 10 or 5 dp. setMarginStart runs after setMargins and so overrides the start
     * margin.
     */
    private void doEagleTeacherShrinkClick(){
        boolean isTablet = ToolUtils.isTabletDevice(mActivity);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) teacherVideoContainer.getLayoutParams();

        layoutParams.width = (int) DensityUtils.dp2px(mActivity, isTablet ? 100 : 60);
        layoutParams.height = (int) DensityUtils.dp2px(mActivity, isTablet ? 130 : 78);

        if(isFullScreen){
            layoutParams.setMargins(0, (int) DensityUtils.dp2px(mActivity, isTablet ? 210 : 125), 0, 0);
        }else{
            layoutParams.setMargins(0, (int) DensityUtils.dp2px(mActivity, isTablet ? 10 : 5), 0, 0);
        }

        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        layoutParams.setMarginStart((int) DensityUtils.dp2px(mActivity, isTablet ? 10 : 5));
        teacherVideoContainer.setLayoutParams(layoutParams);
        btnTeacherVideoShrink.setVisibility(View.GONE);
    }

    /**
     * Restores the student tile to 200x100 dp with 5 dp margins and gives the surface
     * MATCH_PARENT. It also puts back the tips bar's translucent background and zero bottom
     * margin, moves the board to a 60 dp top margin and clears isFullScreen.
     */
    private void doEagleStudentShrinkClick(){
        localVideoViewLayout.setAllowDrag(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) studentVideoContainer.getLayoutParams();
        layoutParams.width = (int) DensityUtils.dp2px(mActivity, 200);
        layoutParams.height = (int) DensityUtils.dp2px(mActivity, 100);
        layoutParams.setMargins(0, (int) DensityUtils.dp2px(mActivity, 5), 0, 0);
        layoutParams.setMarginEnd((int) DensityUtils.dp2px(mActivity, 5));
        ViewGroup.LayoutParams surfaceParams = mLocalSurfaceView.getLayoutParams();
        surfaceParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mLocalSurfaceView.setLayoutParams(surfaceParams);
        studentVideoContainer.setLayoutParams(layoutParams);
        btnStudentVideoShrink.setVisibility(View.GONE);

        RelativeLayout.LayoutParams tipsParams = (RelativeLayout.LayoutParams) tipsLayout.getLayoutParams();
        tipsParams.setMargins(0, 0, 0, (int) DensityUtils.dp2px(mActivity, 0));
        tipsLayout.setLayoutParams(tipsParams);
        tipsLayout.setBackgroundColor(Color.parseColor("#88ffffff"));

        RelativeLayout.LayoutParams whiteBoardParams = (RelativeLayout.LayoutParams) whiteBoardLayout.getLayoutParams();
        whiteBoardParams.setMargins(0, (int) DensityUtils.dp2px(mActivity, 60), 0, 0);
        whiteBoardLayout.setLayoutParams(whiteBoardParams);
        isFullScreen = false;
    }

    /**
     * On tablets the space left is the screen minus 70 dp each way, and the tile keeps a 3:4 ratio
     * along the shorter side. For example, 1200x1920 px at density 2 leaves 1060x1780, so the
     * width is 1060 and the height 1060/0.75 = 1413. Phones use a fixed 330x440 dp. The tile is
     * centred with 50 dp side margins and the shrink and mirror buttons are shown.
     */
    private void doNormalZoomClick(RelativeLayout container, Button shrinkBtn, boolean isLeft){
        logInfo("[doNormalZoomClick] 视频放大, isTeacher=" + isLeft);
        boolean isTablet = ToolUtils.isTabletDevice(mActivity);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if(isTablet){
            int width = mActivity.getResources().getDisplayMetrics().widthPixels - (int) DensityUtils.dp2px(mActivity, 70);
            int height = mActivity.getResources().getDisplayMetrics().heightPixels - (int) DensityUtils.dp2px(mActivity, 70);

            if(width < height){
                layoutParams.width = width;
                layoutParams.height = (int)(width / 0.75f);
            }else{
                layoutParams.height = height;
                layoutParams.width = (int)(height * 0.75f);
            }
        }else{
            layoutParams.height = (int) DensityUtils.dp2px(mActivity, 440);
            layoutParams.width = (int) DensityUtils.dp2px(mActivity, 330);
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if(isLeft){
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        }else{
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        }
        layoutParams.setMarginEnd((int) DensityUtils.dp2px(mActivity,50));
        layoutParams.setMarginStart((int) DensityUtils.dp2px(mActivity,50));
        container.setLayoutParams(layoutParams);
        container.setVisibility(View.VISIBLE);
        shrinkBtn.setVisibility(View.VISIBLE);
        btnTeacherVideoImage.setVisibility(View.VISIBLE);
    }

    /**
     * The top margin centres the tile vertically. For a phone 2340 px tall at density 3, 440 dp is
     * 1320 px, so top = (2340-1320)/2 = 510. Portrait tablets subtract a further 10 dp. Landscape
     * tablets use the full screen height with a 3:4 width and raw 10 px top and bottom margins.
     */
    private void doEagleTeacherZoomClick(){
        boolean isTablet = ToolUtils.isTabletDevice(mActivity);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) teacherVideoContainer.getLayoutParams();

        int height = mActivity.getResources().getDisplayMetrics().heightPixels;

        if(isTablet){
            int width = mActivity.getResources().getDisplayMetrics().widthPixels - (int) DensityUtils.dp2px(mActivity, 70);
            if(width < height){
                layoutParams.width = width;
                layoutParams.height = (int)(width / 0.75f);

                int top = (height - layoutParams.height)/2 - (int) DensityUtils.dp2px(mActivity, 10);
                layoutParams.setMargins(0, top, 0, 0);
            }else{
                layoutParams.setMargins(0, 10, 0, 10);
                layoutParams.height = height;
                layoutParams.width = (int)(height * 0.75f);
            }
        }else{
            layoutParams.height = (int) DensityUtils.dp2px(mActivity, 440);
            layoutParams.width = (int) DensityUtils.dp2px(mActivity, 330);
            int top = (height - layoutParams.height)/2 ;
            layoutParams.setMargins(0, top, 0, 0);
        }

        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        layoutParams.setMarginEnd((int) DensityUtils.dp2px(mActivity,50));
        layoutParams.setMarginStart((int) DensityUtils.dp2px(mActivity,50));
        teacherVideoContainer.setLayoutParams(layoutParams);
        teacherVideoContainer.setVisibility(View.VISIBLE);
        btnTeacherVideoShrink.setVisibility(View.VISIBLE);
    }

    /**
     * The container fills the width at 240 dp (tablet) or 140 dp (phone) tall. The surface height
     * comes from a 960x720 ratio, so a 1080 px wide screen gives 1080*720/960 = 810 px, which can
     * exceed the container. The tips bar and board are pushed down, and isFullScreen is set for
     * doEagleTeacherShrinkClick.
     */
    private void doEagleStudentZoomClick(){
        if(mLocalSurfaceView == null){
            logInfo("[doEagleStudentZoomClick] mLocalSurfaceView is null, skip");
            return;
        }
        boolean isTablet = ToolUtils.isTabletDevice(mActivity);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) studentVideoContainer.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        ViewGroup.LayoutParams surfaceParams = mLocalSurfaceView.getLayoutParams();
        surfaceParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        int videoHeight = screenWidth * 720 / 960;

        if(isTablet){
            layoutParams.height = (int) DensityUtils.dp2px(mActivity, 240);
            surfaceParams.height = videoHeight;
        }else{
            layoutParams.height = (int) DensityUtils.dp2px(mActivity, 140);
            surfaceParams.height = videoHeight;
        }
        mLocalSurfaceView.setLayoutParams(surfaceParams);
        layoutParams.setMargins(0, 0, 0, 0);

        layoutParams.setMarginEnd(0);
        studentVideoContainer.setLayoutParams(layoutParams);
        studentVideoContainer.setVisibility(View.VISIBLE);

        btnStudentVideoShrink.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams tipsParams = (RelativeLayout.LayoutParams) tipsLayout.getLayoutParams();
        if(isTablet){
            tipsParams.setMargins(0, 0, 0, (int) DensityUtils.dp2px(mActivity, 30));
        }else{
            tipsParams.setMargins(0, 0, 0, (int) DensityUtils.dp2px(mActivity, 10));
        }

        tipsLayout.setLayoutParams(tipsParams);
        tipsLayout.setBackground(null);

        RelativeLayout.LayoutParams whiteBoardParams = (RelativeLayout.LayoutParams) whiteBoardLayout.getLayoutParams();
        if (isTablet){
            whiteBoardParams.setMargins(0, (int) DensityUtils.dp2px(mActivity, 260), 0, 0);
        }else{
            whiteBoardParams.setMargins(0, (int) DensityUtils.dp2px(mActivity, 180), 0, 0);
        }
        whiteBoardLayout.setLayoutParams(whiteBoardParams);
        isFullScreen = true;
    }

    /**
     * Fades from 0 to 1 and slides in from 400 px to the right over 100 ms. isCloseStatus is
     * cleared at once, unlike in closeTools.
     */
    private void expandTools(View v) {

        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }

        //设置动画
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        ObjectAnimator trans = ObjectAnimator.ofFloat(v, "translationX", 400f, 0f);

        //组合动画
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, trans);
        set.setDuration(100).start();
        isCloseStatus = false;
    }


    /**
     * The view is made visible first so the fade-out can be seen even if it was hidden. It becomes
     * GONE and isCloseStatus becomes true only in onAnimationEnd.
     */
    private void closeTools(final View v) {
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }

        //设置动画
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
        ObjectAnimator trans = ObjectAnimator.ofFloat(v, "translationX", 0f, 400f);

        //组合动画
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, trans);

        //添加监听
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                v.setVisibility(View.GONE);
                isCloseStatus = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.setDuration(100).start();
    }

    // 初始化白板数据
    public void initWhiteBoardData(WhiteBoardModel whiteBoardModel) {
        mWhiteBoardModel = whiteBoardModel;
    }

    // 初始化课程数据
    public void initCourseModel(CourseModel courseModel) {
        // Called from worker threads during resume and reconnect as well as from the main thread.
        // The bundle write lets a later onCreateView read this course instead of the one the
        // fragment started with.
        mCourseModel = courseModel;
        // 同时更新 bundle，避免 Activity 重建时使用旧数据
        if (bundle != null && courseModel != null) {
            bundle.putSerializable("courseModel", courseModel);
        }
    }

    /**
     * 重新加载白板数据（切换曲谱时调用）
     * 根据当前版本调用对应的加载方法
     */
    public void reloadWhiteboard() {
        // The lite branch always reopens page 0 and does nothing when there is no score. The
        // original branch reloads the scene and hides the empty placeholder only when a score
        // exists. Callers run it on the UI thread.
        if (useLiteWhiteBoard) {
            // 轻量级版本：重新加载场景并切换到第一页
            if (mWhiteBoardModel != null && mWhiteBoardModel.getMusicScoreModel() != null) {
                String currentUserId = String.valueOf(mWhiteBoardModel.getUserId());
                LiteWhiteBoardService.getInstance().loadScenesAndSwitchToPage(
                    mWhiteBoardModel.getMusicScoreModel(), currentUserId, false, 0);
                emptyMusicScore.setVisibility(View.GONE);
            }
        } else {
            // 原版SDK：重新加载场景
            WhiteBoardService.getInstance().getSdk().reloadScene(mWhiteBoardModel);
            if (mWhiteBoardModel != null && mWhiteBoardModel.getMusicScoreModel() != null) {
                emptyMusicScore.setVisibility(View.GONE);
            }
        }
    }

    // 初始化数据
    @Override
    public void initData() {
        // The order matters: the board model and media config come from the bundle first, then the
        // worker thread starts video before RTM. The header UI is updated on the main thread only
        // after both setup calls return. An exception from either engine hides the loading bar and
        // shows a retry toast instead.
        super.initData();
        logInfo("[initData] 开始初始化数据");
        if(bundle != null){
            WhiteBoardModel whiteBoardModel = (WhiteBoardModel) bundle.getSerializable("whiteBoardModel");
            this.initWhiteBoardData(whiteBoardModel);
            logInfo("[initData] 白板数据初始化完成");

            // Passing the current course back in writes it into the bundle again.
            this.initCourseModel(mCourseModel);
            mediaConfig = (MediaConfig) bundle.getSerializable("mediaModel");
            logInfo("[initData] mediaConfig: userId=" + mediaConfig.userId + ", channel=" + mediaConfig.channel + ", role=" + mediaConfig.role);

            // 启动后台线程初始化引擎
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        logInfo("[initData] 后台线程: 开始初始化视频引擎");
                        // 1. 初始化视频引擎
                        initVideoEngine(mediaConfig);
                        logInfo("[initData] 后台线程: 视频引擎初始化完成，开始初始化RTM引擎");
                        // 2. 初始化RTM引擎
                        initRTMEngine(mediaConfig);
                        logInfo("[initData] 后台线程: RTM引擎初始化完成");
                        
                        // 回到主线程更新UI
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新UI（此时初始化已完成）
                                updateRoomUIAfterInit();
                                logInfo("[initData] 房间UI更新完成");
                            }
                        });
                    } catch (Exception e) {
                        logErr("[initData] 引擎初始化失败: " + e.getMessage());
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(View.GONE);
                                Toast.makeText(mActivity, "初始化失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            logErr("[initData] bundle为null，无法初始化");
        }
    }

    /**
     * 初始化完成后更新UI
     */
    private void updateRoomUIAfterInit() {
        // Branches on the course status. Start shows the in-class header and star count and starts
        // the countdown. UpComping starts the one-second start poll and picks the call or clock
        // icon from the teacher status. End clears the header and starts the exit countdown. Any
        // other status leaves the header unchanged, but avatars are still loaded and the student
        // offline overlay is still hidden.
        if (mCourseModel == null) {
            return;
        }

        if (mCourseModel.getCourseStatus() == CourseStatus.Start) {//上课中
            ivRoomIcon.setImageResource(R.mipmap.ic_clock);
            tvRoomStatus.setText(getString(R.string.room_class_ing));
            tvStarCount.setText(String.valueOf(mCourseModel.getStar()));
            initTimerTask(mCourseModel);
        } else if (mCourseModel.getCourseStatus() == CourseStatus.UpComping) {//即将上课
            checkCourseStatus();
            if (currentTeacherStatus != null && currentTeacherStatus == TeacherStatus.InRoom) {
                ivRoomIcon.setImageResource(R.mipmap.ic_clock);
                tvRoomStatus.setText(getString(R.string.room_call_teacher));
            } else {
                ivRoomIcon.setImageResource(R.mipmap.ic_call);
                tvRoomStatus.setText(getString(R.string.room_class_wait));
            }
            tvCountDown.setText(mCourseModel.getRoomFormatMinute());
        } else if (mCourseModel.getCourseStatus() == CourseStatus.End){//下课了
            tvRoomStatus.setText("");
            tvCountDown.setText("");
            ivRoomIcon.setVisibility(View.GONE);
            initExitRoomTask();
        }

        if(getActivity() != null) {
            Glide.with(getActivity()).load(mCourseModel.getStudent().getAvatar()).centerCrop().into(ivStudentAvatar);
            Glide.with(getActivity()).load(mCourseModel.getTeacher().getAvatar()).centerCrop().into(ivTeacherAvatar);
        }

        flStudentOfflineView.setVisibility(View.GONE);
    }

    // 课程结束退出房间
    private void exitRoom() {
        // Runs on the UI thread from the exit countdown. It releases whichever board is active,
        // RTC and RTM, opens the closed-course page and finishes the activity, so onDestroy's
        // later releases find these services already released.
        logInfo("[exitRoom] 课程结束退出房间");
        // 销毁引擎
        if (useLiteWhiteBoard) {
            LiteWhiteBoardService.getInstance().reset();
        } else {
            WhiteBoardService.getInstance().getSdk().release();
        }
        RtcService.getInstance().unRegisterMediaEvent(this);
        RtcService.getInstance().releaseService();
        RTMSDK.getInstance().loginOut();

        // 跳转已结课课程页面
        ContainerUtil.open(mActivity, WebUrls.getMyClosedCourseUrl());
        mActivity.finish();
    }

    //初始化退出房间倒计时
    private void initExitRoomTask() {
        // Any previous exit task is stopped first so only one countdown posts exits. Each
        // one-second tick runs on the timer thread and reads the countdown text from the course
        // model.
        if (exitRoomTask != null) {
            exitRoomTask.stop();
        }

        logInfo("[initExitRoomTask] 启动退出房间倒计时任务");
        exitRoomTask = new ScheduleTimeTask(1000, new TimerTask() {
            @Override
            public void run() {
                final String countDownTime = mCourseModel.exitRoomCountDownTime();
                logInfo("[initExitRoomTask] 剩余关闭时间: " + countDownTime + ", 老师状态: " + currentTeacherStatus);

                // The room stays open while the countdown text is non-empty and the teacher is not
                // OutRoom. onUserOffline sets OutRoom after class End, and that closes the room at
                // the next tick.
                if (!TextUtils.isEmpty(countDownTime) && currentTeacherStatus != TeacherStatus.OutRoom) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // timer run in children thread, so should refresh UI in UI thread
                            tvRoomStatus.setText("教室将在 " + countDownTime + " 后关闭");
                        }
                    });
                } else {
                    logInfo("[initExitRoomTask] 条件满足，执行退出房间");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // timer run in children thread, so should refresh UI in UI thread
                            exitRoom();
                        }
                    });

                    // Stopping from inside the tick keeps a later tick from posting a second
                    // exitRoom.
                    exitRoomTask.stop();
                }
            }
        });
        exitRoomTask.start();
    }

    /**
     * Handlers are cleared first on the main thread so no queued runnable touches views after
     * destruction, then dialogs are dismissed. The slow releases run on a new thread, each inside
     * its own try so one failure does not skip the rest, and the timers are stopped last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        logInfo("[onDestroy] 开始销毁Fragment, isExecLogout=" + isExecLogout);

        // 1. 立即移除所有Handler回调（主线程快速操作）
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dingHandler != null) {
            dingHandler.removeCallbacksAndMessages(null);
        }
        if (focusHandler != null) {
            focusHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        // 2. 关闭所有对话框（快速操作）
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                logInfo("[onDestroy] dialog已关闭");
            } catch (Exception e) {
                logErr("[onDestroy] 关闭dialog失败: " + e.getMessage());
            }
            dialog = null;
        }
        if (ringDialog != null && ringDialog.isShowing()) {
            try {
                ringDialog.dismiss();
                logInfo("[onDestroy] ringDialog已关闭");
            } catch (Exception e) {
                logErr("[onDestroy] 关闭ringDialog失败: " + e.getMessage());
            }
            ringDialog = null;
        }
        if (alert != null && alert.isShowing()) {
            try {
                alert.dismiss();
                logInfo("[onDestroy] alert已关闭");
            } catch (Exception e) {
                logErr("[onDestroy] 关闭alert失败: " + e.getMessage());
            }
            alert = null;
        }

        // 3. 后台线程执行所有耗时的SDK释放和定时器停止操作
        logInfo("[onDestroy] 开始执行资源清理, isExecLogout=" + isExecLogout);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 离开RTC频道
                    try {
                        // Leaving the channel comes before RTC unregistering and release, the same
                        // order used in resumeAfterBackground.
                        RtcService.getInstance().leaveChannel();
                        logInfo("[onDestroy] 离开RTC频道完成");
                    } catch (Exception e) {
                        logErr("[onDestroy] 离开RTC频道异常: " + e.getMessage());
                    }

                    // 释放白板服务
                    try {
                        if (useLiteWhiteBoard) {
                            LiteWhiteBoardService.getInstance().reset();
                        } else {
                            WhiteBoardService.getInstance().getSdk().release();
                        }
                        logInfo("[onDestroy] 白板服务释放完成, useLiteWhiteBoard=" + useLiteWhiteBoard);
                    } catch (Exception e) {
                        logErr("[onDestroy] 释放白板服务异常: " + e.getMessage());
                    }

                    // 释放RTC服务
                    try {
                        RtcService.getInstance().unRegisterMediaEvent(RoomLiveFragment.this);
                        RtcService.getInstance().releaseService();
                        logInfo("[onDestroy] RTC服务释放完成");
                    } catch (Exception e) {
                        logErr("[onDestroy] 释放RTC服务异常: " + e.getMessage());
                    }

                    // RTM登出
                    try {
                        RTMSDK.getInstance().loginOut();
                        logInfo("[onDestroy] RTM登出完成");
                    } catch (Exception e) {
                        logErr("[onDestroy] 退出RTM异常: " + e.getMessage());
                    }

                    // 停止所有定时任务
                    if (checkStatusTask != null) {
                        checkStatusTask.stop();
                    }
                    if (scheduleTimeTask != null) {
                        scheduleTimeTask.stop();
                    }
                    if (exitRoomTask != null) {
                        exitRoomTask.stop();
                    }
                    logInfo("[onDestroy] 定时任务已全部停止");
                } catch (Exception e) {
                    logErr("[onDestroy] 资源清理总异常: " + e.getMessage());
                }
            }
        }).start();

        logInfo("[onDestroy] 资源清理线程已启动");
    }

    @Override
    public void onCameraFocusAreaChanged(final Rect rect) {
        logInfo("[onCameraFocusAreaChanged] 对焦区域变化");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (focusView != null) {
                    // 取消上一次的隐藏任务
                    if (focusHandler != null) {
                        focusHandler.removeCallbacksAndMessages(null);
                        // 延迟2.2秒后隐藏对焦框
                        focusHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (focusView != null) {
                                    focusView.invisible();
                                }
                            }
                        }, 2200);
                    }
                }
            }
        });
    }

    @Override
    public void onRemoteVideoReady(final int uid, final boolean enabled) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaConfig.userId != uid) {
                    if (!enabled) {
                        logInfo("[视频] 老师关闭远程视频");
                        remoteVideoViewLayout.removeAllViews();
                        teacherVideoContainer.setVisibility(View.GONE);
                        return;
                    }

                    View v = RtcService.getInstance().renderVideoView(mActivity);
                    if (v != null) {
                        logInfo("[视频] 老师打开远程视频");
                        mRemoteSurfaceView = (SurfaceView) v;
                        //添加view（先移除旧的视图，避免重复叠加）
                        remoteVideoViewLayout.removeAllViews();
                        remoteVideoViewLayout.addView(v);

                        teacherVideoContainer.setVisibility(View.VISIBLE);
                        RtcService.getInstance().showVideo(mRemoteSurfaceView, uid, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onRtcStatus(RTCStatus rtcStatus) {
        if (roomStatisticsDialog != null && roomStatisticsDialog.isShowing()) {
            roomStatisticsDialog.updateData(rtcStatus);
        }
    }

    @Override
    public void onAudioVolume(List<Volume> speakers, int totalVolume) {

    }

    @Override
    public void onEnterChannel(String channel, final int uid, int elapsed) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RtcService.getInstance().muteLocalVideo(false);
                if (isReconnect) {
                    // 本地重连成功的回调
                    isReconnect = false;
                    logInfo("[onEnterChannel] 重连成功");
                    StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.reset_room, "{\"result\":\"rejoin_channel_success\"}");
                    Toast.makeText(mActivity, "重连成功", Toast.LENGTH_SHORT).show();
                } else {
                    // 主动加入频道成功的回调
                    logInfo("[onEnterChannel] 进入频道成功");
                    StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.join_room, "{\"channel\":\"" + channel + "\",\"uid\":" + uid + "}");

                }
            }
        });
    }

    @Override
    public void onFirstLocalVideoFrame(Object o) {

    }

    @Override
    public void onFirstRemoteVideoFrame(Object o) {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

    }

    @Override
    public void onError(int code) {
        // Only the code is logged and recorded as a statistic; no recovery is attempted here.
        logErr("[onError] RTC错误码=" + code);
        StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.rtc_error, "{\"code\":" + code + "}");
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onUserVideoStreamChange(int uid, StreamState state) {
        logInfo("[onUserVideoStreamChange] uid=" + uid + ",state=" + state.toString());
    }

    @Override
    public void onUserAudioStreamChange(int uid, StreamState state) {

    }

    @Override
    public void onVideoStatistics(int uid, float bitRate, float frameRate, long delay) {

    }

    @Override
    public void onWarn(int code) {

    }

    @Override
    public void onLogEvent(int level, String log) {
        logInfo("[onLogEvent] event=" + log);
    }

    @Override
    public void onConnectionLost() {
        logInfo("[onConnectionLost] 连接丢失回调, isInBackground=" + isInBackground);
        StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.connection_lost, "{\"isInBackground\":" + isInBackground + "}");
        // 后台时不处理，等回到前台时自动处理
        if (isInBackground) {
            logInfo("[onConnectionLost] 后台期间连接丢失，将在回到前台时自动重连");
            isResourcesReleasedInBackground = true;
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                logInfo("[onConnectionLost] 前台连接丢失，显示提示");
                Toast.makeText(mActivity, "连接已断开，正在尝试重连...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onUserOffline(final int uid, final int reason) {
        if (!isAdded()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logInfo("[onUserOffline] uid=" + uid + ",reason=" + reason);
                if (uid == mediaConfig.userId) {
                    flStudentOfflineView.setVisibility(View.VISIBLE);
                } else {
                    if (String.valueOf(uid).endsWith("100")) {//老师用户
                        if (mCourseModel.getCourseStatus() == CourseStatus.End) {
                            currentTeacherStatus = TeacherStatus.OutRoom;
                        } else {
                            // 上课过程中，老师会离开房间 - 中途离开
                            logInfo("[ROOM] 上课过程中，老师暂离开");
                            currentTeacherStatus = TeacherStatus.Halfway;
                            StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.teacher_leave, "{\"uid\":" + uid + "}");
                            if (isAdded() && getActivity() != null) {
                                showDialog(getString(R.string.dialog_half_leave_room_message), getString(R.string.dialog_half_leave_room_title), false);
                            }
                        }
                        flTeacherOfflineView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onUserJoined(final int uid, final int elapsed) {
        if (!isAdded()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uid != mediaConfig.userId) {
                    currentTeacherStatus = TeacherStatus.InRoom;
                    teacherId = uid;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    flTeacherOfflineView.setVisibility(View.GONE);
                    logInfo("[onUserJoined] uid=" + uid + ",elapsed=" + elapsed);
                    logInfo("[ROOM] ，老师进入教室");
                    StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.teacher_joined, "{\"uid\":" + uid + ",\"elapsed\":" + elapsed + "}");
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        logInfo("[onPause] Fragment进入后台");
        StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.app_enter_background);
        // 标记进入后台
        isInBackground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        logInfo("[onStop] Fragment停止, isFinishing=" + (getActivity() != null && getActivity().isFinishing()) + ", isDestroyed=" + (getActivity() != null && getActivity().isDestroyed()));
        // 如果Activity正在结束或已销毁，标记资源已释放
        if (getActivity() != null && (getActivity().isFinishing() || getActivity().isDestroyed())) {
            isResourcesReleasedInBackground = true;
            logInfo("[onStop] Activity被回收，标记需要重新加载资源");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // 标记回到前台
        boolean wasInBackground = isInBackground;
        isInBackground = false;
        logInfo("[onResume] Fragment回到前台, wasInBackground=" + wasInBackground + ", isResourcesReleasedInBackground=" + isResourcesReleasedInBackground);
        if (wasInBackground) {
            StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.app_enter_foreground);
        }
        
        // 检查是否需要重新加载资源（后台期间被系统回收的情况）
        if (wasInBackground && isResourcesReleasedInBackground) {
            logInfo("[onResume] 检测到资源被回收，开始执行恢复流程");
            isResumingFromBackground = true;
            isResourcesReleasedInBackground = false;
            resumeAfterBackground();
        } else if (wasInBackground) {
            // 从后台恢复但资源未被回收，刷新课程状态并更新UI
            logInfo("[onResume] 从后台恢复，资源未被回收，刷新课程状态");
            refreshCourseStatusAndUpdateUI();
        }

        // 延迟1秒后按老师状态重新显示提示弹窗
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检查Fragment是否仍然存活
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                
                if (dialog != null && dialog.isShowing() && !getActivity().isFinishing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dialog = null;
                    }
                }
                
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                
                if (currentTeacherStatus == TeacherStatus.UnComing) {// 老师未进入
                    logInfo("[ROOM] ，老师还没有进入教室");
                    showDialog(getString(R.string.dialog_btn_un_join_room_message), getString(R.string.dialog_btn_un_join_room_title), true);
                }

                if (currentTeacherStatus == TeacherStatus.Halfway) {// 上课过程老师暂离开教室
                    showDialog(getString(R.string.dialog_half_leave_room_message), getString(R.string.dialog_half_leave_room_title), false);
                }
            }
        }, 1000);
    }
    
    /**
     * 恢复白板视图
     */
    private void recoverWhiteBoard() {
        // In lite mode a visible view with loaded scenes is kept as is. Otherwise the view is
        // reinitialised and the score reloaded at pageIndex. In original mode the engine is
        // released and re-joined, because resumeAfterBackground released it; nothing happens
        // without a board model.
        logInfo("[recoverWhiteBoard] 恢复白板, useLiteWhiteBoard=" + useLiteWhiteBoard);
        
        if (useLiteWhiteBoard) {
            // 轻量级版本：重新关联UI视图
            
            // 检查是否已经初始化，如果已经初始化则跳过重新初始化
            if (liteWhiteBoardView.getVisibility() == View.VISIBLE 
                && LiteWhiteBoardService.getInstance().getScenes() != null 
                && !LiteWhiteBoardService.getInstance().getScenes().isEmpty()) {
                logInfo("[recoverWhiteBoard] 轻量级白板已初始化且场景已加载，跳过重复恢复");
                return;
            }
            
            liteWhiteBoardView.setVisibility(View.VISIBLE);
            whiteBoardView.setVisibility(View.GONE);
            tvLiteBoardFlag.setVisibility(View.VISIBLE);
            
            LiteWhiteBoardService.getInstance().init(mActivity, liteWhiteBoardView);
            
            // 如果有曲谱，重新加载曲谱
            if (mWhiteBoardModel != null && mWhiteBoardModel.getMusicScoreModel() != null) {
                MusicScoreModel musicScoreModel = mWhiteBoardModel.getMusicScoreModel();
                String currentUserId = String.valueOf(mWhiteBoardModel.getUserId());
                LiteWhiteBoardService.getInstance().loadScenesAndSwitchToPage(musicScoreModel, currentUserId, false, pageIndex);
                emptyMusicScore.setVisibility(View.GONE);
                logInfo("[recoverWhiteBoard] 轻量级白板曲谱加载完成");
            } else {
                emptyMusicScore.setVisibility(View.VISIBLE);
                logInfo("[recoverWhiteBoard] 无曲谱数据，显示空曲谱提示");
            }
        } else {
            // 原版SDK：重新初始化引擎和房间（因为释放时已经调用了release）
            if (mWhiteBoardModel != null) {
                liteWhiteBoardView.setVisibility(View.GONE);
                whiteBoardView.setVisibility(View.VISIBLE);
                initWhiteBoardEngine(mWhiteBoardModel);
                logInfo("[recoverWhiteBoard] 原版白板引擎重新初始化完成");
            }
        }
    }
    
    /**
     * 重连后初始化白板视图（不加载曲谱）
     */
    private void initWhiteBoardViewOnly() {
        // Used after a manual reconnect. In lite mode the service is reinitialised and the empty
        // placeholder hidden, but no score is loaded: switchToLiteWhiteBoard loads it once RTM
        // login delivers the channel attributes.
        logInfo("[initWhiteBoardViewOnly] 初始化白板视图, useLiteWhiteBoard=" + useLiteWhiteBoard);
        
        if (useLiteWhiteBoard) {
            liteWhiteBoardView.setVisibility(View.VISIBLE);
            whiteBoardView.setVisibility(View.GONE);
            tvLiteBoardFlag.setVisibility(View.VISIBLE);
            LiteWhiteBoardService.getInstance().init(mActivity, liteWhiteBoardView);
            emptyMusicScore.setVisibility(View.GONE);
        } else {
            if (mWhiteBoardModel != null) {
                liteWhiteBoardView.setVisibility(View.GONE);
                whiteBoardView.setVisibility(View.VISIBLE);
                initWhiteBoardEngine(mWhiteBoardModel);
            }
        }
    }

    /**
     * The outer thread releases RTC, the board and RTM, refreshes tokens, re-fetches the course
     * and waits 300 ms. A second thread then rebuilds the engines, and the UI thread restores the
     * board and restarts the timers. Every failure path hides the loading bar and clears
     * isResumingFromBackground; on success it is cleared in the finally block.
     */
    private void resumeAfterBackground() {
        logInfo("[resumeAfterBackground] 开始恢复后台连接...");
        loadingBar.setVisibility(View.VISIBLE);
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 步骤一：释放原有引擎和对象（重连初始化之前必须先释放资源，避免冲突）
                    logInfo("[resumeAfterBackground] 步骤1: 释放旧连接");
                    
                    // 离开RTC频道
                    try {
                        RtcService.getInstance().leaveChannel();
                        logInfo("[resumeAfterBackground] leaveChannel完成");
                    } catch (Exception e) {
                        logErr("[resumeAfterBackground] leaveChannel失败: " + e.getMessage());
                    }
                    
                    // 释放白板服务
                    try {
                        if (useLiteWhiteBoard) {
                            LiteWhiteBoardService.getInstance().reset();
                        } else {
                            WhiteBoardService.getInstance().getSdk().release();
                        }
                        logInfo("[resumeAfterBackground] 白板释放完成");
                    } catch (Exception e) {
                        logErr("[resumeAfterBackground] 白板释放失败: " + e.getMessage());
                    }
                    
                    // 释放RTC服务
                    try {
                        RtcService.getInstance().unRegisterMediaEvent(RoomLiveFragment.this);
                        RtcService.getInstance().releaseService();
                        logInfo("[resumeAfterBackground] RTC服务释放完成");
                    } catch (Exception e) {
                        logErr("[resumeAfterBackground] RTC服务释放失败: " + e.getMessage());
                    }
                    
                    // 释放RTM连接
                    try {
                        RTMSDK.getInstance().loginOut();
                        logInfo("[resumeAfterBackground] RTM登出完成");
                    } catch (Exception e) {
                        logErr("[resumeAfterBackground] RTM登出失败: " + e.getMessage());
                    }
                    
                    // 步骤二：刷新房间配置
                    logInfo("[resumeAfterBackground] 步骤2: 刷新房间配置");
                    // If tokens cannot be refreshed, the engines are not rebuilt, and the user is
                    // left without connections until a manual reconnect.
                    final boolean refreshResult = refreshRoomSessionConfig();
                    if (!refreshResult) {
                        logErr("[resumeAfterBackground] 刷新房间配置失败");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(View.GONE);
                                isResumingFromBackground = false;
                                Toast.makeText(mActivity, "恢复连接失败，房间配置刷新失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // 刷新失败也要返回，防止使用过期的Token或配置导致无法连接
                        return;
                    }
                    logInfo("[resumeAfterBackground] 房间配置刷新完成, userId=" + mediaConfig.userId + ", channel=" + mediaConfig.channel);
                    
                    // 步骤二点五：获取最新的课程信息（如曲谱列表）
                    logInfo("[resumeAfterBackground] 步骤2.5: 获取最新课程信息");
                    // Unlike manual reconnect, this path does not replace the board model's score
                    // with the course's first score.
                    if (mCourseModel != null) {
                        SimpleCourseModelView courseView = CourseService.getCourseDetail(mCourseModel.getId());
                        if (courseView != null && "0".equals(courseView.getStatus()) && courseView.getData() != null) {
                            CourseModel newCourseModel = courseView.getData();
                            initCourseModel(newCourseModel);
                            logInfo("[resumeAfterBackground] 课程信息已更新, musicScoresCount=" + 
                                (newCourseModel.getMusicScores() == null ? 0 : newCourseModel.getMusicScores().length));
                        } else {
                            logInfo("[resumeAfterBackground] 获取最新课程信息失败或数据为空，使用现有数据");
                        }
                    }
                    
                    // 步骤三：等待旧连接完全释放
                    logInfo("[resumeAfterBackground] 步骤3: 等待300ms让旧资源释放");
                    Thread.sleep(300);
                    
                    // 步骤四：重新初始化引擎
                    logInfo("[resumeAfterBackground] 步骤4: 开始重新初始化引擎");
                    // Exceptions thrown during engine setup are caught by this inner thread's own
                    // handler, not by the outer one.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 重新初始化RTC视频引擎
                                logInfo("[resumeAfterBackground] 开始重新初始化RTC引擎");
                                initVideoEngine(mediaConfig);
                                
                                // 重新初始化RTM引擎
                                logInfo("[resumeAfterBackground] 开始重新初始化RTM引擎");
                                initRTMEngine(mediaConfig);
                                
                                // 步骤五：刷新房间UI控件
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            logInfo("[resumeAfterBackground] 开始重新初始化白板");
                                            recoverWhiteBoard();
                                            logInfo("[resumeAfterBackground] 引擎初始化完成，重新启动计时器");
                                            
                                            // 重新启动计时器和状态检查
                                            handleCourseStatusChanged();
                                            
                                            loadingBar.setVisibility(View.GONE);
                                            logInfo("[resumeAfterBackground] 后台恢复完成");
                                        } catch (Exception e) {
                                            logErr("[resumeAfterBackground] 重新初始化失败: " + e.getMessage());
                                            loadingBar.setVisibility(View.GONE);
                                            Toast.makeText(mActivity, "恢复连接失败，请尝试重新连接", Toast.LENGTH_SHORT).show();
                                        } finally {
                                            // 无论成功失败都要重置标志
                                            isResumingFromBackground = false;
                                            logInfo("[resumeAfterBackground] isResumingFromBackground 已重置为 false");
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                logErr("[resumeAfterBackground] 引擎初始化失败: " + e.getMessage());
                                isResumingFromBackground = false;
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingBar.setVisibility(View.GONE);
                                        Toast.makeText(mActivity, "恢复连接失败，请尝试重新连接", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                    
                } catch (Exception e) {
                    logErr("[resumeAfterBackground] 恢复失败: " + e.getMessage());
                    isResumingFromBackground = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingBar.setVisibility(View.GONE);
                            Toast.makeText(mActivity, "恢复连接失败，请重连", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onConnectionInterrupted() {
        logInfo("[onConnectionInterrupted] 连接中断回调, isInBackground=" + isInBackground);
        StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.connection_interrupted, "{\"isInBackground\":" + isInBackground + "}");
        // 后台时不处理，等回到前台时再处理
        if (isInBackground) {
            logInfo("[onConnectionInterrupted] 后台期间连接中断，将在回到前台时检查连接状态");
            return;
        }
    }

    @Override
    public void onRejoinChannelSuccess(String ch, final int uid, int elapsed) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logInfo("[onRejoinChannelSuccess] channel=" + ch + "，uid=" + uid);
                if (mediaConfig.userId != uid) {
                    teacherId = uid;
                    currentTeacherStatus = TeacherStatus.InRoom;
                }
            }
        });
    }

    @Override
    public void OnCallback(final boolean isFinish) {

    }

    @Override
    public void OnJoinedWhiteBoard(Room room) {
        logInfo("[OnJoinedWhiteBoard] 进入白板房间成功");
        loadingBar.setVisibility(View.GONE);

        // 是否是第一次进入房间
        if (!isFirstJoin) {
            StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.retry_join_whiteboard);
        }
    }

    @Override
    public void OnJoinFailWhiteBoard(String error) {
        logErr("[OnJoinFailWhiteBoard] 进入白板房间失败，原因：" + error);
        StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.join_whiteboard_fail, "{\"reason\":\"" + error + "\"}");
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onRoomStatusChanged(RoomState roomState) {
        if(roomState.getSceneState() != null){
            Scene[] scenes = roomState.getSceneState().getScenes();
            if(scenes != null && scenes.length > 0){
                for(Scene scene: scenes) {
                    if(scene.getPpt() != null){
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                emptyMusicScore.setVisibility(View.GONE);
                            }
                        });
                        break;
                    }
                }
            }
        }

        if (isFirstJoin) {
            // 进入房间从来没有出现过老师到离线状态
            if (currentTeacherStatus == null) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        logInfo("第一次进入白板");
                    }
                });
                RoomMember[] roomMembers = roomState.getRoomMembers();
                if (roomMembers != null && roomMembers.length > 0) {
                    boolean hasTeacher = false;
                    for (int i = 0; i < roomMembers.length; i++) {
                        String payload = new Gson().toJson(roomMembers[i].getPayload());
                        try {
                            JSONObject json = new JSONObject(payload);
                            String uid = json.getString("uid");
                            if (uid.endsWith("100")) {
                                hasTeacher = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!hasTeacher) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                logInfo("老师未进入白板");
                            }
                        });
                        currentTeacherStatus = TeacherStatus.UnComing;
                        if (isAdded() && getActivity() != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    showDialog(getString(R.string.dialog_btn_un_join_room_message), getString(R.string.dialog_btn_un_join_room_title), true);
                                }
                            });
                        }
                    }
                }
                // isFirstJoin is cleared only on this path. If an RTC callback set the teacher
                // status first, the scan never runs and the flag stays true.
                isFirstJoin = false;
            }
        }
    }

    @Override
    public void OnMuteWriteCallback(boolean isFinish) {

    }

    // showDialog
    private Dialog showDialog(String text, String title, boolean isContactBtn) {
        // The returned dialog is also stored in the dialog field, so the ring path ends up holding
        // the same object in both fields. Cancel text stays null unless isContactBtn is set; the
        // negative action opens the contact dialog.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                logErr("[showDialog] 关闭旧dialog失败: " + e.getMessage());
            }
        }
        AlertDialogConfrim.Builder builder = new AlertDialogConfrim.Builder();
        builder.setTitle(title)
                .setDialogListener(new AlertDialogConfrim.OnDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                showContactDialog();
                            }
                        });
                    }
                })
                .setSureText(getString(R.string.dialog_btn_i_know))
                .setMessage(text);

        builder.setCancelText(null);
        if (isContactBtn) {
            builder.setCancelText(getString(R.string.dialog_btn_contact_admin));
        }

        this.dialog = builder.create(mActivity);
        Window window = this.dialog.getWindow();
        if (window != null) {
            // A transparent window background with full-width layout lets the dialog's own
            // drawable decide its visible shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.dialog.show();
        return this.dialog;
    }

    // 显示dialog
    private void showContactDialog() {
        // Only one contact dialog is kept: a showing one is dismissed before a new one is created.
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }

        alert = new HyBirdDialogAlert(mActivity);
        alert.show();
    }

    private void buildMenu(View v) {
        // Reconnect releases the board and RTC service, re-fetches the course, then logs out of
        // RTM; loginOut(boolean) continues only because isReconnect is set. Quit releases only the
        // original board, leaves the channel, unregisters and logs out. The activity then finishes
        // whatever happened, and its onDestroy runs the full release again.
        logInfo("[buildMenu] 打开菜单");
        PopupMenu popupMenu = new PopupMenu(mActivity, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.room_manager, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.btn_reconnect) {// 重连
                    logInfo("[buildMenu] 用户点击手动重连");
                    StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.reset_room, "{\"action\":\"manual_reconnect\"}");
                    // 标记正在重连
                    isReconnect = true;
                    Toast.makeText(mActivity, "正在重连...", Toast.LENGTH_LONG).show();
                    loadingBar.setVisibility(View.VISIBLE);
                    
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 步骤一：释放原有引擎和对象（重连初始化之前必须先释放资源）
                                logInfo("[手动重连] 步骤1: 释放旧资源");
                                if (useLiteWhiteBoard) {
                                    LiteWhiteBoardService.getInstance().reset();
                                } else {
                                    WhiteBoardService.getInstance().getSdk().release();
                                }
                                // RTC is released here without leaveChannel, unlike the resume and
                                // destroy paths.
                                RtcService.getInstance().unRegisterMediaEvent(RoomLiveFragment.this);
                                RtcService.getInstance().releaseService();

                                // 获取最新的课程信息（如曲谱列表）
                                logInfo("[手动重连] 获取最新课程信息");
                                if (mCourseModel != null) {
                                    SimpleCourseModelView courseView = CourseService.getCourseDetail(mCourseModel.getId());
                                    if (courseView != null && "0".equals(courseView.getStatus()) && courseView.getData() != null) {
                                        CourseModel newCourseModel = courseView.getData();
                                        initCourseModel(newCourseModel);
                                        // 同时也更新 mWhiteBoardModel 的曲谱信息
                                        if (mWhiteBoardModel != null && newCourseModel.getMusicScores() != null && newCourseModel.getMusicScores().length > 0) {
                                            // After a reconnect the first score in the course list
                                            // replaces the current one;
                                            // fetchChannelAttributesWithRetry can set a different
                                            // one later.
                                            mWhiteBoardModel.setMusicScoreModel(newCourseModel.getMusicScores()[0]);
                                        }
                                        logInfo("[手动重连] 课程信息已更新, musicScoresCount=" + 
                                            (newCourseModel.getMusicScores() == null ? 0 : newCourseModel.getMusicScores().length));
                                    } else {
                                        logInfo("[手动重连] 获取最新课程信息失败或数据为空，使用现有数据");
                                    }
                                }
                                
                                // 登出RTM，等待回调处理重连
                                logInfo("[手动重连] 调用 loginOut，等待回调处理重连");
                                // The logout callback loginOut(boolean) continues the reconnect.
                                // An exception before this point clears isReconnect so that
                                // callback takes no action.
                                RTMSDK.getInstance().loginOut();
                            } catch (Exception e) {
                                logErr("[手动重连] 重连失败: " + e.getMessage());
                                isReconnect = false;
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingBar.setVisibility(View.GONE);
                                        Toast.makeText(mActivity, "重连失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();

                    return true;
                }
                if (item.getItemId() == R.id.btn_net) {// 网络状态
                    if (roomStatisticsDialog == null) {
                        roomStatisticsDialog = new RoomStatisticsDialog(mActivity);
                    }
                    roomStatisticsDialog.show();
                    return true;
                }
                if (item.getItemId() == R.id.btn_help) {// 联系管理员
                    showContactDialog();
                    return true;
                }
                if (item.getItemId() == R.id.btn_quit) {// 退出房间
                    logInfo("[buildMenu] 用户点击退出房间");
                    StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.exit_room, "{\"from\":\"menu\"}");
                    Toast.makeText(mActivity, "正在退出房间...", Toast.LENGTH_SHORT).show();
                    
                    // 后台线程执行清理操作（避免阻塞主线程）
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 释放白板服务
                                if (!useLiteWhiteBoard) {
                                    WhiteBoardService.getInstance().getSdk().release();
                                }
                                
                                // 离开RTC频道
                                RtcService.getInstance().leaveChannel();
                                
                                // 取消RTC事件注册
                                RtcService.getInstance().unRegisterMediaEvent(RoomLiveFragment.this);

                                // RTM登出
                                RTMSDK.getInstance().loginOut();

                            } catch (Exception e) {
                                logErr("[退出房间] 清理失败: " + e.getMessage());
                            } finally {
                                // 回到主线程关闭Activity
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The flag is set on the UI thread just before finish, so
                                        // onDestroy logs it as true.
                                        isExecLogout = true;
                                        mActivity.finish();
                                    }
                                });
                            }
                        }
                    }).start();

                    return true;
                }

                return false;
            }
        });
        popupMenu.show();
    }


    //计时初始化
    private void initTimerTask(final CourseModel model) {
        // 防止调用两次停不掉导致视图被回收，出现老定时器异常
        if (scheduleTimeTask != null) {
            scheduleTimeTask.stop();
        }
        handler = new Handler(Looper.getMainLooper());
        dingHandler = new Handler(Looper.getMainLooper());
        focusHandler = new Handler(Looper.getMainLooper());
        scheduleTimeTask = new ScheduleTimeTask(1000, new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final String roomTime = model.getRoomCountDownTime();
                        if (!TextUtils.isEmpty(roomTime)) {
                            tvCountDown.setText(roomTime);
                        } else {
                            // 终止定时器
                            if (scheduleTimeTask != null) {
                                scheduleTimeTask.stop();
                            }
                            // 倒计时结束，更新房间头部
                            if (isAdded()) {
                                updateRoomHeaderView();
                            }
                        }
                    }
                });
            }
        });

        scheduleTimeTask.start();
    }

    /**
     * 上课前检测课程是否开始
     */
    private void checkCourseStatus() {
        // 防止调用两次停不掉导致视图被回收，出现老定时器异常
        if (checkStatusTask != null) {
            checkStatusTask.stop();
        }

        checkStatusTask = new ScheduleTimeTask(1000, new TimerTask() {
            @Override
            public void run() {

                logInfo("[checkCourseStatus] 课程状态检查中, 当前状态=" + mCourseModel.getCourseStatus());
                // 课程状态已不是即将上课
                if (mCourseModel.getCourseStatus() != CourseStatus.UpComping) {
                    logInfo("[checkCourseStatus] 课程状态已变更，停止检查任务");
                    checkStatusTask.stop();
                    return;
                }

                // 到了上课时间
                if (mCourseModel.isRoomStarting()) {
                    logInfo("[checkCourseStatus] 课程已开始，启动计时器");
                    checkStatusTask.stop();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // timer run in children thread, so should refresh UI in UI thread
                            initTimerTask(mCourseModel);
                            updateRoomHeaderView();
                        }
                    });
                }
            }
        });
        checkStatusTask.start();
    }

    // 设置课中课程状态文字
    private void updateRoomHeaderView() {
        // Only the header is updated for Start and UpComping, with no timers started. End clears
        // the countdown and starts the exit countdown, which then writes the closing message into
        // tvRoomStatus.
        if (mCourseModel.getCourseStatus() == CourseStatus.Start) {//上课中
            ivRoomIcon.setImageResource(R.mipmap.ic_clock);
            tvRoomStatus.setText(getString(R.string.room_class_ing));

        } else if (mCourseModel.getCourseStatus() == CourseStatus.UpComping) {//即将上课
            if (currentTeacherStatus != null && currentTeacherStatus == TeacherStatus.InRoom) {
                ivRoomIcon.setImageResource(R.mipmap.ic_clock);
                tvRoomStatus.setText(getString(R.string.room_call_teacher));
            } else {
                ivRoomIcon.setImageResource(R.mipmap.ic_call);
                tvRoomStatus.setText(getString(R.string.room_class_wait));
            }
            tvCountDown.setText(mCourseModel.getRoomFormatMinute());
        } else if (mCourseModel.getCourseStatus() == CourseStatus.End) {//下课了
            tvCountDown.setText("");
            ivRoomIcon.setVisibility(View.GONE);
            initExitRoomTask();
        }
    }

    /**
     * 统一处理课程状态变化后的后续操作
     */
    private void handleCourseStatusChanged() {
        // For End, initExitRoomTask runs twice, once through updateRoomHeaderView and once below;
        // the second call stops the first task, so one countdown remains. Start stops the start
        // poll and restarts the countdown, and UpComping restarts the poll.
        if (mCourseModel != null) {
            CourseStatus courseStatus = mCourseModel.getCourseStatus();
            logInfo("[handleCourseStatusChanged] 当前课程状态=" + courseStatus);
            
            // 更新界面显示
            updateRoomHeaderView();
            
            // 根据状态控制定时器
            if (courseStatus == CourseStatus.Start) {// 课上
                // 停止checkStatusTask（即将上课状态的检测任务）
                if (checkStatusTask != null) {
                    logInfo("[handleCourseStatusChanged] 停止checkStatusTask");
                    checkStatusTask.stop();
                    checkStatusTask = null;
                }
                // 启动上课计时器
                initTimerTask(mCourseModel);
                
            } else if (courseStatus == CourseStatus.UpComping) {// 课前
                // 启动即将上课状态的检测任务
                checkCourseStatus();
                
            } else if (courseStatus == CourseStatus.End) {// 课后
                // 停止所有上课相关的定时器
                if (scheduleTimeTask != null) {
                    logInfo("[handleCourseStatusChanged] 停止scheduleTimeTask");
                    scheduleTimeTask.stop();
                    scheduleTimeTask = null;
                }
                if (checkStatusTask != null) {
                    logInfo("[handleCourseStatusChanged] 停止checkStatusTask");
                    checkStatusTask.stop();
                    checkStatusTask = null;
                }
                // 启动课后退出倒计时
                initExitRoomTask();
            }
        }
    }
    
    /**
     * 刷新课程状态并更新UI（用于从后台返回前台时）
     */
    private void refreshCourseStatusAndUpdateUI() {
        // The course is fetched on a pool thread. Its result, or the existing course if the fetch
        // fails, drives handleCourseStatusChanged on the UI thread, so the timers restart either
        // way.
        if (mCourseModel == null) {
            logInfo("[refreshCourseStatusAndUpdateUI] mCourseModel is null");
            return;
        }
        
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                // 从服务器重新获取课程数据
                SimpleCourseModelView courseModelView = CourseService.getCourseDetail(mCourseModel.getId());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (courseModelView != null && "0".equals(courseModelView.getStatus()) && courseModelView.getData() != null) {
                            CourseModel newModel = courseModelView.getData();
                            initCourseModel(newModel);
                            logInfo("[refreshCourseStatusAndUpdateUI] 课程状态已刷新, courseStatus=" + newModel.getCourseStatus());
                        } else {
                            logInfo("[refreshCourseStatusAndUpdateUI] 获取最新课程信息失败，使用现有数据");
                        }
                        
                        // 统一调用状态变化处理
                        handleCourseStatusChanged();
                    }
                });
            }
        });
    }


    /**
     * RTM 登录结果回调
     * 登录成功后查询在线老师及其属性，再读取频道属性决定白板版本
     * 登录失败时回退到原版白板
     * @param isSuccess 是否登录成功
     */
    @Override
    public void loginResult(boolean isSuccess) {
        logInfo("[loginResult] RTM登录结果=" + isSuccess + ", isResumingFromBackground=" + isResumingFromBackground);
        // The first online user whose id differs from the local user's is taken as the teacher.
        // Their "liteWhiteBoard" attribute sets supportLite, and a failed read sets it to true,
        // before the channel attributes are read. With nobody else online, the board is switched
        // according to the current useLiteWhiteBoard without reading channel attributes. A members
        // failure falls back to the original board.
        if (isSuccess) {
            // 获取频道在线成员（在线状态未就绪时重试）
            requestMembersWithRetry(0, new ResultCallback<GetOnlineUsersResult>() {
                @Override
                public void onSuccess(GetOnlineUsersResult result) {
                    ArrayList<UserState> userStateList = result.getUserStateList();
                    String userId = null;
                    for (int i = 0; i < userStateList.size(); i++) {
                        final UserState state = userStateList.get(i);
                        if (!state.getUserId().equals("" + mediaConfig.userId)) {
                            userId = state.getUserId();
                            break;
                        }
                    }

                    logInfo("[loginResult] 找到老师userId=" + userId);

                    if (userId != null) {
                        RTMSDK.getInstance().getUserAttributes(userId, new ResultCallback<Metadata>() {
                            @Override
                            public void onSuccess(Metadata metadata) {
                                ArrayList<MetadataItem> data = metadata.getItems();
                                for (int j = 0; j < data.size(); j++) {
                                    MetadataItem item = data.get(j);
                                    // 读取轻量白板支持等级
                                    if (item.getKey().equals("liteWhiteBoard")) {
                                        String itemValue = item.getValue();
                                        // Only the value "v1" enables lite support; any other
                                        // value of this key disables it.
                                        supportLite = itemValue.equals("v1");
                                        break;
                                    }
                                }
                                fetchChannelAttributesWithRetry(0);

                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                logInfo("[loginResult] getUserAttributes failed, continue to fetch channel attributes");
                                // 属性获取失败时继续走频道属性，后续再决定白板
                                supportLite = true;
                                fetchChannelAttributesWithRetry(0);
                            }
                        });
                    } else {
                        // 只有当前用户在线，没有其他用户
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logInfo("useLiteWhiteBoard=" + useLiteWhiteBoard);
                                if (useLiteWhiteBoard) {
                                    switchToLiteWhiteBoard();
                                } else {
                                    logInfo("switchToOriginalWhiteBoard-2");
                                    switchToOriginalWhiteBoard();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    fallbackToOriginalWhiteBoard("在线状态获取失败，已回退到标准白板");
                }
            });
        } else {
            // RTM登录失败，确保白板处于可用状态
            logInfo("[loginResult] RTM 初始化失败，回退到原版白板");
            StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.rtm_login_fail);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 使用原版白板
                    useLiteWhiteBoard = false;
                    loadingBar.setVisibility(View.GONE);
                    // 有白板数据时切换到原版白板
                    if (mWhiteBoardModel != null) {
                        logInfo("switchToOriginalWhiteBoard-3");
                        switchToOriginalWhiteBoard();
                    }
                    if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                        Toast.makeText(mActivity, "实时消息初始化失败，已回退到标准白板", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 获取频道在线用户，在线状态未就绪时短延迟重试
     * @param attempt 当前尝试次数（从0开始）
     * @param callback 最终回调
     */
    private void requestMembersWithRetry(final int attempt, final ResultCallback<GetOnlineUsersResult> callback) {
        // Only the two presence-not-ready error codes are retried, each after 500 ms through
        // mainHandler. Any other error, or a fourth failure, goes to the caller's onFailure.
        RTMSDK.getInstance().getMembers(mediaConfig.channel, new ResultCallback<GetOnlineUsersResult>() {
            @Override
            public void onSuccess(GetOnlineUsersResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (shouldRetryGetMembers(errorInfo) && attempt < GET_MEMBERS_MAX_RETRY) {
                    logInfo("[loginResult] Presence not ready, retry getMembers: " + (attempt + 1));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestMembersWithRetry(attempt + 1, callback);
                        }
                    }, GET_MEMBERS_RETRY_DELAY_MS);
                    return;
                }
                callback.onFailure(errorInfo);
            }
        });
    }

    private boolean shouldRetryGetMembers(ErrorInfo errorInfo) {
        // A missing error or code counts as not retryable, so the caller fails at once.
        if (errorInfo == null || errorInfo.getErrorCode() == null) {
            return false;
        }
        return errorInfo.getErrorCode() == RtmConstants.RtmErrorCode.PRESENCE_NOT_CONNECTED
            || errorInfo.getErrorCode() == RtmConstants.RtmErrorCode.CHANNEL_PRESENCE_NOT_READY;
    }

    /**
     * 回退到原版白板并显示提示
     */
    private void fallbackToOriginalWhiteBoard(final String message) {
        // Clears both lite flags so later channel attributes cannot turn the lite board back on
        // until supportLite is set again. It switches to the original board only when a board
        // model exists, and shows the toast only while attached.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                useLiteWhiteBoard = false;
                supportLite = false;
                loadingBar.setVisibility(View.GONE);
                if (mWhiteBoardModel != null) {
                    logInfo("switchToOriginalWhiteBoard-4");
                    switchToOriginalWhiteBoard();
                }
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取RTM频道属性（用于确认曲谱、页码、白板版本），支持重试
     * @param retryCount 当前重试次数
     */
    private void fetchChannelAttributesWithRetry(final int retryCount) {
        // A reply without the "useLiteWhiteBoard" key, or a failed read, is retried after 500 ms
        // while retryCount is below 3, so there are at most four reads. After the last reply it
        // continues with whatever keys are present. Example: {musicScoreId "42", pageIndex "3",
        // useLiteWhiteBoard "1"} with supportLite true selects course score 42, sets pageIndex to
        // 3 and turns lite on, so switchToLiteWhiteBoard opens score 42 at page 3.
        RTMSDK.getInstance().getChannelAttributes(mediaConfig.channel, new ResultCallback<Metadata>() {
            @Override
            public void onSuccess(Metadata data) {
                logInfo("[fetchChannelAttributes] retry=" + retryCount + ", data=" + data.toString());
                boolean hasLiteFlag = false;
                ArrayList<MetadataItem> itemsCheck = data.getItems();
                for (int ci = 0; ci < itemsCheck.size(); ci++) {
                    if (itemsCheck.get(ci).getKey().equals("useLiteWhiteBoard")) {
                        hasLiteFlag = true;
                        break;
                    }
                }
                if (!hasLiteFlag && retryCount < 3) {
                    logInfo("[fetchChannelAttributes] 未获取到频道属性，第 " + (retryCount + 1) + " 次重试");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchChannelAttributesWithRetry(retryCount + 1);
                        }
                    }, 500);
                    return;
                }
                ArrayList<MetadataItem> items = data.getItems();
                for (int i = 0; i < items.size(); i++) {
                    MetadataItem item = items.get(i);
                    if (item.getKey().equals("musicScoreId")) {
                        if (mCourseModel.getMusicScores() != null) {
                            for (int j = 0; j < mCourseModel.getMusicScores().length; j++) {
                                MusicScoreModel musicScore = mCourseModel.getMusicScores()[j];
                                // The attribute value is compared as a number with each course
                                // score id. A value that matches no score leaves the current score
                                // unchanged.
                                if (Integer.parseInt(item.getValue()) == musicScore.getId()) {
                                    mWhiteBoardModel.setMusicScoreModel(musicScore);
                                    logInfo("[RTM] 找到曲谱: " + musicScore.getName());
                                    break;
                                }
                            }
                        }
                    } else if (item.getKey().equals("pageIndex")) {
                        pageIndex = Integer.parseInt(item.getValue());
                    } else if (item.getKey().equals("useLiteWhiteBoard")) {
                        // Without lite support the attribute is ignored and useLiteWhiteBoard
                        // keeps its previous value.
                        if (supportLite) {
                            useLiteWhiteBoard = item.getValue().equals("1");
                        }
                    }
                }

                // 如果服务器没有指定 musicScoreId 或未找到对应曲谱，使用列表中的第一张曲谱（默认显示）
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to the first course score only when no score is set at all,
                        // so an existing score is kept when musicScoreId is missing or unmatched.
                        if (mWhiteBoardModel != null && mWhiteBoardModel.getMusicScoreModel() == null 
                            && mCourseModel.getMusicScores() != null && mCourseModel.getMusicScores().length > 0) {
                            mWhiteBoardModel.setMusicScoreModel(mCourseModel.getMusicScores()[0]);
                            logInfo("[RTM] 未获取到musicScoreId，默认使用第一张曲谱");
                        }
                        
                        // 后台恢复流程中只检查并补充加载曲谱
                        if (isResumingFromBackground) {
                            logInfo("[fetchChannelAttributes] 后台恢复流程中，检查是否需要补充加载曲谱");
                            // 轻量级白板：检查曲谱是否已加载
                            if (useLiteWhiteBoard && mWhiteBoardModel != null && mWhiteBoardModel.getMusicScoreModel() != null) {
                                int loadedScoreId = LiteWhiteBoardService.getInstance().getLoadedMusicScoreId();
                                // A loaded score id of 0 is taken to mean the lite service has no
                                // score yet; only then is the score loaded at pageIndex.
                                if (loadedScoreId == 0) {
                                    // 曲谱未加载，补充加载
                                    logInfo("[fetchChannelAttributes] 后台恢复后补充加载曲谱");
                                    MusicScoreModel musicScoreModel = mWhiteBoardModel.getMusicScoreModel();
                                    String currentUserId = String.valueOf(mWhiteBoardModel.getUserId());
                                    LiteWhiteBoardService.getInstance().loadScenesAndSwitchToPage(musicScoreModel, currentUserId, false, pageIndex);
                                    emptyMusicScore.setVisibility(View.GONE);
                                }
                            }
                            return;
                        }
                        
                        logInfo("useLiteWhiteBoard=" + useLiteWhiteBoard);
                        // The normal path switches board versions here, and that switch also loads
                        // the chosen score and page.
                        if (useLiteWhiteBoard) {
                            switchToLiteWhiteBoard();
                        } else {
                            logInfo("switchToOriginalWhiteBoard-5");
                            switchToOriginalWhiteBoard();
                        }
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (retryCount < 3) {
                    logInfo("[fetchChannelAttributes] 获取失败，第 " + (retryCount + 1) + " 次重试");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchChannelAttributesWithRetry(retryCount + 1);
                        }
                    }, 500);
                    return;
                }
                logInfo("频道元数据不可用，已回退到标准白板");
                fallbackToOriginalWhiteBoard("频道元数据不可用，已回退到标准白板");
            }
        });
    }

    /**
     * 铃铛播放音乐
     */
    private void playRing() throws IOException {
        // Any player still playing from an earlier ring is released first, so rings do not
        // overlap. prepare runs synchronously on the calling thread, which here is the main thread
        // through handler.
        logInfo("[playRing] 开始播放响铃");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Activity activity = getActivity();
        if (activity == null) {
            logErr("[playRing] activity is null, skip");
            return;
        }
        mMediaPlayer = new MediaPlayer();
        AssetFileDescriptor fileDescriptor = activity.getAssets().openFd("music/ding.mp3");
        mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
        // MediaPlayer does not need the caller's descriptor to stay open once setDataSource
        // returns, so closing it here is allowed.
        fileDescriptor.close();
        mMediaPlayer.prepare();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        });
        // Returning false from onError makes MediaPlayer also call the completion listener, which
        // finds mMediaPlayer already null and does nothing.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                return false;
            }
        });
        mMediaPlayer.start();
        logInfo("[playRing] 响铃播放开始");
    }

    @Override
    public void receiveMessage(final String message) {
        logInfo("[receiveMessage] 收到RTM消息, length=" + (message != null ? message.length() : 0));
        // 优先检测是否为轻量级白板消息
        try {
            JSONObject jsonCheck = new JSONObject(message);
            int msgType = jsonCheck.optInt("type", -1);
            logInfo("[receiveMessage] msgType=" + msgType);
            
            if (DrawingSyncManager.getInstance().isLiteWhiteBoardMessage(msgType)) {
                // 特殊处理：开关变更消息需要在UI线程切换白板版本
                if (msgType == MessageType.SwitchWhiteBoardVersion.ordinal()) {
                    JSONObject data = jsonCheck.optJSONObject("data");
                    if (data != null) {
                        final boolean newUseLite = data.optBoolean("useLiteWhiteBoard", false);
                        mActivity.runOnUiThread(() -> {
                            if (newUseLite && !useLiteWhiteBoard) {
                                switchToLiteWhiteBoard();
                            } else if (!newUseLite && useLiteWhiteBoard) {
                                logInfo("switchToOriginalWhiteBoard-1");
                                switchToOriginalWhiteBoard();
                            }
                        });
                    }
                    return;
                }
                // 处理轻量级白板同步消息（仅轻量级模式）
                if (useLiteWhiteBoard) {
                    JSONObject liteData = jsonCheck.optJSONObject("data");
                    logInfo("[receiveMessage] 轻量级白板同步消息, msgType=" + msgType);
                    DrawingSyncManager.getInstance().handleMessage(msgType, liteData);
                }
                return;
            }
        } catch (JSONException e) {
            // 非标准JSON，继续走原有Gson解析
            logErr("[receiveMessage] 解析RTM消息失败: " + e.getMessage());
        }

        Gson gson = new Gson();
        RTMessageModel rtMessageModel = gson.fromJson(message, RTMessageModel.class);
        logInfo("[receiveMessage] 解析消息类型=" + rtMessageModel.getType());

        if (rtMessageModel.getType() == MessageType.EnablePen.ordinal()) {

            // Enabling only sets isPenOn. Disabling also switches an active pencil back to the
            // hand tool and resets the button on the UI thread.
            if (rtMessageModel.getData().isOn()) {
                isPenOn = true;
                logInfo("[receiveMessage] 老师开启画笔");
                StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.enable_pen, "{\"on\":true}");
            } else {
                isPenOn = false;
                logInfo("[receiveMessage] 老师关闭画笔");
                StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.enable_pen, "{\"on\":false}");

                // 禁用画笔（消息在RTM回调线程，界面在UI线程更新）
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isPencilOn) {
                            if (useLiteWhiteBoard) {
                                LiteWhiteBoardService.getInstance().setCurrentTool(DrawingTool.HAND);
                                LiteWhiteBoardService.getInstance().setDrawingEnabled(false);
                            } else {
                                WhiteBoardService.getInstance().getSdk().muteWritable(true, false);
                            }
                            Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.icon_tool_pencil);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            btnPencil.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(),R.drawable.circle_tool_bg_light,null));
                            btnPencil.setCompoundDrawables(drawable, null, null, null);
                            isPencilOn = false;
                        }
                    }
                });
            }

        } else if (rtMessageModel.getType() == MessageType.RingBell.ordinal()) {// 铃铛
            // The ring plays and shows a prompt through showDialog, which replaces any waiting or
            // half-leave dialog. A dismissal 5 s later is scheduled on dingHandler for each ring.
            logInfo("[receiveMessage] 收到响铃消息");
            StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.ring_bell);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        playRing();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // 取消上一次dialog
                    if (ringDialog != null && ringDialog.isShowing()) {
                        ringDialog.dismiss();
                    }

                    if (isAdded() && getActivity() != null) {
                        ringDialog = showDialog(getString(R.string.ring_text), getString(R.string.ring_title), false);
                    }
                }
            });

            dingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ringDialog != null && ringDialog.isShowing()) {
                        ringDialog.dismiss();
                    }
                }
            }, 5000);

        } else if (rtMessageModel.getType() == MessageType.AddStar.ordinal()) {// 鲜花
            // The star count is taken as given from the message and replaces the shown number,
            // rather than being added to it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AnimUtil.getInstance().playAnimation(mActivity, loadingBar, ivStar);
                    if (tvStarCount != null) {
                        logInfo("[ROOM] ，收到鲜花，数量=" + rtMessageModel.getData().getStarCount());
                        StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.receive_star, "{\"star\":" + rtMessageModel.getData().getStarCount() + "}");
                        tvStarCount.setText(String.valueOf(rtMessageModel.getData().getStarCount()));
                    }
                }
            });

        } else if (rtMessageModel.getType() == MessageType.SwitchVideo.ordinal()) {// 视频
            // The student video is shrunk first so only one tile is zoomed. Then cameraType 1
            // shrinks the teacher video and any other value zooms it, using the method set that
            // matches the course layout.
            logInfo("[receiveMessage] 收到视频切换消息, cameraType=" + rtMessageModel.getData().getCameraType());
            StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.switch_video, "{\"cameraType\":" + rtMessageModel.getData().getCameraType() + "}");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    logInfo("[ROOM] ，收到老师的视频命令，getCameraType=" + rtMessageModel.getData().getCameraType());
                    // cameraType为1时缩小老师视频，否则放大
                    if(mCourseModel.getVideoLayout() == 1){
                        if(isStudentZoom){
                            doNormalShrinkClick(studentVideoContainer, btnStudentVideoShrink, false);
                            isStudentZoom = false;
                        }
                        if (rtMessageModel.getData().getCameraType() == 1) {
                            doNormalShrinkClick(teacherVideoContainer, btnTeacherVideoShrink, true);
                            isTeacherZoom = false;
                        } else {
                            doNormalZoomClick(teacherVideoContainer, btnTeacherVideoShrink, true);
                            isTeacherZoom = true;
                        }
                    }else{
                        if (isStudentZoom) {
                            doEagleStudentShrinkClick();
                            isStudentZoom = false;
                        }
                        if (rtMessageModel.getData().getCameraType() == 1) {
                            doEagleTeacherShrinkClick();
                            isTeacherZoom = false;
                        } else {
                            doEagleTeacherZoomClick();
                            isTeacherZoom = true;
                        }
                    }
                }
            });
        } else if (rtMessageModel.getType() == MessageType.KickoutRoom.ordinal()) {
            // On the main thread it releases only the original board, leaves the channel and
            // unregisters. It then marks the logout and hands over to the kick-out listener; RTM
            // logout is left to onDestroy.
            logInfo("[receiveMessage] 收到踢出房间消息");
            StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.exit_room, "{\"from\":\"kickout\"}");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 释放原版白板
                    if (!useLiteWhiteBoard) {
                        WhiteBoardService.getInstance().getSdk().release();
                    }
                    RtcService.getInstance().leaveChannel();
                    RtcService.getInstance().unRegisterMediaEvent(RoomLiveFragment.this);

                    isExecLogout = true;
                    if (getOnKickOutListener() != null) {
                        getOnKickOutListener().kickOut();
                    }
                }
            });

        } else if (rtMessageModel.getType() == MessageType.UpdateWhiteBoard.ordinal()) {//更新白板
            // A score id missing from the course list is ignored. A match replaces the board
            // model's score and reloads the board on the UI thread.
            logInfo("[receiveMessage] 收到更新白板消息, musicScoreId=" + rtMessageModel.getData().getMusicScoreId());
            StatictisEventUtil.addEvent(mActivity, PageStatus.room, EventStatus.sync_music_score, "{\"musicScoreId\":" + rtMessageModel.getData().getMusicScoreId() + "}");

            if (mCourseModel != null && mCourseModel.getMusicScores() != null) {
                for (int i = 0; i < mCourseModel.getMusicScores().length; i++) {
                    MusicScoreModel musicScore = mCourseModel.getMusicScores()[i];
                    if (rtMessageModel.getData().getMusicScoreId() == musicScore.getId()) {
                        mWhiteBoardModel.setMusicScoreModel(musicScore);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadWhiteboard();
                            }
                        });
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void loginOut(boolean isSuccess) {
        logInfo("[loginOut] result=" + isSuccess + ", isReconnect=" + isReconnect);
        if (isReconnect) {
            // 主动重连流程：延迟确保登出动作处理完成
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 等待500ms确保 loginOut 处理完成
                        Thread.sleep(500);

                        // 释放RTM以便重连
                        RTMSDK.getInstance().releaseForReconnect();
                        Thread.sleep(300);

                        logInfo("[loginOut] 重连: 开始刷新房间配置");
                        boolean refreshResult = refreshRoomSessionConfig();
                        // On a refresh failure the engines stay released and the user has to
                        // reconnect again.
                        if (!refreshResult) {
                            isReconnect = false;
                            logErr("[loginOut] 重连: 房间配置刷新失败");
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingBar.setVisibility(View.GONE);
                                    Toast.makeText(mActivity, "重连失败，房间配置刷新失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // 刷新失败也要返回，防止使用过期的Token或配置导致无法连接
                            return;
                        }
                    } catch (InterruptedException e) {
                        logErr("[loginOut] 重连等待被中断: " + e.getMessage());
                        isReconnect = false;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(View.GONE);
                                Toast.makeText(mActivity, "重连失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    logInfo("[loginOut] 重连: 房间配置刷新成功，开始重新初始化引擎");
                    try {
                        initVideoEngine(mediaConfig);

                        // 重新初始化RTM引擎
                        initRTMEngine(mediaConfig);
                    } catch (Exception e) {
                        logErr("[loginOut] 重连: 引擎初始化失败: " + e.getMessage());
                        isReconnect = false;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(View.GONE);
                                Toast.makeText(mActivity, "重连失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    // 回到主线程更新UI
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                isReconnect = false;

                                // 重新初始化白板视图
                                initWhiteBoardViewOnly();

                                // 更新房间UI
                                updateRoomUIAfterInit();
                                // 注意：此时 RTM 刚开始登录，曲谱数据稍后由 RTM 回调 loginResult 加载
                                logInfo("[loginOut] 重连完成，等待 RTM 回调加载曲谱");
                            } catch (Exception e) {
                                logErr("[loginOut] 重连: 白板恢复失败: " + e.getMessage());
                                loadingBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public boolean registerUserAttr() {
        // 设置用户属性
        RTMSDK.getInstance().buildWhiteBoardAttrUserMeta(String.valueOf(mediaConfig.userId), "1.2.4");
        return true;
    }

    /**
     * Used only by the kick-out message handler. When it returns null, the kick-out still releases
     * RTC and the board but nothing closes the screen.
     */
    public OnKickOutListener getOnKickOutListener() {
        return onKickOutListener;
    }

    public void setOnKickOutListener(OnKickOutListener onKickOutListener) {
        this.onKickOutListener = onKickOutListener;
    }

    /**
     * Set by the host through setOnKickOutListener and stays null until then.
     */
    private OnKickOutListener onKickOutListener;
}
