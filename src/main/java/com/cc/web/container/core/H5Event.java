/*
 * One bridge message: an action name, a JSON parameter object and an optional JS callback id.
 * These match the action, params and callbackId keys that the page script sends. Events are parsed
 * from JSON with fastjson, written back by toString, built through Builder, and can be cleared for
 * reuse with reset.
 */
package com.cc.web.container.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class H5Event implements Serializable {

    /** function名称 */
    public String action;
    /** 携带的参数 */
    public JSONObject params;
    /** JS 回调的 ID */
    public String callbackId;

    public H5Event() {

    }

    public H5Event(String action) {
        this.action = action;
    }

    public H5Event(String action, JSONObject params) {
        this.action = action;
        this.params = params;
    }

    /**
     * Creates params on first use; an existing key is overwritten.
     */
    public void addParam(String key, Object value) {
        if (null==params) params = new JSONObject();
        params.put(key, value);
    }

    /**
     * 重置H5Event 对象属性
     */
    public void reset(){
        // params keeps its instance and is only emptied, so anyone holding that JSONObject sees it
        // cleared.
        action = null;
        callbackId = null;
        if(params != null){
            params.clear();
        }
    }

    /**
     * Any parse failure is swallowed and gives null, so callers must check the result. For
     * example, {"action":"page_init"} yields action "page_init" with null params.
     */
    public static H5Event toH5Event(String json) {
        H5Event event = null;
        try {
            event = JSON.parseObject(json, H5Event.class);
        } catch (Throwable t) {

        }
        return event;
    }

    public String getAction(){
        return this.action;
    }

    public JSONObject getParams(){
        return this.params;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    /**
     * build hands over its own params reference, so later addParam calls on this builder also
     * change events already built. jsCallBack becomes the event's callbackId.
     */
    public static class Builder {
        private String action;
        private JSONObject params;
        private String jsCallBack;

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setParams(JSONObject params) {
            this.params = params;
            return this;
        }

        public Builder addParam(String key, Object value) {
            if (null==params) params = new JSONObject();
            params.put(key, value);
            return this;
        }

        public Builder setJsCallBack(String jsCallBack) {
            this.jsCallBack = jsCallBack;
            return this;
        }

        public H5Event build() {
            H5Event event = new H5Event(action, params);
            event.callbackId = jsCallBack;
            return event;
        }
    }
}
