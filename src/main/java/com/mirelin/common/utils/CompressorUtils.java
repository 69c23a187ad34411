/*
 * Shrinks an image file for upload: a bounds-only decode reads its size, a power-of-two sample
 * size is picked so the long side ends at most 1280, and the sampled bitmap is written as JPEG at
 * quality 80 to a new temp file; any failure returns null.
 */
package com.mirelin.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.logan.Logan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片：长边缩到不超过 MAX_SIZE，存为JPEG临时文件
 */
public class CompressorUtils {
    private static final int MAX_SIZE = 1280;

    public static File compressImageToFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: 4000×3000 tries 1 (4000), 2 (2000), then 4 (1000 ≤ 1280), so it decodes at
        // 1000×750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Logan.w("[UPLOAD] 图片无法读取: " + path, 1);
            return null;
        }
        try {
            File file = File.createTempFile("compress", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file;
        } catch (IOException e) {
            Logan.w("[UPLOAD] 图片压缩失败: " + e.getMessage(), 1);
            return null;
        } finally {
            // Runs on both success and failure, freeing the bitmap pixels once the JPEG is written
            // or the write has failed.
            bitmap.recycle();
        }
    }
}
