/*
 * Serializable data holder for an InterumentLevel record: an id and name, three double consume
 * values and two int levels, with no logic beyond getters and setters. Unset fields keep Java
 * defaults (null strings, 0.0 doubles, 0 ints). No serialVersionUID is declared, so the runtime
 * derives one from the class shape, and changing the fields changes it.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class InterumentLevel implements Serializable {
    private  String id;
    private String name;
    /**
     * The three consume values are stored independently; no method here derives one from another
     * or from either level.
     */
    private double defaultClassConsume;
    private double mainClassConsume;
    private double partnerClassConsume;
    private int payLevel;
    private int level;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getDefaultClassConsume() {
        return defaultClassConsume;
    }

    public void setDefaultClassConsume(double defaultClassConsume) {
        this.defaultClassConsume = defaultClassConsume;
    }

    public double getMainClassConsume() {
        return mainClassConsume;
    }

    public void setMainClassConsume(double mainClassConsume) {
        this.mainClassConsume = mainClassConsume;
    }

    public double getPartnerClassConsume() {
        return partnerClassConsume;
    }

    public void setPartnerClassConsume(double partnerClassConsume) {
        this.partnerClassConsume = partnerClassConsume;
    }

    public int getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(int payLevel) {
        this.payLevel = payLevel;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
