/*
 * Login flow tests: a login result from the H5 page stores the token in preferences and in
 * MainApplication, after which the Me tab loads the student with that token. An expired token
 * clears the user and reopens login only once. Recorded requests are read under the lock of
 * server.requests, which is shared with the fake server, and each entry is read by index as path
 * at 1 and token at 2.
 */
package com.mirelin.pianostudy;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.web.container.H5Activity;
import com.google.android.material.tabs.TabLayout;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.pianostudy.activities.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    /**
     * Counts every recorded request to the path, whatever its method; for example, two loads of
     * the Home tab give count("/student") == 2.
     */
    private int count(String path) {
        int n = 0;
        synchronized (server.requests) {
            for (String[] r : server.requests) {
                if (r[1].equals(path)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void homeTabLoaded(HomeActivity home) {
        // The list gets its adapter once the tab's first data round has ended.
        waitFor("home tab round", () -> ((RecyclerView) home.findViewById(R.id.listView)).getAdapter() != null);
    }

    @Test
    public void loginResultSavesTokenAndTabsLoadTheStudent() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        Intent login = shadowOf(home).getNextStartedActivity();
        // the Home tab's first (tokenless) round is over before the user logs in
        homeTabLoaded(home);
        // Opens the login page from the exact intent HomeActivity started, so the bridge answer
        // belongs to that flow.
        H5Activity page = launch(H5Activity.class, login);
        bridge(page, "account_loginResult",
                "{\"accessToken\":\"" + TOKEN + "\",\"name\":\"李小明\",\"nickname\":\"小明\",\"avatar\":\"\"}");
        // Both the saved preference and the in-memory token must hold the new value.
        assertEquals(TOKEN, PreferenceHelper.getString("PRE_USER_TOKEN", ""));
        assertEquals(TOKEN, MainApplication.getToken());

        ((TabLayout) home.findViewById(R.id.bottom_tab_layout)).getTabAt(2).select();
        // Runs the main looper so the tab switch and its fragment start happen before the wait.
        idle();
        TextView remain = home.findViewById(R.id.tv_remain_size);
        waitFor("course hours", () -> "31.00".equals(remain.getText().toString()));
        assertEquals("小明", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        String token = null;
        synchronized (server.requests) {
            // Keeps the token of the last /student request, so the newest load after login is the
            // one checked.
            for (String[] r : server.requests) {
                if (r[1].equals("/student")) {
                    token = r[2];
                }
            }
        }
        assertEquals(TOKEN, token);
    }

    @Test
    public void expiredTokenClearsUserAndReopensLoginOnce() {
        loggedIn();
        PreferenceHelper.applyString("PRE_USER_NICK_NAME", "小明");
        // Emptying the server's known tokens makes it reject the saved token as expired.
        server.tokens.clear();
        HomeActivity home = launch(HomeActivity.class);
        waitFor("login page", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").contains("/h5/account/login"));
        // User data in memory and in preferences is reset to empty values.
        assertEquals("", MainApplication.getToken());
        assertEquals("", MainApplication.getUserNickName());
        assertEquals(0, PreferenceHelper.getInt("PRE_USER_ID", 0));
        homeTabLoaded(home);

        // a second expired answer while the login page is open does not stack another one
        TabLayout tabs = home.findViewById(R.id.bottom_tab_layout);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        // Switching away and back reloads the Home tab, whose second /student request again gets
        // the expired answer.
        waitFor("home tab reload", () -> count("/student") == 2);
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
