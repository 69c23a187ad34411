// Stand-in for the Netless whiteboard SDK's CommonCallback: SDK-wide callbacks with default answers.
package com.herewhite.sdk;

import org.json.JSONObject;

public interface CommonCallback {
    default void throwError(Object args) {
    }

    default String urlInterrupter(String sourceUrl) {
        return sourceUrl;
    }

    default void onLogger(JSONObject object) {
    }
}
