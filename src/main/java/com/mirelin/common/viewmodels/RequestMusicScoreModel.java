/*
 * Carries a course id plus two separately held arrays of RequestMusicScorePageModel entries. The
 * getters and setters pass the array references through unchanged. Nothing links musicScores to
 * musicScoreList, so each one must be set on its own.
 */
package com.mirelin.common.viewmodels;

public class RequestMusicScoreModel {

    private int courseId;//课的Id
    private RequestMusicScorePageModel[] musicScores;//课件列表
    private RequestMusicScorePageModel[] musicScoreList;//课件列表

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }


    public RequestMusicScorePageModel[] getMusicScores() {
        return musicScores;
    }

    public void setMusicScores(RequestMusicScorePageModel[] musicScores) {
        this.musicScores = musicScores;
    }

    public RequestMusicScorePageModel[] getMusicScoreList() {
        return musicScoreList;
    }

    public void setMusicScoreList(RequestMusicScorePageModel[] musicScoreList) {
        this.musicScoreList = musicScoreList;
    }
}
