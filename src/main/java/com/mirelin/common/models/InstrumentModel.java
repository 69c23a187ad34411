/*
 * Names an instrument and carries its id, which UpComingActivity passes to its panes as
 * instrumentId.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class InstrumentModel implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
