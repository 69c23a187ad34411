// Stand-in for Dianping Logan: plain-text log files, one per day (yyyy-MM-dd), under <external files dir>/logan_v1,
// uploaded with OkHttp.
package com.dianping.logan;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Logan {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final StringBuilder sBuffer = new StringBuilder();
    private static File sDir;
    private static String sDay;

    public static synchronized void init(Context context) {
        sDir = new File(context.getExternalFilesDir(null), "logan_v1");
        sDir.mkdirs();
    }

    public static synchronized void w(String log, int type) {
        // Before init the line is dropped silently here, unlike Logan, which throws a
        // RuntimeException asking for Logan to be initialized first.
        if (sDir == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        if (!day.equals(sDay)) {
            f();
            sDay = day;
        }
        sBuffer.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now))
                .append('\t').append(type).append('\t').append(log).append('\n');
        if (sBuffer.length() > 8192) {
            f();
        }
    }

    public static synchronized void f() {
        if (sDir == null || sBuffer.length() == 0) {
            return;
        }
        try (FileWriter out = new FileWriter(new File(sDir, sDay), true)) {
            out.write(sBuffer.toString());
            sBuffer.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** POSTs the log file of {@code date} (yyyy-MM-dd) to url with the headers; status -1 when nothing could be sent. */
    public static void s(final String url, String date, final Map<String, String> headers, final SendLogCallback callback) {
        f();
        final File file = new File(sDir, date);
        new Thread(() -> {
            int status = -1;
            byte[] body = null;
            try {
                Request.Builder builder = new Request.Builder().url(url)
                        .post(RequestBody.create(null, Files.readAllBytes(file.toPath())));
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
                try (Response response = CLIENT.newCall(builder.build()).execute()) {
                    status = response.code();
                    body = response.body().bytes();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onLogSendCompleted(status, body);
            }
        }, "logan-send").start();
    }
}
