/*
 * Serializable pairing of one InstrumentModel with an int learningTime; StudentModel keeps a list
 * of these, and learningTime is 0 when never set.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class SettingInstrumentModel implements Serializable {
    private InstrumentModel instruments;
    private int learningTime;

    public InstrumentModel getInstruments() {
        return instruments;
    }

    public void setInstruments(InstrumentModel instruments) {
        this.instruments = instruments;
    }

    public int getLearningTime() {
        return learningTime;
    }

    public void setLearningTime(int learningTime) {
        this.learningTime = learningTime;
    }
}
