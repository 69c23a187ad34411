/*
 * Generic reply whose data is an array of T; status and message are read-only, while data can be
 * replaced through setData.
 */
package com.mirelin.common.viewmodels;

/**
 * 接口应答 {status, message, data:[...]}
 */
public class BaseArrayModelView<T> {
    private String status;//"0" 成功
    private String message;
    private T[] data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T[] getData() {
        return data;
    }

    public void setData(T[] data) {
        this.data = data;
    }
}
