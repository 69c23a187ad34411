/*
 * Launch-time checks: HomeActivity shows three bottom tabs and opens the H5 login page when no
 * token is saved, skips it once logged in, and the H5 container answers an unknown bridge action
 * with an error code.
 */
package com.mirelin.pianostudy;

import android.content.Intent;

import com.cc.web.container.H5Activity;
import com.google.android.material.tabs.TabLayout;
import com.mirelin.pianostudy.activities.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {
    @Test
    public void launcherOpensTabsAndLoginWithoutToken() {
        HomeActivity home = launch(HomeActivity.class);
        TabLayout tabs = home.findViewById(R.id.bottom_tab_layout);
        assertEquals(3, tabs.getTabCount());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        // Without loggedIn the token is empty, so the first screen started is the login page.
        assertTrue(next.getStringExtra("url").contains("/h5/account/login"));
    }

    @Test
    public void savedTokenSkipsLogin() {
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        // Waiting for the lessons request ensures the start check below runs after the saved token
        // has been used.
        waitFor("today's lessons", () -> requested("GET", "/course/index/student"));
        Intent next = shadowOf(home).getNextStartedActivity();
        // Passes if nothing was started, or if what was started is not the H5 container.
        assertTrue(next == null || !H5Activity.class.getName().equals(next.getComponent().getClassName()));
        assertNull(home.getSupportActionBar()); // 各 tab 自绘标题行，不能被 action bar 盖住
    }

    @Test
    public void unknownBridgeActionAnswersNotImplemented() throws Exception {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), H5Activity.class);
        i.putExtra("url", server.url() + "/h5/page");
        H5Activity h5 = launch(H5Activity.class, i);
        bridge(h5, "nope_nothing", "{}");
        // The answer text doubles as the failure message, so the full answer is shown if -10001 is
        // missing.
        assertTrue(lastAnswer(h5), lastAnswer(h5).contains("-10001"));
    }
}
