/*
 * Keeps a single per-process whiteboard session that ties a score's pages to the drawing canvas
 * and to DrawingSyncManager. loadScenes builds one scene per page and tags each with a load
 * counter. switchToPage points currentSceneIndex at a scene and fetches its image with Glide, then
 * replays that scene's strokes on the canvas once the image is shown. Local strokes and erasures
 * flow from canvas listeners into the current scene and out to the sync manager. Incoming sync
 * messages update the addressed scene and touch the canvas only when that page is current, and the
 * teacher flag decides who broadcasts page changes and clears and who answers full-sync requests.
 */
package com.mirelin.whiteboardlibrary.lite.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mirelin.common.models.MusicScoreModel;
import com.mirelin.common.models.MusicScorePageModel;
import com.mirelin.whiteboardlibrary.lite.model.DrawingTool;
import com.mirelin.whiteboardlibrary.lite.model.LiteWhiteBoardScene;
import com.mirelin.whiteboardlibrary.lite.model.Stroke;
import com.mirelin.whiteboardlibrary.lite.view.LiteWhiteBoardView;

import java.util.ArrayList;
import java.util.List;

/**
 * LiteWhiteBoard 核心服务
 *
 * 单例模式，管理白板场景、涂鸦同步、页码切换
 * 协调画布（涂鸦）和 LiteWhiteBoardView（显示）之间的数据流
 *
 * 使用流程：
 * 1. getInstance().init(context, whiteBoardView)
 * 2. getInstance().loadScenes(musicScoreModel, userId, isTeacher)
 * 3. getInstance().switchToPage(index)
 * 4. getInstance().setCurrentTool(DrawingTool.PEN)
 * 5. getInstance().setColor(Color.RED)
 */
public class LiteWhiteBoardService {

    private static final String TAG = "[LiteWhiteBoard]";

    /**
     * Created lazily by getInstance. Only that method is synchronized, so the instance fields
     * below are not guarded against concurrent access.
     */
    private static LiteWhiteBoardService sInstance;

    private Context appContext;
    private LiteWhiteBoardView whiteBoardView;

    private final List<LiteWhiteBoardScene> scenes = new ArrayList<>();
    /**
     * Index into scenes of the page being shown. Every path that reads it checks it against
     * scenes.size(), because the list can be emptied by loadScenes, destroy or reset while this
     * value stays at 0.
     */
    private int currentSceneIndex = 0;

    private String currentUserId = "";
    private boolean isTeacher = false;

    /** 每次 loadScenes 递增，用于过滤过期的图片加载回调 */
    private volatile long loadId = 0;

    /** 当前加载的曲谱ID */
    private int loadedMusicScoreId = 0;

    /**
     * 页面未给出尺寸时使用的默认宽高，宽度同时作为画布宽度上限
     */
    private static final float DEFAULT_WIDTH = 826f;
    private static final float DEFAULT_HEIGHT = 1170f;

    private LiteWhiteBoardService() {}

    /**
     * Double calls return the same object. The lock makes the null check and the assignment
     * atomic, so two threads cannot each create an instance.
     */
    public static synchronized LiteWhiteBoardService getInstance() {
        if (sInstance == null) {
            sInstance = new LiteWhiteBoardService();
        }
        return sInstance;
    }

    /**
     * 初始化服务
     */
    public void init(Context context, LiteWhiteBoardView whiteBoardView) {
        // The application context is stored, not the caller's, so the Glide requests below are
        // bound to the application lifetime rather than to an activity.
        this.appContext = context.getApplicationContext();
        this.whiteBoardView = whiteBoardView;
        // Listener wiring needs the view, so init must run before any stroke can be drawn. Without
        // it, setupCallbacks returns early and local drawing never reaches the scenes or the sync
        // manager.
        setupCallbacks();
        setupSyncManager();
    }

    /**
     * 获取白板视图
     */
    public LiteWhiteBoardView getWhiteBoardView() {
        return whiteBoardView;
    }

    /**
     * 获取场景列表
     */
    public List<LiteWhiteBoardScene> getScenes() {
        return scenes;
    }

    /**
     * 获取当前加载的曲谱ID
     */
    public int getLoadedMusicScoreId() {
        return loadedMusicScoreId;
    }

    /**
     * 获取当前页码
     */
    public int getCurrentSceneIndex() {
        return currentSceneIndex;
    }

    /**
     * 设置回调（连接画布和 Service）
     */
    private void setupCallbacks() {
        if (whiteBoardView == null) return;

        // A locally drawn stroke is stored in the current page's scene first. A later page switch
        // then replays it through reloadStrokes, even though the canvas is cleared and reloaded.
        whiteBoardView.getDrawingCanvas().setOnStrokeAddedListener(stroke -> {
            if (currentSceneIndex < scenes.size()) {
                scenes.get(currentSceneIndex).addStroke(stroke);
            }
            // The page index sent is the one current when the stroke finished. A remote receiver
            // stores it under that page, not under whatever page it is showing.
            DrawingSyncManager.getInstance().sendStroke(stroke, currentSceneIndex);
        });

        whiteBoardView.getDrawingCanvas().setOnStrokeErasedListener(strokeId -> {
            if (currentSceneIndex < scenes.size()) {
                scenes.get(currentSceneIndex).removeStroke(strokeId);
            }
            DrawingSyncManager.getInstance().sendErase(strokeId, currentSceneIndex);
        });
    }

    /**
     * 设置同步管理器回调
     */
    private void setupSyncManager() {
        DrawingSyncManager sync = DrawingSyncManager.getInstance();

        // Registration replaces the sync manager's listeners with these handlers. It runs from
        // init and again at the end of each loadScenes.
        sync.setOnStrokeReceivedListener(this::handleReceivedStroke);
        sync.setOnEraseReceivedListener(this::handleReceivedErase);
        sync.setOnClearReceivedListener(this::handleReceivedClear);
        sync.setOnPageChangeReceivedListener(this::handleReceivedPageChange);
        sync.setOnFullSyncReceivedListener(this::handleFullSync);
        sync.setOnSyncRequestReceivedListener(this::handleSyncRequest);
    }

    // ==================== 公共方法 ====================

    /**
     * 加载曲谱场景
     *
     * @param musicScore 曲谱模型
     * @param userId     当前用户ID
     * @param isTeacher  是否是老师
     */
    public void loadScenes(MusicScoreModel musicScore, String userId, boolean isTeacher) {
        // User, role and score id are overwritten before the page list is checked, so they change
        // even when the score has no pages and no scenes are built.
        this.currentUserId = userId;
        this.isTeacher = isTeacher;
        this.loadedMusicScoreId = musicScore.getId();

        // 递增 loadId，使旧的异步图片回调自动过期
        final long myLoadId = ++loadId;

        // 设置当前用户ID用于用户识别绘制
        if (whiteBoardView != null) {
            whiteBoardView.getDrawingCanvas().setCurrentUserId(userId);
        }

        // 清空现有场景
        scenes.clear();
        currentSceneIndex = 0;

        // 从曲谱模型创建场景列表
        MusicScorePageModel[] pages = musicScore.getPages();

        // With a null page array the method returns before logging or re-registering sync
        // listeners, leaving an empty scene list and currentSceneIndex at 0.
        if (pages == null) return;

        for (int i = 0; i < pages.length; i++) {
            MusicScorePageModel page = pages[i];

            // 计算画布尺寸（保持宽高比）
            float pageWidth = page.getWidth() > 0 ? page.getWidth() : DEFAULT_WIDTH;
            float pageHeight = page.getHeight() > 0 ? page.getHeight() : DEFAULT_HEIGHT;
            // Width is capped at DEFAULT_WIDTH and height is scaled to keep the page's ratio. A
            // 1652x2340 page becomes 826 by 826*2340/1652 = 1170, and a 600x900 page stays 600x900
            // because it is already narrower than the cap.
            float canvasWidth = Math.min(DEFAULT_WIDTH, pageWidth);
            float canvasHeight = canvasWidth * pageHeight / pageWidth;

            String imageUrl = page.getPicUrl();
            imageUrl = emptyIfNull(imageUrl);

            // Each scene records myLoadId. loadImageForCurrentScene later compares it with the
            // live loadId to tell whether the scene list has been rebuilt since its image request
            // started.
            LiteWhiteBoardScene scene = new LiteWhiteBoardScene(
                    i, imageUrl, canvasWidth, canvasHeight, myLoadId);
            scenes.add(scene);
        }

        // 设置同步管理器
        setupSyncManager();

        Log.i(TAG, "Loaded " + scenes.size() + " scenes, userId=" + userId
                + ", isTeacher=" + isTeacher);
    }

    /**
     * 加载场景并切换到指定页
     */
    public void loadScenesAndSwitchToPage(MusicScoreModel musicScore, String userId, boolean isTeacher, int pageIndex) {
        // Loading resets currentSceneIndex to 0, so the requested page is applied afterwards.
        loadScenes(musicScore, userId, isTeacher);
        if (!scenes.isEmpty()) {
            // The index is clamped into range instead of rejected. With 5 scenes, 7 becomes 4 and
            // -2 becomes 0.
            int safePage = Math.max(0, Math.min(pageIndex, scenes.size() - 1));
            // Passing false means no page-change broadcast goes out, even for a teacher.
            switchToPage(safePage, false);

            // 学生：切换页码后立刻向老师请求该页的全量笔迹
            if (!isTeacher) {
                // The local student scene starts without strokes after a reload, so the strokes
                // are fetched from the teacher. handleFullSync fills the scene when the reply
                // arrives.
                DrawingSyncManager.getInstance().requestFullSync(safePage);
                Log.i(TAG, "Student requested full sync for page: " + safePage);
            }
        }
    }

    /**
     * 切换到指定页
     */
    public void switchToPage(int pageIndex, boolean isFromSystem) {
        // Out-of-range indexes are logged and ignored, leaving the current page, the sync
        // manager's page and the view unchanged.
        if (pageIndex < 0 || pageIndex >= scenes.size()) {
            Log.e(TAG, "Invalid page index: " + pageIndex);
            return;
        }

        currentSceneIndex = pageIndex;

        // The sync manager's page is updated before the image load, whether the switch is local or
        // remote.
        DrawingSyncManager.getInstance().setCurrentPage(pageIndex);

        // 加载当前页的图片
        loadImageForCurrentScene();

        // 广播页码变化（老师）
        if (isFromSystem && isTeacher) {
            // Only a teacher-initiated switch is broadcast. A switch driven by a received page
            // change passes false, so it never echoes back.
            DrawingSyncManager.getInstance().sendPageChange(pageIndex);
        }

        Log.i(TAG, "Switched to page: " + pageIndex);
    }

    /**
     * Entry point for user-driven switches. It is treated as originating locally, so a teacher
     * broadcasts it.
     */
    public void switchToPage(int pageIndex) {
        switchToPage(pageIndex, true);
    }

    /**
     * 清空当前页涂鸦
     */
    public void clearCurrentPage() {
        // The scene model and the canvas are both cleared, so switching away and back does not
        // restore the cleared strokes.
        if (currentSceneIndex < scenes.size()) {
            scenes.get(currentSceneIndex).clearStrokes();
            if (whiteBoardView != null) {
                whiteBoardView.getDrawingCanvas().clearAll();
            }
            // Students clear only their own view. Only the teacher's clear is sent to others,
            // where handleReceivedClear applies it.
            if (isTeacher) {
                DrawingSyncManager.getInstance().sendClear(currentSceneIndex);
            }
        }
    }

    /**
     * 设置绘制模式（开启/关闭）
     */
    public void setDrawingEnabled(boolean enabled) {
        if (whiteBoardView != null) {
            whiteBoardView.getDrawingCanvas().setDrawingEnabled(enabled);
        }
    }

    /**
     * 设置当前工具
     */
    public void setCurrentTool(DrawingTool tool) {
        if (whiteBoardView != null) {
            whiteBoardView.getDrawingCanvas().setCurrentTool(tool);
        }
    }

    /**
     * 设置当前颜色
     */
    public void setColor(int color) {
        if (whiteBoardView != null) {
            whiteBoardView.getDrawingCanvas().setCurrentColor(color);
        }
    }

    /**
     * 设置线宽
     */
    public void setLineWidth(float width) {
        if (whiteBoardView != null) {
            whiteBoardView.getDrawingCanvas().setLineWidth(width);
        }
    }

    /**
     * 截取当前页快照
     */
    public void captureCurrentPage(CaptureCallback callback) {
        // The callback always runs synchronously on the calling thread, with null when no view was
        // set through init.
        if (whiteBoardView == null) {
            callback.onCaptured(null);
            return;
        }
        Bitmap snapshot = whiteBoardView.captureSnapshot();
        callback.onCaptured(snapshot);
    }

    /**
     * 销毁服务：清空场景与画面，保留回调和同步管理器
     */
    public void destroy() {
        // 清空数据
        scenes.clear();
        // User id, role, loaded score id, loadId and the sync listeners are kept, so a following
        // loadScenes can reuse the same wiring.
        currentSceneIndex = 0;

        // 清除 View 引用中的资源
        if (whiteBoardView != null) {
            whiteBoardView.getDrawingCanvas().clearAll();
            whiteBoardView.setCurrentImage(null);
        }

        Log.i(TAG, "Destroyed");
    }

    /**
     * 完整重置所有状态
     */
    public void reset() {
        // Unlike destroy, this also restores the canvas to the hand tool with drawing off and
        // resets the sync manager. loadId is not changed here.
        scenes.clear();
        currentSceneIndex = 0;
        currentUserId = "";
        isTeacher = false;
        loadedMusicScoreId = 0;

        if (whiteBoardView != null) {
            whiteBoardView.getDrawingCanvas().clearAll();
            whiteBoardView.getDrawingCanvas().setCurrentTool(DrawingTool.HAND);
            whiteBoardView.getDrawingCanvas().setDrawingEnabled(false);
            whiteBoardView.getDrawingCanvas().setCurrentUserId("");
            whiteBoardView.setCurrentImage(null);
        }

        // Resetting the sync manager is the step that separates reset from destroy on the network
        // side.
        DrawingSyncManager.getInstance().reset();

        Log.i(TAG, "LiteWhiteBoardService reset");
    }

    // ==================== 内部方法 ====================

    /**
     * 加载当前场景的图片
     */
    private void loadImageForCurrentScene() {
        // Without a context or view nothing is shown. switchToPage has already moved
        // currentSceneIndex by then.
        if (appContext == null || whiteBoardView == null) return;
        if (currentSceneIndex >= scenes.size()) return;

        LiteWhiteBoardScene scene = scenes.get(currentSceneIndex);
        // The expected id comes from the scene rather than the live counter. A request started
        // after a reload therefore carries the new id, while one started before it carries the old
        // id.
        final long expectedLoadId = scene.getLoadId();

        // A cached bitmap is shown at once, with no network request. No neighbouring pages are
        // preloaded on this path, because preloading runs only from a completed fetch.
        if (scene.getImage() != null) {
            whiteBoardView.setCurrentImage(scene.getImage());
            whiteBoardView.getDrawingCanvas().reloadStrokes(scene.getStrokes());
            whiteBoardView.hideLoading();
        } else {
            whiteBoardView.showLoading();

            // The page index is captured because currentSceneIndex may change before Glide
            // answers. The callback needs the page it was started for.
            final int targetPageIndex = currentSceneIndex;
            Glide.with(appContext)
                    .asBitmap()
                    .load(scene.getImageUrl())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // 场景已重新加载（loadId 变化）— 丢弃此结果
                            if (expectedLoadId != loadId) {
                                // A mismatch means loadScenes ran after this request began. The
                                // bitmap is dropped so it cannot be stored in a scene that now
                                // belongs to a different score.
                                Log.w(TAG, "Discarding stale image callback for page="
                                        + targetPageIndex + ", expectedLoadId=" + expectedLoadId
                                        + ", currentLoadId=" + loadId);
                                return;
                            }

                            // 存储到对应场景
                            if (targetPageIndex < scenes.size()) {
                                // The bitmap is cached on its scene even if the user has moved to
                                // another page. Returning to this page then takes the cached path.
                                scenes.get(targetPageIndex).setImage(resource);
                            }

                            // 如果这个回调对应的页仍是当前页，更新 UI
                            if (targetPageIndex == currentSceneIndex && whiteBoardView != null) {
                                // The view changes only if this page is still shown. Otherwise a
                                // slow response for an earlier page would overwrite the current
                                // one.
                                whiteBoardView.setCurrentImage(resource);
                                // 重新载入该页的笔迹
                                if (targetPageIndex < scenes.size()) {
                                    whiteBoardView.getDrawingCanvas().reloadStrokes(
                                            scenes.get(targetPageIndex).getStrokes());
                                }
                                whiteBoardView.hideLoading();
                            }
                            
                            // 预加载相邻页
                            preloadAdjacentPages(targetPageIndex);

                            // Preloading follows every successful fetch, including one whose page
                            // is no longer current. Its neighbours are those of the fetched page,
                            // not of the current page.
                            Log.i(TAG, "Loaded image for page: " + targetPageIndex);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // On failure the spinner is hidden but no image is cached. The next
                            // switch to this page therefore tries the network again.
                            if (whiteBoardView != null) {
                                whiteBoardView.hideLoading();
                            }
                            Log.e(TAG, "Failed to load image for page: " + targetPageIndex);
                        }
                    });
        }
    }
    
    /**
     * 预加载相邻页面（前一页和后一页）
     */
    private void preloadAdjacentPages(int currentPageIndex) {
        // Up to two pages are fetched: the one before and the one after. For page 0 only page 1
        // qualifies, because -1 fails the range check.
        if (appContext == null) return;
        // The live counter is captured at the start. A preload that finishes after a later
        // loadScenes is discarded instead of being cached on a new score's scene.
        final long expectedLoadId = loadId;
        int[] adjacentPages = {currentPageIndex - 1, currentPageIndex + 1};
        for (int pageIndex : adjacentPages) {
            if (pageIndex < 0 || pageIndex >= scenes.size()) continue;
            // A page that already has a bitmap is skipped, so repeated visits do not refetch it.
            if (scenes.get(pageIndex).getImage() != null) continue;  // 已加载
            Glide.with(appContext)
                    .asBitmap()
                    .load(scenes.get(pageIndex).getImageUrl())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // 曲谱已重新加载时丢弃
                            if (expectedLoadId == loadId && pageIndex < scenes.size()) {
                                // Preloaded bitmaps are only cached and never shown. They appear
                                // when switchToPage reaches the page and takes the cached-image
                                // branch.
                                scenes.get(pageIndex).setImage(resource);
                                Log.i(TAG, "Preloaded image for page: " + pageIndex);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }
    }

    // ==================== 同步消息处理 ====================

    private void handleReceivedStroke(int pageIndex, Stroke stroke) {
        // Strokes for pages other than the current one are still stored, so they appear when that
        // page is shown. The canvas is updated directly only for the visible page.
        if (pageIndex < scenes.size()) {
            scenes.get(pageIndex).addStroke(stroke);
            if (pageIndex == currentSceneIndex && whiteBoardView != null) {
                whiteBoardView.getDrawingCanvas().addStroke(stroke);
            }
        }
    }

    private void handleReceivedErase(int pageIndex, String strokeId) {
        if (pageIndex < scenes.size()) {
            // Erasure uses the stroke id, so the stroke is removed from the scene and, if visible,
            // from the canvas, whichever user drew it.
            scenes.get(pageIndex).removeStroke(strokeId);
            if (pageIndex == currentSceneIndex && whiteBoardView != null) {
                whiteBoardView.getDrawingCanvas().removeStroke(strokeId);
            }
        }
    }

    private void handleReceivedClear(int pageIndex) {
        if (pageIndex < scenes.size()) {
            // Like a local clear, this empties the scene model too, so the strokes do not come
            // back on a page switch.
            scenes.get(pageIndex).clearStrokes();
            if (pageIndex == currentSceneIndex && whiteBoardView != null) {
                whiteBoardView.getDrawingCanvas().clearAll();
            }
        }
    }

    private void handleReceivedPageChange(int pageIndex) {
        // 学生收到老师页码变化
        if (!isTeacher) {
            // Teachers ignore page-change messages. A student follows without rebroadcasting, then
            // immediately asks for that page's strokes.
            switchToPage(pageIndex, false);
            // 请求全量笔迹同步
            DrawingSyncManager.getInstance().requestFullSync(pageIndex);
            Log.i(TAG, "Student received page change to " + pageIndex + ", requesting full sync");
        }
    }

    private void handleSyncRequest(int pageIndex) {
        // 老师收到同步请求，发送全量笔迹数据
        if (isTeacher && pageIndex >= 0 && pageIndex < scenes.size()) {
            // The teacher replies with the scene's current stroke list for the requested page.
            // Out-of-range requests and requests received by students are ignored.
            List<Stroke> strokes =
                    scenes.get(pageIndex).getStrokes();
            DrawingSyncManager.getInstance().sendFullSync(pageIndex, strokes);
        }
    }

    private void handleFullSync(int pageIndex, List<Stroke> strokes) {
        // 收到全量笔迹数据
        if (pageIndex >= 0 && pageIndex < scenes.size()) {
            // A full sync replaces the scene's strokes instead of merging them. Strokes added
            // locally before the reply arrives are overwritten for that page.
            scenes.get(pageIndex).setStrokes(strokes);
            if (pageIndex == currentSceneIndex && whiteBoardView != null) {
                // 完全替换当前页笔迹
                whiteBoardView.getDrawingCanvas().reloadStrokes(strokes);
            }
        }
    }

    /**
     * URL 处理：null 转为空字符串，其余原样返回
     */
    private String emptyIfNull(String url) {
        // Guarantees every scene gets a non-null URL string.
        if (url == null) return "";
        return url;
    }

    // ==================== 回调接口 ====================

    /**
     * 截图回调
     */
    public interface CaptureCallback {
        /**
         * Called once per captureCurrentPage call, with null when there is no view.
         */
        void onCaptured(Bitmap snapshot);
    }
}
