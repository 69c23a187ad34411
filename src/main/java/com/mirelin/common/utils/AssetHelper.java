package com.mirelin.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetHelper {

    public static String readContent (Context context, String path) {
        if (path.startsWith("file:///android_asset")) {
            try {
                InputStream is = context.getAssets().open(path.replace("file:///android_asset" + File.separator, ""));
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                return new String(buffer, "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        } else if (path.startsWith(context.getFilesDir().getPath())) {
            try {
                // openFileInput takes a bare name, and rejects one that still contains a
                // separator. Such a path ends in the catch with an empty string.
                FileInputStream in = context.openFileInput(path.replace(context.getFilesDir().getPath() + File.separator, ""));
                int size = in.available();
                byte[] buffer = new byte[size];
                in.read(buffer);
                in.close();
                return new String(buffer, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

        } else {
            return "";
        }
    }
}
