/*
 * Maps a {type, data} message: type selects the command, and Data bundles the fields any command
 * might use, so only the field matching type carries meaning while the rest keep their defaults of
 * false or 0.
 */
package com.mirelin.common.models;

/**
 * 老师端发来的RTM消息 {type, data}
 */
public class RTMessageModel {
    private int type;//MessageType 的 ordinal
    private Data data;

    public int getType() {
        return type;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean on;//EnablePen
        private int starCount;//AddStar
        private int cameraType;//SwitchVideo，1 缩小老师视频
        private int musicScoreId;//UpdateWhiteBoard

        public boolean isOn() {
            return on;
        }

        public int getStarCount() {
            return starCount;
        }

        public int getCameraType() {
            return cameraType;
        }

        public int getMusicScoreId() {
            return musicScoreId;
        }
    }
}
