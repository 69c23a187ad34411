/*
 * OkHttp interceptor that puts an app identification string into each request's User-Agent header.
 * The version name and build number are read once in the constructor and reused for every request.
 */
package com.mirelin.common.services;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mirelin.common.utils.AppVersionUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private final Context context;
    private String buildNumber;
    private String versionName;

    public UserAgentInterceptor(Context context) {
        this.context = context;
        // AppVersionUtil returns the name at index 0 and the build number at index 1.
        String[] v = AppVersionUtil.getVersionData(context);
        buildNumber = v[1];
        versionName = v[0];
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String userAgent = request.header("User-Agent");
        // With no existing header, the app string becomes the whole value. Otherwise it is
        // appended after a space, so "okhttp/x" becomes "okhttp/x " followed by the app string.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "PianoStudy/" + versionName + " (com.mirelin.pianostudy.a; " + " build:" + buildNumber + "; Android " + Build.VERSION.RELEASE + ")"
                    + context.getPackageName() + "/" + versionName;
        } else {
            userAgent = userAgent + " PianoStudy/" + versionName + " (com.mirelin.pianostudy.a; " + " build:" + buildNumber + "; Android " + Build.VERSION.RELEASE + ")"
                    + context.getPackageName() + "/" + versionName;
        }

        // header() replaces any earlier User-Agent. trim drops the outer whitespace that the
        // concatenation can leave.
        request = request.newBuilder()
                .header("User-Agent", userAgent.trim())
                .build();
        return chain.proceed(request);
    }
}
