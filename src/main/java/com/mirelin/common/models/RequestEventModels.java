/*
 * Serializable wrapper that carries an array of EventModel entries in its single datas field.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class RequestEventModels implements Serializable {
    private EventModel[] datas;

    public EventModel[] getDatas() {
        return datas;
    }

    public void setDatas(EventModel[] datas) {
        this.datas = datas;
    }
}
