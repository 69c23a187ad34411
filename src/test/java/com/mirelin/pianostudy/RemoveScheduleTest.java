/*
 * Tests RemoveScheduleActivity, the list of fixed weekly appointments with cancel buttons.
 * Cancelling removes the entry on the server and in the list, shows a toast and reloads the
 * Schedule tab's count. Cancelling one that is already gone shows the server's message and
 * refreshes the list. appointments launches the activity and waits for the fake server's three
 * entries.
 */
package com.mirelin.pianostudy;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.pianostudy.activities.HomeActivity;
import com.mirelin.pianostudy.activities.RemoveScheduleActivity;
import com.mirelin.pianostudy.fragments.ScheduleFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.mirelin.pianostudy.HomeTabTest.tab;
import static com.mirelin.pianostudy.HomeTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RemoveScheduleTest extends AppTestBase {

    private RecyclerView appointments() {
        // Each call launches a new activity, so each test calls it once.
        RecyclerView list = launch(RemoveScheduleActivity.class).findViewById(R.id.remove_schedule_list);
        waitFor("the appointments", () -> list.getChildCount() == 3);
        return list;
    }

    @Test
    public void removedAppointmentLeavesListAndScheduleTab() {
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        View schedule = tab(home, 1, ScheduleFragment.class);
        waitFor("the schedule tab", () -> texts(schedule).contains("每周共 3 个固定课计划"));
        RecyclerView list = appointments();
        // The first row is appointment 7001, the one cancelled below.
        assertTrue(texts(list), texts(list).startsWith("每周二 18:00|钢琴|50分钟|取消|||王芳|每周五 19:30|"));

        list.getChildAt(0).findViewById(R.id.tvCancel).performClick();
        waitFor("the appointment gone", () -> list.getChildCount() == 2);
        // The DELETE goes to the first row's id, 7001.
        assertTrue(requested("DELETE", "/appoint/7001"));
        assertFalse(server.appoints.containsKey(7001));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // The Schedule tab, still open behind, updates its count from 3 to 2 plans.
        waitFor("the schedule tab reloaded", () -> texts(schedule).contains("每周共 2 个固定课计划"));
    }

    @Test
    public void appointmentAlreadyGoneShowsTheServersMessage() {
        loggedIn();
        RecyclerView list = appointments();
        server.appoints.remove(7001); // removed meanwhile elsewhere
        list.getChildAt(0).findViewById(R.id.tvCancel).performClick();
        waitFor("the message", () -> "约课不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the error, the list reloads from the server, which now holds 2 entries.
        waitFor("the list refreshed", () -> list.getChildCount() == 2);
    }
}
