/*
 * Saves a bitmap as a JPEG in a fixed Pictures subfolder of external storage, then asks the media
 * scanner to index it. getBitmapFileDir returns the same relative path, so callers can rebuild the
 * full location from the returned name.
 */
package com.cc.web.container.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String BITMAP_FILE_DIR = Environment.DIRECTORY_PICTURES + File.separator + "PianoStudy";

    /** 图片目录，相对于外部存储根目录 */
    public static String getBitmapFileDir() {
        return BITMAP_FILE_DIR;
    }

    /**
     * 保存图片到相册目录
     * @return 文件名，失败返回null
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), BITMAP_FILE_DIR);
        // Creates missing parent folders first. If creation fails, null is returned before
        // anything is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 100 is the highest JPEG quality. The compress result is not checked, so null comes
            // back only when opening or writing the stream throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // 通知相册扫描新图片
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        // Returns only the file name, not the path.
        return fileName;
    }
}
