/*
 * Central HTTP helper. Its static methods build OkHttp requests against hosts from Constant, add
 * app, token, device and version headers, run them synchronously and return the body text. Each
 * exchange is logged through Logan. The token, device number and context are shared static state
 * set by init, or by initToken and initDeviceNumber, and read when a request is made, so they must
 * be set before any request that uses them. Synchronous calls each build a fresh client with
 * UserAgentInterceptor. download instead runs asynchronously on the shared preconfigured client.
 */
package com.mirelin.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.logan.Logan;
import com.mirelin.common.constant.Constant;
import com.mirelin.common.services.DownloadProgress;
import com.mirelin.common.services.ProgressResponseBody;
import com.mirelin.common.services.UserAgentInterceptor;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTimeZone;

public class Fetch {
    /**
     * Public and writable from outside. getContext prefers it over appContext.
     */
    public static Context mContext;
    /**
     * Application context kept as the fallback for getContext.
     */
    private static Context appContext;


    /**
     * Before init both contexts are null. The version lookups in the request methods then throw a
     * NullPointerException.
     */
    public static Context getContext() {
        if (mContext != null) {
            return mContext;
        }
        Log.w("Fetch", "mContext is null, falling back to appContext");
        return appContext;
    }

    /**
     * OkHttp rejects null header values, so requests that send the token or device number header
     * need these set first.
     */
    private static String TOKEN = null;
    private static String DEVICE_NUMBER = null;
    /**
     * Shared client with 10-second connect, read and write timeouts, used only by download.
     * Clients from createClient keep OkHttp's defaults.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10000, TimeUnit.MILLISECONDS)
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .writeTimeout(10000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * A null context clears mContext but keeps the earlier appContext.
     */
    public static void init(Context context, String token, String deviceNumber) {
        TOKEN = token;
        DEVICE_NUMBER = deviceNumber;
        mContext = context;
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void initToken(String token) {
        TOKEN = token;
    }

    public static void initDeviceNumber(String deviceNumber) {
        DEVICE_NUMBER = deviceNumber;
    }

    // 写日志时隐去访问令牌
    private static String headersForLog(Request request) {
        // Works on a copy of the headers with the token masked, so logs never carry it. The
        // request sent is unchanged.
        return request.headers().newBuilder().set("X-Access-Token", "***").build().toString();
    }

    /**
     * Goes to the second host. Version values come from the caller instead of AppVersionUtil, and
     * the bundle id header is fixed.
     */
    public static String get2(String url, String appVersion, String buildVersion) throws IOException {
        OkHttpClient client = createClient(getContext());
        Request request = new Request.Builder()
                .addHeader("X-App-Key", Constant.getAppKey())
                .addHeader("X-Access-Token", TOKEN)
                .addHeader("X-Device-Number", DEVICE_NUMBER)
                .addHeader("x-app-version", appVersion)
                .addHeader("x-build-version", buildVersion)
                .addHeader("x-bundle-id", "com.mirelin.pianostudy.a")
                .url(Constant.getHost2() + url)
                .get().build();
        // The response is closed after its body is read. A non-2xx body is still returned, while
        // an IOException reaches the caller.
        try (Response response = client.newCall(request).execute()) {
            String responseString = response.body().string();
            Logan.w(url + "\n" + headersForLog(request) + "\nresponse:" + responseString, 3);
            return responseString;
        }
    }

    /**
     * Sends only the two version headers, with no app key, token or device number.
     */
    public static String post2(String url, RequestBody requestBody) throws IOException {
        OkHttpClient client = createClient(getContext());
        String[] version = AppVersionUtil.getVersionData(getContext());
        Request request = new Request.Builder()
                .addHeader("x-app-version", version[0])
                .addHeader("x-build-version", version[1])
                .url(Constant.getHost2() + url)
                .post(requestBody).build();
        try (Response response = client.newCall(request).execute()) {
            String responseString = response.body().string();
            Logan.w(url + "\n" + request.body().toString() + "\nresponse:" + responseString, 3);
            return responseString;
        }
    }

    public static String get(String url, boolean shouldIncludeTZ) throws IOException {
        OkHttpClient client = createClient(getContext());
        String[] version = AppVersionUtil.getVersionData(getContext());
        Request.Builder builder = new Request.Builder()
                .addHeader("X-App-Key", Constant.getAppKey())
                .addHeader("X-Access-Token", TOKEN)
                .addHeader("X-Device-Number", DEVICE_NUMBER)
                .addHeader("x-app-version", version[0])
                .addHeader("x-build-version", version[1]);

        // When asked, adds the default Joda time zone id, for example Europe/Berlin, as x-zone-id.
        if (shouldIncludeTZ) {
            DateTimeZone tz = DateTimeZone.getDefault();
            builder = builder.addHeader("x-zone-id", tz.getID());
        }
        Request request = builder.url(Constant.getHost() + url)
                .get().build();
        try (Response response = client.newCall(request).execute()) {
            String responseString = response.body().string();
            Logan.w(url + "\n" + headersForLog(request) + "\nresponse:" + responseString, 3);
            return responseString;
        }
    }

    /**
     * Same headers as get without the zone option. IOException reaches the caller.
     */
    public static String put(String url, RequestBody requestBody) throws IOException {
        OkHttpClient client = createClient(getContext());
        String[] version = AppVersionUtil.getVersionData(getContext());
        Request request = new Request.Builder()
                .addHeader("X-App-Key", Constant.getAppKey())
                .addHeader("X-Access-Token", TOKEN)
                .addHeader("X-Device-Number", DEVICE_NUMBER)
                .addHeader("x-app-version", version[0])
                .addHeader("x-build-version", version[1])
                .url(Constant.getHost() + url)
                .put(requestBody).build();
        try (Response response = client.newCall(request).execute()) {
            String responseString = response.body().string();
            Logan.w(url + "\n" + headersForLog(request) + "\nresponse:" + responseString, 3);
            return responseString;
        }
    }

    public static String delete(String url) throws IOException {
        OkHttpClient client = createClient(getContext());
        String[] version = AppVersionUtil.getVersionData(getContext());
        Request request = new Request.Builder()
                .addHeader("X-App-Key", Constant.getAppKey())
                .addHeader("X-Access-Token", TOKEN)
                .addHeader("X-Device-Number", DEVICE_NUMBER)
                .addHeader("x-app-version", version[0])
                .addHeader("x-build-version", version[1])
                .url(Constant.getHost() + url)
                .delete().build();
        try (Response response = client.newCall(request).execute()) {
            String responseString = response.body().string();
            Logan.w(url + "\n" + headersForLog(request) + "\nresponse:" + responseString, 3);
            return responseString;
        }
    }

    /**
     * Posts without the time zone header.
     */
    public static String post(String url, RequestBody requestBody) throws IOException {
        return post(url, requestBody, false);
    }

    /**
     * Unlike get, put and delete, this catches IOException and returns null, so callers must
     * handle null.
     */
    public static String post(String url, RequestBody requestBody, boolean shouldIncludeTZ) throws IOException {
        OkHttpClient client = createClient(getContext());
        String[] version = AppVersionUtil.getVersionData(getContext());
        Request.Builder builder = new Request.Builder()
                .addHeader("X-App-Key", Constant.getAppKey())
                .addHeader("X-Access-Token", TOKEN)
                .addHeader("X-Device-Number", DEVICE_NUMBER)
                .addHeader("x-app-version", version[0])
                .addHeader("x-build-version", version[1]);

        if (shouldIncludeTZ) {
            DateTimeZone tz = DateTimeZone.getDefault();
            builder = builder.addHeader("x-zone-id", tz.getID());
        }
        Request request = builder.url(Constant.getHost() + url)
                .post(requestBody).build();
        try (Response response = client.newCall(request).execute()) {
            String responseString = response.body().string();
            Logan.w(url + "\n" + headersForLog(request) + "\nresponse:" + responseString, 3);
            return responseString;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Catches IOException and returns null, like post.
     */
    public static String upload(String url, MultipartBody requestBody) {
        OkHttpClient client = createClient(getContext());
        String[] version = AppVersionUtil.getVersionData(getContext());
        // An unset or empty device number is replaced by a new random UUID on each call, so two
        // such uploads send different values.
        Request request = new Request.Builder()
                .addHeader("X-App-Key", Constant.getAppKey())
                .addHeader("X-Access-Token", TOKEN)
                .addHeader("X-Device-Number", TextUtils.isEmpty(DEVICE_NUMBER) ? UUID.randomUUID().toString() : DEVICE_NUMBER)
                .addHeader("x-app-version", version[0])
                .addHeader("x-build-version", version[1])
                .url(Constant.getHost() + url)
                .post(requestBody).build();
        try (Response response = client.newCall(request).execute()) {
            String responseString = response.body().string();
            Logan.w(url + "\n" + headersForLog(request) + "\nresponse:" + responseString, 3);
            return responseString;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建一个okhttp client
     */
    public static OkHttpClient createClient(Context context) {
        // Builds a new client on every call. The interceptor's constructor reads the version data
        // each time.
        return new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor(context))
                .build();
    }

    /**
     * The URL is used as given, without a host prefix or auth headers. The callback runs later on
     * OkHttp's thread.
     */
    public static void download(String url, DownloadProgress downloadProgress, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        // newBuilder keeps the shared client's timeouts. The network interceptor swaps in a
        // ProgressResponseBody that carries the listener.
        okHttpClient.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), downloadProgress))
                        .build();
            }
        }).build().newCall(request).enqueue(callback);
    }
}
