/*
 * Generic reply carrying a single T plus status, code and message strings, all read-only through
 * getters.
 */
package com.mirelin.common.viewmodels;

/**
 * 接口应答 {status, code, message, data}
 */
public class BaseModelView<T> {
    private String status;//"0" 成功
    private String code;
    private String message;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
