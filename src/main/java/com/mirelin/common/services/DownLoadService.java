/*
 * Downloads a URL in the background and saves the body in a fixed folder under the app's internal
 * files directory. Fetch.download queues the call and hands the listener to the body wrapper. The
 * callback here then copies that body to disk, after first telling the listener the target path.
 */
package com.mirelin.common.services;

import android.content.Context;
import android.util.Log;

import com.mirelin.common.utils.Fetch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownLoadService extends BaseService {

    public static void startDownload(Context context, DownloadProgress progressListener, String url) {
        Fetch.download(url, progressListener, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("TAG", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a non-null successful response is saved. Any other response, like a failed
                // call, ends without a file or a listener call.
                if (null != response && response.isSuccessful()) {
                    InputStream is = response.body().byteStream();
                    File file = new File(context.getFilesDir().getAbsolutePath(), "xiaolianka");
                    //创建存放资源包的目录
                    if (file.exists() || file.mkdirs()) {
                        String[] names = url.split("/");
                        String fileName = names[names.length - 1];
                        String filePathName = file.getAbsolutePath().concat("/").concat(fileName);
                        File filePath = new File(filePathName);
                        if (null != progressListener) {
                            // The listener gets the path before any byte is written, so the file
                            // may still be missing or empty at that point.
                            progressListener.onFileCreate(filePathName); //文件创建后，把文件路径通知监听者
                        }
                        // Both streams are closed even if a read or write throws, which leaves a
                        // partial file behind.
                        try (InputStream in = is; FileOutputStream out = new FileOutputStream(filePath)) {
                            byte[] buffer = new byte[2048];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                            out.flush();
                        }
                    }
                }
            }
        });
    }
}
