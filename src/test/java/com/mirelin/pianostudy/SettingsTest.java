/*
 * Tests SettingActivity, reached from HomeActivity's third bottom tab. Each settings row is
 * clicked, and the started activity's class and url extra are compared. Logout must clear the
 * token and restart HomeActivity, which then opens the login page. Choosing a default instrument
 * from the popup, and uploading the log, are checked against the server's state. With a package
 * versionCode of 2 the debug menu item is shown, and turning it on also logs out.
 * Constant.IS_DEBUG is static, so it is reset after every test.
 */
package com.mirelin.pianostudy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.web.container.H5Activity;
import com.cc.web.container.plugin.dialog.HyBirdDialogAlert;
import com.google.android.material.tabs.TabLayout;
import com.mirelin.common.constant.Constant;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.pianostudy.activities.CheckDevicesActivity;
import com.mirelin.pianostudy.activities.HomeActivity;
import com.mirelin.pianostudy.activities.PrepareActivity;
import com.mirelin.pianostudy.activities.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// a phone-sized screen, so that every settings row is laid out
@Config(qualifiers = "w360dp-h800dp")
public class SettingsTest extends AppTestBase {
    /**
     * Held so the logout test can check that HomeActivity finishes as well.
     */
    private HomeActivity home;

    @After
    public void backToProd() {
        Constant.IS_DEBUG = false;
    }

    /** The way a user gets there: Me tab (loads the profile), then its settings button. */
    private SettingActivity openSettings() {
        loggedIn();
        home = launch(HomeActivity.class);
        ((TabLayout) home.findViewById(R.id.bottom_tab_layout)).getTabAt(2).select();
        // The profile loads asynchronously after the tab is selected, so this waits until
        // MainApplication.myAccount is set.
        waitFor("profile", () -> MainApplication.myAccount != null);
        home.findViewById(R.id.btn_setting).performClick();
        // Robolectric only records the intent HomeActivity started, so SettingActivity is launched
        // from that same intent.
        return launch(SettingActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private static View row(Activity a, int list, int i) {
        // Returns null for a row that was not laid out; the phone-sized qualifiers keep every row
        // in the layout.
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    private static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // A missing url extra appears as "null", which is what the device-check rows expect.
        return i.getComponent().getClassName() + " " + i.getStringExtra("url");
    }

    @Test
    public void rowsOpenTheirPagesAndLogoutReturnsHome() {
        SettingActivity s = openSettings();
        // Prefix shared by the rows that open web pages.
        String h5 = H5Activity.class.getName() + " " + server.url() + "/h5";
        row(s, R.id.setting_account, 0).performClick();
        assertEquals(h5 + "/student/detail", opened(s));
        row(s, R.id.setting_check_device, 0).performClick();
        assertEquals(CheckDevicesActivity.class.getName() + " null", opened(s));
        row(s, R.id.setting_check_device, 1).performClick();
        assertEquals(PrepareActivity.class.getName() + " null", opened(s));
        row(s, R.id.setting_other, 0).performClick();
        assertEquals(h5 + "/student/invite/share/20001", opened(s));
        row(s, R.id.setting_other, 2).performClick();
        // This row opens a HyBirdDialogAlert dialog instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HyBirdDialogAlert);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        s.findViewById(R.id.btn_logout).performClick();
        assertTrue(home.isFinishing() && s.isFinishing());
        Intent again = shadowOf(s).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        // Logout leaves an empty token, not null.
        assertEquals("", MainApplication.getToken());
        HomeActivity loggedOut = launch(HomeActivity.class, again);
        // Started without a token, the new HomeActivity opens the login page first.
        assertTrue(opened(loggedOut).contains("/h5/account/login"));
    }

    @Test
    public void defaultInstrumentAndLogUploadReachTheServer() {
        SettingActivity s = openSettings();
        TextView instrument = row(s, R.id.setting_account, 3).findViewById(R.id.tv_subTitle);
        // Before any change, the subtitle shows the instrument_1 string.
        assertEquals(s.getString(R.string.instrument_1), instrument.getText().toString());
        row(s, R.id.setting_account, 3).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, popup.getMenu().size());
        // The popup has two items; the listener is called directly with the item whose id is 10.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(10));
        // Saving is asynchronous, so the success toast marks when the server has been updated.
        waitFor("setting saved", () -> s.getString(R.string.instrument_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, server.student.getAsJsonObject("setting").get("instrumentId").getAsInt());
        // The subtitle must show the title the menu gave that instrument.
        assertEquals(popup.getMenu().findItem(10).getTitle().toString(), instrument.getText().toString()); // 与服务端的乐器名一致

        row(s, R.id.setting_other, 3).performClick();
        waitFor("log upload", () -> "日志上报成功!".equals(ShadowToast.getTextOfLatestToast()));
        String log = null;
        for (Map.Entry<String, byte[]> f : server.files.entrySet()) {
            // Upload files are named by today's date and a dash; if several match, the loop keeps
            // the last one.
            if (f.getKey().startsWith("/files/logan/" + LocalDate.now() + "-")) {
                log = new String(f.getValue(), StandardCharsets.UTF_8);
            }
        }
        // The log is passed as the assertion message, so a failure shows what the upload
        // contained.
        assertTrue(log, log != null && log.contains("/account/setting"));
    }

    @Test
    public void debugSwitchInDebugBuildsLogsOut() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the settings screen opens, since the debug item's visibility depends on this
        // versionCode.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        SettingActivity s = openSettings();
        assertTrue(shadowOf(s).getOptionsMenu().findItem(R.id.set_debug).isVisible());
        shadowOf(s).clickMenuItem(R.id.set_debug);
        assertTrue(Constant.IS_DEBUG);
        // The debug choice is also saved under PRE_USER_IS_DEBUG, so it persists beyond the static
        // flag.
        assertTrue(PreferenceHelper.getBoolean("PRE_USER_IS_DEBUG", false));
        assertEquals("", MainApplication.getToken());
        assertEquals(HomeActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}
