/*
 * Builds the response body the bridge sends back: a fastjson JSONObject holding code, msg and
 * result. SUCCESS is 0; negative codes include UNIMPLEMENTED, which dispatchEvent sends when no
 * plugin handles an action.
 */
package com.cc.web.container.web;

import com.alibaba.fastjson.JSONObject;

public class ResponseData extends JSONObject {

    public static final int SUCCESS = 0;

    public static final int UNDEFINED = -10000;

    public static final int UNIMPLEMENTED = -10001;

    public static final int EMPTY_IMPLEMENTED = -10002;

    public static final String NETWORK_PROMPT = "网络失败";

    public static final int NETWORK_ERROR =8020;

    /**
     * response 返回空的对象
     */
    public static ResponseData EMPTY = new ResponseData(SUCCESS, null, new JSONObject());

    public ResponseData(int code, String msg, Object result) {
        super();
        put("code", code);
        put("msg", msg);
        put("result", result);
    }
}
