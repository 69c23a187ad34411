/*
 * Walks the room's popup menu in order: network statistics, help dialog, reconnect and quit,
 * checking what the fake teacher side sees. menu clicks the menu button, fires the chosen item
 * through the popup's listener and idles the looper, so each step's immediate effects are done
 * before the checks. The reconnect and quit checks read -STUDENT in teacherSaw as a leave and
 * STUDENT as a join.
 */
package com.mirelin.pianostudy;

import android.app.Dialog;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cc.web.container.plugin.dialog.HyBirdDialogAlert;
import com.mirelin.pianostudy.activities.RoomActivity;
import com.mirelin.rtmlibrary.RTMSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoomMenuTest extends RoomTestBase {
    private static void menu(RoomActivity room, int item) {
        room.findViewById(R.id.btn_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly instead of tapping a menu view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsContactReconnectAndQuit() {
        RoomActivity room = openRoom();
        menu(room, R.id.btn_net);
        Dialog stats = ShadowDialog.getLatestDialog();
        assertTrue(stats.isShowing());
        // fed by the RTC stats (every 2 s): the teacher's audio as received
        waitFor("the statistics", () -> text(stats, com.cc.web.container.R.id.tv_remote_quality).equals("网络质量：excellent")
                && text(stats, com.cc.web.container.R.id.tv_remote_kbs).equals("码率：52Kbps"));
        stats.dismiss();

        menu(room, R.id.btn_help);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HyBirdDialogAlert);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Cleared so that the reconnect's leave and join are the only entries checked.
        teacherSaw.clear();
        menu(room, R.id.btn_reconnect);
        waitFor("rejoined", () -> teacherSaw.contains(-STUDENT) && teacherSaw.contains(STUDENT) && RTMSDK.getInstance().isConnected());
        // Two joins in total, the first entry and the reconnect, and no prompt was needed.
        assertEquals(2, server.requests.stream().filter(r -> r[1].equals("/course/join/101")).count()); // same device: no prompt
        // A star message arriving after the reconnect proves RTM messages reach the room again.
        teacherSends(com.mirelin.rtmlibrary.MessageType.AddStar.ordinal(), "{\"starCount\":3}");
        assertEquals("3", ((TextView) room.findViewById(R.id.tv_starCount)).getText().toString());

        menu(room, R.id.btn_quit);
        // The last leave comes after the last join, so the student is out of the channel and RTM
        // is disconnected.
        waitFor("quit", () -> room.isFinishing() && teacherSaw.lastIndexOf(-STUDENT) > teacherSaw.lastIndexOf(STUDENT)
                && !RTMSDK.getInstance().isConnected());
    }
}
