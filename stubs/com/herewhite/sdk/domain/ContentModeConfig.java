// Stand-in for the Netless whiteboard SDK's ContentModeConfig (camera limits; the stand-in has no camera).
package com.herewhite.sdk.domain;

public class ContentModeConfig {
    public enum ScaleMode {
        CENTER_INSIDE_SCALE
    }

    private ScaleMode mode;
    private double space;
    private double scale;

    public void setMode(ScaleMode mode) {
        this.mode = mode;
    }

    public void setSpace(double space) {
        this.space = space;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }
}
