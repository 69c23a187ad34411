/*
 * Opens URLs in the H5Activity web container. Each method logs the url to logcat and Logan, then
 * starts an explicit intent carrying the url and the string extra yppHideNavBar set to "1". login
 * also adds yppDisableBack set to "0", and openResult starts the activity for a result instead.
 */
package com.mirelin.pianostudy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cc.web.container.H5Activity;
import com.dianping.logan.Logan;

public final class ContainerUtil {
    public static void open(Context context, String url) {
        Log.i("OPEN_URL", url);
        Logan.w("[Router] openWebView: " + url,2);

        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("yppHideNavBar","1");
        context.startActivity(intent);
    }
    public static void login(Context context, String url) {
        Log.i("OPEN_URL", url);
        Logan.w("[Router] LOGIN: " + url, 2);
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("yppDisableBack","0");
        intent.putExtra("yppHideNavBar","1");
        context.startActivity(intent);
    }
    /**
     * context must be an Activity, because the cast throws ClassCastException otherwise. The
     * result returns to that activity's onActivityResult with requestCode.
     */
    public static void openResult(Context context, String url,int requestCode) {
        Log.i("OPEN_URL", url);
        Logan.w("[Router] openWebView: " + url,2);

        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("yppHideNavBar","1");
        ((Activity)context).startActivityForResult(intent,requestCode);
    }
}
