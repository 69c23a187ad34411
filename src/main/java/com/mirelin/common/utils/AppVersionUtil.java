/*
 * Reads the installed package's version name and version code from PackageManager and returns them
 * as a two-element string array, name first.
 */
package com.mirelin.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类提供用于APP安装包内容的静态方法
 */
public class AppVersionUtil {

    /**
     * 获取APP的Version name和version code 以数组形式返回，分别是 -> idx 0 | idx 1
     */
    public static String[] getVersionData(Context pContext) {
        try {
            PackageManager packageManager = pContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pContext.getPackageName(), 0);
            List list = new ArrayList();
            list.add(packageInfo.versionName);
            // The integer code becomes a string by concatenation, so 42 gives "42".
            list.add(""+packageInfo.versionCode);
            return (String[]) list.toArray(new String[list.size()]);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails. It keeps the same name-then-code order so
        // callers indexing [0] and [1] still work.
        return new String[]{"1.2.2","178"};
    }
}
