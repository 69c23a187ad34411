/*
 * Holds one score entry as a type code, an id and a sync flag through plain getters and setters.
 * Fields that were never set read as 0, 0 and false.
 */
package com.mirelin.common.viewmodels;

public class RequestMusicScorePageModel {
    private int musicScoreType;
    private int musicScoreId;
    private boolean sync;

    public int getMusicScoreType() {
        return musicScoreType;
    }

    public void setMusicScoreType(int musicScoreType) {
        this.musicScoreType = musicScoreType;
    }

    public int getMusicScoreId() {
        return musicScoreId;
    }

    public void setMusicScoreId(int musicScoreId) {
        this.musicScoreId = musicScoreId;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
