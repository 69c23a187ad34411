/*
 * Exercises the screen for an upcoming lesson against the test server. It covers the score and
 * requirement panes, importing the last lesson's scores and requirements, the H5 pages opened for
 * a score, for upload and for requirement editing, unbinding a score through its popup menu,
 * reloading both panes when the activity returns to the foreground, and reordering scores with a
 * long-press drag. Helpers open the activity with a course fetched through CourseService, read the
 * row texts shown after running the main looper, and read the server's stored score ids and
 * requirement under its lock, so the screen can be compared with what the server holds.
 */
package com.mirelin.pianostudy;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.web.container.H5Activity;
import com.google.gson.JsonElement;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.utils.Fetch;
import com.mirelin.pianostudy.activities.UpComingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpComingTest extends AppTestBase {
    /**
     * The course detail is fetched with the same token and device number and passed whole as the
     * courseModel extra.
     */
    private UpComingActivity open(int courseId) {
        loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        Fetch.init(app, TOKEN, MainApplication.getDeviceNumber(app)); // as HomeActivity does before any lesson opens
        Intent i = new Intent(app, UpComingActivity.class).putExtra("courseModel", CourseService.getCourseDetail(courseId).getData());
        return launch(UpComingActivity.class, i);
    }

    /**
     * Both panes use the same child ids (empty_view, btn_import, the lists), so each lookup starts
     * from its container.
     */
    private static View pane(UpComingActivity a, int container, int id) {
        return a.findViewById(container).findViewById(id);
    }

    private static RecyclerView scores(UpComingActivity a) {
        return (RecyclerView) pane(a, R.id.music_score_container, R.id.list_view_music);
    }

    /** Texts of a pane's list rows (view id textId), in displayed order. */
    private static List<String> rows(RecyclerView list, int textId) {
        // Running the looper for 100 ms lets pending adapter and layout work finish before view
        // holders are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> l = new ArrayList<>();
        // A hidden list gives an empty result; a row that is not laid out gives a null view holder
        // and a NullPointerException, so every row must fit on screen.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            l.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return l;
    }

    /** Score ids of the lesson as the server stores them. */
    private List<Integer> stored(int courseId) {
        List<Integer> ids = new ArrayList<>();
        synchronized (server) {
            // Ids are returned in array order, so the assertions on them also check the stored
            // order.
            for (JsonElement s : server.courses.get(courseId).getAsJsonArray("musicScores")) {
                ids.add(s.getAsJsonObject().get("id").getAsInt());
            }
        }
        return ids;
    }

    private String storedRequirement(int courseId) {
        synchronized (server) {
            JsonElement r = server.courses.get(courseId).get("requirement");
            // A requirement that is not a JSON object counts as empty text.
            return r.isJsonObject() ? r.getAsJsonObject().get("content").getAsString() : "";
        }
    }

    private String openedUrl(UpComingActivity a) {
        // Each call takes the next started activity off the shadow's queue, so every click is
        // checked against its own intent; if nothing was started, the result is null and the test
        // fails.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void importOpenUnbindAndEditForUpcomingLesson() {
        // Course 102 starts with both panes showing their empty views.
        UpComingActivity a = open(102);
        assertEquals(View.VISIBLE, pane(a, R.id.music_score_container, R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, pane(a, R.id.demand_container, R.id.empty_view).getVisibility());

        // 导入上节课（103）的曲谱和课程要求
        pane(a, R.id.music_score_container, R.id.btn_import).performClick();
        waitFor("scores imported", () -> rows(scores(a), R.id.music_title).size() == 2);
        assertEquals(Arrays.asList("欢乐颂", "我的练习曲"), rows(scores(a), R.id.music_title));
        // The two imported titles are stored as ids 2 and 3, in the same order as displayed.
        assertEquals(Arrays.asList(2, 3), stored(102));
        pane(a, R.id.demand_container, R.id.btn_import).performClick();
        waitFor("requirements saved", () -> storedRequirement(102).equals("欢乐颂完整弹奏"));
        // The first row shows the stored content: when only the content changes to 只练右手 below,
        // only the first row changes.
        assertEquals(Arrays.asList("欢乐颂完整弹奏", "注意指法", "每天练习20分钟"),
                rows((RecyclerView) pane(a, R.id.demand_container, R.id.list_view_require), R.id.tv_option));

        // 打开曲谱、上传曲谱、编辑课程要求都进 H5
        View first = scores(a).findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.item_container).performClick();
        assertTrue(openedUrl(a).contains("/music/score/detail?courseId=102&musicScoreId=2&musicScoreType=1"));
        pane(a, R.id.music_score_container, R.id.btn_upload).performClick();
        assertTrue(openedUrl(a).contains("/music/library?courseId=102"));
        pane(a, R.id.demand_container, R.id.btn_edit).performClick();
        assertTrue(openedUrl(a).contains("/course/setting?courseId=102"));

        // 菜单解绑第一首
        first.findViewById(R.id.btn_music_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the btn_unbind item instead of clicking a
        // menu view.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.btn_unbind));
        waitFor("score unbound", () -> rows(scores(a), R.id.music_title).equals(Arrays.asList("我的练习曲")));
        assertEquals(Arrays.asList(3), stored(102));

        // H5 页保存了新的要求和曲谱；回到前台时两个面板重新读取课程
        synchronized (server) {
            // These edits stand in for what the H5 pages would save, and are made under the
            // server's lock.
            server.courses.get(102).getAsJsonObject("requirement").addProperty("content", "只练右手");
            // Score 1 (小星星变奏曲) is appended as a copy, so later changes to the course leave the
            // server's score entry untouched.
            server.courses.get(102).getAsJsonArray("musicScores").add(server.scores.get(1).deepCopy());
        }
        // The controller from the launch takes the activity through pause, stop, restart and
        // resume; the panes must reload on this path to show the new data.
        controllers.get(0).pause().stop().restart().resume();
        waitFor("panes reloaded", () -> rows(scores(a), R.id.music_title).equals(Arrays.asList("我的练习曲", "小星星变奏曲")));
        assertEquals(Arrays.asList("只练右手", "注意指法", "每天练习20分钟"),
                rows((RecyclerView) pane(a, R.id.demand_container, R.id.list_view_require), R.id.tv_option));
    }

    /** After an import refreshed the list, dragging the first score two places down sends the order the list shows (xhdpi: all three rows fit, so the drag needs no autoscroll). */
    @Test
    @Config(qualifiers = "xhdpi")
    public void reorderSendsDisplayedOrder() {
        synchronized (server) {
            // Adding id 3 before opening makes course 101 list ids 1, 2, 3; the import of 2 and 3
            // then adds nothing and only refreshes the list.
            server.courses.get(101).getAsJsonArray("musicScores").add(server.scores.get(3).deepCopy());
        }
        UpComingActivity a = open(101);
        pane(a, R.id.music_score_container, R.id.btn_import).performClick(); // 上节课的曲谱已在列表中，列表刷新
        // The import is done when its success toast shows.
        waitFor("the import", () -> a.getString(R.string.import_last_music_success).equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = scores(a);
        assertEquals(Arrays.asList("小星星变奏曲", "欢乐颂", "我的练习曲"), rows(list, R.id.music_title));

        View item = list.findViewHolderForAdapterPosition(0).itemView;
        // x and y are the first row's centre in list coordinates; h is one row's height, the step
        // for the drag.
        float x = item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f, h = item.getHeight();
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding past the long-press timeout by 100 ms makes the press a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(list, down, MotionEvent.ACTION_MOVE, x, y);
        for (int i = 1; i <= 2; i++) {
            // The finger moves to 1.2 and then 2.2 row heights below the start, so the row passes
            // one more neighbour at each step and ends after the third row.
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + (i + 0.2f) * h);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, y + 2.2f * h);
        // One second of looper time lets the drop finish and the new order be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("欢乐颂", "我的练习曲", "小星星变奏曲"), rows(list, R.id.music_title));
        // Display order 欢乐颂, 我的练习曲, 小星星变奏曲 is ids 2, 3, 1, so the server must store that order.
        waitFor("order sent and stored", () -> stored(101).equals(Arrays.asList(2, 3, 1)));
    }

    private static void touch(View v, long down, int action, float x, float y) {
        // All events share the same down time, which ties them into one gesture; metaState is 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        // Each event is recycled after dispatch, and the looper runs for 100 ms so the list
        // handles every event before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
