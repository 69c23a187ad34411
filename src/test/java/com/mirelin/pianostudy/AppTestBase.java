package com.mirelin.pianostudy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;


import com.mirelin.common.utils.Fetch;
import com.mirelin.common.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cc.web.container.H5Activity;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each test gets its own stand-in backend on 127.0.0.1; the host setting points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String TOKEN = "stu-20001-token";
    protected BackendServer server;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        // Must be set before any activity launches, and launching happens only in test bodies.
        System.setProperty("pianostudy.host", server.url());
        MainApplication.reset();
        // Static state outlives a single test in the same process. Clearing it keeps an earlier
        // test's activities out.
        MainApplication.linkedList.clear();
    }

    @After
    public void stopAll() {
        // Failures are ignored so one broken activity does not stop the others from closing or
        // skip server.stop.
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Runs work posted during teardown before the backend goes away.
        idle();
        server.stop();
    }

    /** The state the app keeps after a login through the H5 login page. */
    protected void loggedIn() {
        PreferenceHelper.applyString("PRE_USER_TOKEN", TOKEN);
        // 20001 matches the user id inside TOKEN.
        PreferenceHelper.applyInt("PRE_USER_ID", 20001);
        MainApplication.reset();
        Fetch.initToken(TOKEN);
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        controllers.add(c);
        // setup drives the activity to resumed. idle then runs whatever onCreate and onResume
        // posted.
        c.setup();
        idle();
        return c.get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Ten-second deadline, with the condition checked about every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Whether the server received a request whose method and path start as given. */
    protected boolean requested(String method, String pathPrefix) {
        // Locked while iterating because the backend records requests from its own thread. Each
        // entry is {method, path}.
        synchronized (server.requests) {
            for (String[] r : server.requests) {
                if (r[0].equals(method) && r[1].startsWith(pathPrefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The container's loading dialog last shown (Home's own dialogs may open after it). */
    protected static Dialog loadingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first, and only dialogs holding tipTextView count, so a later
        // non-loading dialog is skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(com.cc.web.container.R.id.tipTextView) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The H5 container's web view. */
    protected static WebView webView(H5Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(com.cc.web.container.R.id.h5_state_view)).getChildAt(0);
    }

    /** Plays the page's JS: sends one bridge message through the page's prompt(), as the injected bridge does. */
    protected static void bridge(H5Activity activity, String action, String paramsJson) throws Exception {
        WebView web = webView(activity);
        String json = "{\"action\":\"" + action + "\",\"params\":" + paramsJson + ",\"callbackId\":\"cb_" + action + "\"}";
        // JsResult's ResultReceiver is not public API, so reflection and a do-nothing proxy are
        // used to build the JsPromptResult.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object r = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (o, m, a) -> null);
        JsPromptResult result = JsPromptResult.class.getConstructor(receiver).newInstance(r);
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(),
                "bridge://bridge.example?message=" + URLEncoder.encode(json, "UTF-8"), "", result);
        idle();
    }

    /** The last answer the container sent back to the page through _CC_JS_BRIDGE_.callbackToWeb. */
    protected static String lastAnswer(H5Activity activity) {
        String js = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    /** The responseData of the last answer to the page, parsed. */
    protected static JSONObject answer(H5Activity activity) {
        String js = lastAnswer(activity);
        // Call only after an answer exists: without "('" the substring indices are invalid and
        // this throws. Backslash pairs are unescaped, e.g. \" becomes ".
        String json = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')")).replaceAll("\\\\(.)", "$1");
        return JSON.parseObject(json).getJSONObject("responseData");
    }
}
