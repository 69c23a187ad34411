/*
 * Tests of the Me tab, at index 2, with a logged-in student. They cover the profile text, course
 * hours and link targets, and the contact dialog that appears once all hours are used. The
 * expected strings are '|'-joined view texts as produced by texts, which is shared with tab from
 * HomeTabTest.
 */
package com.mirelin.pianostudy;

import android.view.View;

import com.cc.web.container.plugin.dialog.HyBirdDialogAlert;
import com.mirelin.pianostudy.activities.HomeActivity;
import com.mirelin.pianostudy.activities.SettingActivity;
import com.mirelin.pianostudy.fragments.MeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.mirelin.pianostudy.HomeTabTest.tab;
import static com.mirelin.pianostudy.HomeTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTabTest extends AppTestBase {

    private static String url(HomeActivity home) {
        // Consumes the next started activity, so each click's target is read once and in order.
        return shadowOf(home).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void profileHoursAndLinks() {
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        View me = tab(home, 2, MeFragment.class);
        // The hours come from the fake server's student data, so the wait ends only after that
        // load.
        waitFor("course hours", () -> texts(me).contains("12.00|已消耗课时|31.00|剩余课时|45.00|总课时|冻结课时 2.0|"));
        assertTrue(texts(me), texts(me).startsWith("小明|"));
        assertTrue(texts(me).contains("已上课 12 次|"));
        // The contact button stays hidden while hours remain.
        assertEquals(View.GONE, me.findViewById(R.id.btn_mine).getVisibility());

        me.findViewById(R.id.tv_view_course_size).performClick();
        assertEquals(server.url() + "/h5/course/consume", url(home));
        me.findViewById(R.id.myAvatar).performClick();
        assertEquals(server.url() + "/h5/student/detail", url(home));
        me.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usedUpHoursOfferTheContactDialog() {
        // Used hours are set to 45, the same as the total of 45.00 shown in the first test, so
        // nothing remains.
        server.student.addProperty("useCourseSize", 45);
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        View me = tab(home, 2, MeFragment.class);
        waitFor("the finished state", () -> me.findViewById(R.id.btn_mine).getVisibility() == View.VISIBLE);
        assertTrue(texts(me).contains("|联系管理员|"));
        // Tapping the button opens the web container's alert dialog.
        me.findViewById(R.id.btn_mine).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HyBirdDialogAlert);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
