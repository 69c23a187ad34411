/*
 * Holds one score page: its picture URL plus the width and height delivered with it.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class MusicScorePageModel implements Serializable {
    private String picUrl;
    private int width;
    private int height;

    public String getPicUrl() {
        return picUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
