/*
 * Describes one music score: its id, type code, name, library string and its page images;
 * UpComingActivity reads these scores from a course.
 */
package com.mirelin.common.models;

import java.io.Serializable;

/**
 * 乐谱
 */
public class MusicScoreModel implements Serializable {
    private int id;
    private int musicScoreType;
    private String name;
    private String library;
    private MusicScorePageModel[] pages;

    public int getId() {
        return id;
    }

    public int getMusicScoreType() {
        return musicScoreType;
    }

    public String getName() {
        return name;
    }

    public String getLibrary() {
        return library;
    }

    public MusicScorePageModel[] getPages() {
        return pages;
    }
}
