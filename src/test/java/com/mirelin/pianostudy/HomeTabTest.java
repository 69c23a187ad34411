/*
 * Checks the home tab of HomeActivity against the fake server: today's lesson card, the contract
 * and update dialogs driven by the app config, the banner, and lesson cancelling. texts flattens
 * the visible TextView texts of a view tree into one '|'-separated string, so whole cards and
 * dialogs are compared as a single string. tab selects a bottom tab the way a user would and
 * returns the matching fragment's view. Server config and courses are edited before login and
 * launch, so the app reads them on its first load.
 */
package com.mirelin.pianostudy;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.pianostudy.activities.HomeActivity;
import com.mirelin.pianostudy.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends AppTestBase {

    /** The visible texts under a view, each followed by '|'. */
    static String texts(View v) {
        // A null or non-visible view, INVISIBLE as well as GONE, adds nothing, and neither does
        // anything beneath it.
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            // Depth-first in child index order. For example, a visible title followed by a button
            // gives "title|button|".
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Selects a bottom tab as the user does and returns the view of the tab's fragment. */
    static View tab(HomeActivity home, int index, Class<? extends Fragment> cls) {
        ((TabLayout) home.findViewById(R.id.bottom_tab_layout)).getTabAt(index).select();
        idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The first attached fragment of the class wins. If none is attached, the test fails.
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    private static String opened(HomeActivity home) {
        Intent i = shadowOf(home).getNextStartedActivity();
        // Each call consumes the next started intent, so calls must follow the order in which the
        // clicks started activities. An intent with an action is reported as the action plus its
        // data URI; otherwise the url extra is returned.
        return i.getAction() != null ? i.getAction() + " " + i.getDataString() : i.getStringExtra("url");
    }

    @Test
    public void todayLessonConfigDialogsAndCancel() {
        // The config announces an update build version, and lesson 101 is removed, so 102 is the
        // card shown and later cancelled.
        server.config.addProperty("updateBuildVersion", 2);
        server.courses.remove(101);
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        View tab = tab(home, 0, HomeFragment.class);
        RecyclerView list = tab.findViewById(R.id.listView);
        waitFor("today's lesson", () -> texts(list).contains("钢琴 · 正式课 · 30分钟|王老师|取消课程|进入教室|"));
        assertTrue(requested("GET", "/logan-web/app/config"));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The contract reminder is shown first and the update dialog second.
        assertEquals(2, dialogs.size());
        Dialog contract = dialogs.get(0), update = dialogs.get(1);
        assertTrue(texts(contract.getWindow().getDecorView()).startsWith("合同变更提醒|您的课时合同已更新，请查看新合同。|"));
        assertEquals("发现新版本|发现新版本|去更新|忽略|", texts(update.getWindow().getDecorView()));

        // The update dialog's btn_cancel is the button that opens the APK URL with ACTION_VIEW.
        update.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + server.url() + "/files/pianostudy.apk", opened(home));
        contract.findViewById(R.id.btn_ok).performClick();
        assertEquals(server.url() + "/files/contract.html", opened(home));
        assertFalse(contract.isShowing());
        tab.findViewById(R.id.iv_banner).performClick();
        assertEquals(server.url() + "/h5/student/invite/share/20001", opened(home));

        list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        // After the cancel, the list falls back to the empty card, and the server has dropped
        // lesson 102.
        waitFor("the empty card", () -> texts(list).equals("今天没有课程|去约课|"));
        assertTrue(requested("DELETE", "/course/cancel/102"));
        assertFalse(server.courses.containsKey(102));
    }

    /** Once the user ignored an optional update, the contract guide still shows and the update dialog no more. */
    @Test
    public void contractGuideAfterIgnoredUpdate() {
        server.config.addProperty("updateBuildVersion", 2);
        loggedIn();
        // With this stored flag, the update dialog is skipped.
        PreferenceHelper.applyBoolean("PRE_USER_IG", true);
        HomeActivity home = launch(HomeActivity.class);
        tab(home, 0, HomeFragment.class);
        waitFor("the contract guide", () -> !ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("合同变更提醒|"));
    }

    /** With three lessons in the next day the phone shows the first, the one in progress, which can't be cancelled. */
    @Test
    public void startedLessonCannotBeCancelled() throws Exception {
        // Adds a third lesson, a copy of 102 with id 104 starting 180 minutes after the start
        // time.
        JsonObject third = server.courses.get(102).deepCopy();
        third.addProperty("id", 104);
        third.addProperty("startOffsetMinutes", 180);
        server.courses.put(104, third);
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView list = tab(home, 0, HomeFragment.class).findViewById(R.id.listView);
        waitFor("the lesson in progress", () -> texts(list).contains("取消课程"));
        String card = texts(list);
        list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        // The cancel request is sent but refused. The loop below then idles about 300 ms in total
        // (10 × 30 ms), so any late refresh lands before the card is compared.
        waitFor("the refused cancel", () -> requested("DELETE", "/course/cancel/101"));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(server.courses.containsKey(101));
        assertEquals(card, texts(list));
    }
}
