/*
 * Tests HomeActivity's schedule tab against the test server's weekly appointments, with the
 * default zone set to Los Angeles for both java.util and Joda. The first test lists the slots and
 * cancels one through its dialog. It then saves a new slot as if the fixed-schedule page had,
 * returns that page's result so the tab reloads, and opens the temporary page. The second test
 * destroys the activity while the load is held back. The third test checks that a slot moves to
 * another weekday once shifted into the user's zone.
 */
package com.mirelin.pianostudy;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirelin.pianostudy.activities.HomeActivity;
import com.mirelin.pianostudy.fragments.ScheduleFragment;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import static com.mirelin.pianostudy.HomeTabTest.tab;
import static com.mirelin.pianostudy.HomeTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user is in Los Angeles; the school's times are in Shanghai. */
public class ScheduleTabTest extends AppTestBase {
    /**
     * Both previous defaults are saved here and put back in restore, so later tests keep their own
     * zone.
     */
    private TimeZone zone;
    private DateTimeZone jodaZone;

    @Before
    public void inLosAngeles() {
        zone = TimeZone.getDefault();
        jodaZone = DateTimeZone.getDefault();
        // Both defaults are changed because the app may read either one.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/Los_Angeles")); // joda keeps its own default
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    private void appoint(int id, int instrument, int dayOfWeek, String time) {
        // Copies appointment 7002 for instrument 1 and 7003 for any other value. deepCopy keeps
        // the template unchanged when id, day and time are overwritten.
        JsonObject a = server.appoints.get(instrument == 1 ? 7002 : 7003).deepCopy();
        a.addProperty("id", id);
        a.addProperty("dayOfWeek", dayOfWeek);
        a.addProperty("time", time);
        server.appoints.put(id, a);
    }

    private static void shown(RecyclerView list, int rows) {
        // The adapter can be null until the first load finishes, hence the null check before
        // counting.
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
    }

    /** Each row of the list, laid out in full: a weekday header, or a lesson's instrument. */
    private static String rows(RecyclerView list) {
        // A fixed 5000 px height lets RecyclerView lay out every row, not only those that fit the
        // screen, so getChildCount covers the whole list.
        int tall = View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), tall);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 5000);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView day = row.findViewById(R.id.tvDayOfWeek);
            // A row that has tvDayOfWeek is a weekday header; any other row is a lesson and is
            // read through tvInstrumentName.
            b.append(day != null ? day.getText() : ((TextView) row.findViewById(R.id.tvInstrumentName)).getText()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void weeklyLessonsCancelAndSchedulePages() {
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        View tab = tab(home, 1, ScheduleFragment.class);
        RecyclerView list = tab.findViewById(R.id.listView);
        // Five rows here means two weekday headers and three lessons.
        shown(list, 5);
        assertTrue(texts(tab).contains("每周共 3 个固定课计划|"));
        assertTrue(texts(tab).contains("|时区|"));
        assertEquals("每周二 钢琴 每周五 钢琴 小提琴", rows(list));

        // Child 1 is the only lesson under Tuesday. Once it is cancelled, that header goes too, so
        // the list starts at Friday.
        list.getChildAt(1).findViewById(R.id.tvCancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("提示|确定要取消这节固定课吗？|取消|确定|", texts(confirm.getWindow().getDecorView()));
        confirm.findViewById(R.id.btn_ok).performClick();
        waitFor("the slot gone", () -> texts(list).startsWith("每周五|"));
        assertEquals("每周五 钢琴 小提琴", rows(list));
        assertTrue(requested("DELETE", "/appoint/7001"));
        assertFalse(server.appoints.containsKey(7001));

        tab.findViewById(R.id.btn_fixed).performClick();
        ShadowActivity.IntentForResult fixed = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(server.url() + "/h5/schedule/fixed", fixed.intent.getStringExtra("url"));
        // Saved before the result is delivered, so the reload that the result triggers already
        // sees the new Monday slot.
        appoint(7004, 1, 1, "20:00"); // what the page saved
        shadowOf(home).receiveResult(fixed.intent, Activity.RESULT_OK, null);
        waitFor("the tab reloaded", () -> texts(list).startsWith("每周一|"));
        assertEquals("每周一 钢琴 每周五 钢琴 小提琴", rows(list));

        tab.findViewById(R.id.btn_temporary).performClick();
        assertEquals(server.url() + "/h5/schedule/temporary", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
    }

    /** The user leaves the app while the schedule still loads: the late answer is taken without a crash. */
    @Test
    public void leavingWhileTheScheduleLoads() {
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView list;
        // The tab's request goes out and the activity is destroyed under the same lock, so the
        // answer can only be delivered after destroy.
        synchronized (server) { // the server answers once the app is gone
            list = tab(home, 1, ScheduleFragment.class).findViewById(R.id.listView);
            controllers.get(0).pause().stop().destroy();
        }
        // The late answer still fills the detached list with five rows.
        shown(list, 5);
    }

    @Test
    public void lessonsGroupUnderTheUsersWeekday() {
        // 上海周二 07:00 是洛杉矶周一，周六 10:00 是洛杉矶周五：各归入当天，周一在前
        appoint(7004, 10, 2, "07:00");
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView list = tab(home, 1, ScheduleFragment.class).findViewById(R.id.listView);
        // Seven rows: three weekday headers and four lessons, once the added slot falls back a
        // day.
        shown(list, 7);
        assertEquals("每周一 小提琴 每周二 钢琴 每周五 钢琴 小提琴", rows(list));
    }
}
