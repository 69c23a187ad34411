// Stand-in for the ZX device-id SDK's obfuscated m1: builds an error message {code, message}.
package com.zx.a.I8b7;

import org.json.JSONObject;

public class m1 {
    public static String a(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}";
    }
}
