// Stand-in for the Netless whiteboard SDK's CameraBound (camera limits; the stand-in has no camera).
package com.herewhite.sdk.domain;

public class CameraBound {
    private double width;
    private double height;
    private ContentModeConfig minContentMode;
    private ContentModeConfig maxContentMode;

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setMinContentMode(ContentModeConfig minContentMode) {
        this.minContentMode = minContentMode;
    }

    public void setMaxContentMode(ContentModeConfig maxContentMode) {
        this.maxContentMode = maxContentMode;
    }
}
