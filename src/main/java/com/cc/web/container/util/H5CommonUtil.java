/*
 * Parses the part of a URL after '?' into a Bundle of decoded string values.
 */
package com.cc.web.container.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class H5CommonUtil {
    /** 解析url中?之后的参数 */
    public static Bundle getUrlParams(String url) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(url)) {
            return bundle;
        }
        // With no '?', indexOf gives -1 and the whole url is parsed. Pairs without '=' or with an
        // empty key are skipped, and a repeated key keeps its last value. For example,
        // "a?x=1&y&=2" yields only x → "1".
        String query = url.substring(url.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                bundle.putString(pair.substring(0, index), Uri.decode(pair.substring(index + 1)));
            }
        }
        return bundle;
    }
}
