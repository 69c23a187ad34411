/*
 * Exercises the H5Activity web container: loading the URL from the intent extra, hiding the title
 * bar with yppHideNavBar, injecting the JS bridge after page load, carrying the token in the
 * User-Agent, and the bridge actions a page can call. The page lifecycle is driven by hand through
 * the shadow WebView client's callbacks, since the shadow WebView only records loads. bridge sends
 * an action, and answer and lastAnswer read the page's reply.
 */
package com.mirelin.pianostudy;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cc.web.container.H5Activity;
import com.cc.web.container.H5Fragment;
import com.cc.web.container.plugin.dialog.HyBirdDialogAlert;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.pianostudy.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class H5ContainerTest extends AppTestBase {
    private H5Activity open(String path, boolean hideNavBar) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class);
        i.putExtra("url", server.url() + path);
        if (hideNavBar) {
            // The flag is passed as the string "1".
            i.putExtra("yppHideNavBar", "1");
        }
        return launch(H5Activity.class, i);
    }

    /** The code of the page's answer to the given action. */
    private static int code(H5Activity page, String action) {
        // The last reply must name the callback cb_ plus the action, so a code from another
        // action's reply isn't read by mistake. On failure, the assertion message shows that
        // reply.
        assertTrue(lastAnswer(page), lastAnswer(page).contains("cb_" + action));
        return answer(page).getIntValue("code");
    }

    @Test
    public void pageLoadsWithBridgeAndTitleBarFollowsHideNavBar() throws Exception {
        H5Activity page = open("/h5/page", true);
        WebView web = webView(page);
        assertEquals(server.url() + "/h5/page", shadowOf(web).getLastLoadedUrl());
        View titleBar = page.findViewById(com.cc.web.container.R.id.h5_title_bar);
        assertEquals(View.GONE, titleBar.getVisibility());
        // The WebView stays hidden until the bridge has been injected.
        assertEquals(View.GONE, web.getVisibility());

        // the engine's page-load callbacks
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window._CC_JS_BRIDGE_ = {"));
        // Completing the evaluateJavascript callback marks the bridge injected and shows the
        // WebView.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        H5Fragment fragment = (H5Fragment) page.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment.jsInjected);
        assertEquals(View.VISIBLE, web.getVisibility());

        // Without the flag, the title bar stays visible.
        assertEquals(View.VISIBLE, open("/h5/other", false).findViewById(com.cc.web.container.R.id.h5_title_bar).getVisibility());

        // loading args whose rate is left empty keep the default loading
        assertEquals(server.url() + "/h5/p?_loadingArgs_=rate%3D", shadowOf(webView(open("/h5/p?_loadingArgs_=rate%3D", true))).getLastLoadedUrl());
    }

    /** The token rides in the User-Agent to the app's own pages only, not to an outside page such as a banner's link. */
    @Test
    public void tokenGoesOnlyToTheAppsOwnPages() {
        loggedIn();
        // The token appears in the User-Agent wrapped in semicolons.
        assertTrue(webView(open("/h5/page", true)).getSettings().getUserAgentString().contains(";" + TOKEN + ";"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class);
        i.putExtra("url", "https://www.example.com/campaign");
        assertFalse(webView(launch(H5Activity.class, i)).getSettings().getUserAgentString().contains(TOKEN));
    }

    /** Walks the actions BasePluginFactory registers (course, calendar, image, login and share have their own tests). */
    @Test
    public void registeredActionsAnswerOrAct() throws Exception {
        loggedIn();
        HomeActivity home = launch(HomeActivity.class);
        H5Activity page = open("/h5/a", true);
        WebView web = webView(page);
        // page_open starts a new H5Activity with the given url and the nav bar hidden, and answers
        // code 0.
        bridge(page, "page_open", "{\"url\":\"" + server.url() + "/h5/b\"}");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(server.url() + "/h5/b", opened.getStringExtra("url"));
        assertEquals("1", opened.getStringExtra("yppHideNavBar"));
        assertEquals(0, code(page, "page_open"));
        bridge(page, "page_replace", "{\"url\":\"" + server.url() + "/h5/c\"}");
        // page_replace loads the new URL into the same WebView.
        assertEquals(server.url() + "/h5/c", shadowOf(web).getLastLoadedUrl());
        assertEquals(0, code(page, "page_replace"));
        for (String action : new String[]{"page_reload", "page_triggerError"}) {
            bridge(page, action, "{}");
            assertEquals(0, code(page, action));
        }

        // a failed load shows the error view; reloading from it and finishing the load brings the page back
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", web.getUrl());
        idle();
        View error = page.findViewById(com.cc.web.container.R.id.h5_custom_container);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The error view hides only after the reload click is followed by the started and finished
        // callbacks.
        error.findViewById(com.cc.web.container.R.id.btn_reload).performClick();
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        idle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        bridge(page, "app_showContact", "{}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof HyBirdDialogAlert);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, code(page, "app_showContact"));

        bridge(page, "account_logout", "{}");
        // Logout clears the saved token and finishes the home screen, which starts a new
        // HomeActivity.
        assertEquals("", PreferenceHelper.getString("PRE_USER_TOKEN", ""));
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        H5Activity other = open("/h5/d", true);
        bridge(other, "closeWebview", "{}");
        assertTrue(other.isFinishing());
        H5Activity last = open("/h5/e", true);
        // type all finishes every open H5 page, including the earlier page.
        bridge(last, "page_close", "{\"type\":\"all\"}");
        assertTrue(last.isFinishing());
        assertTrue(page.isFinishing());
    }
}
