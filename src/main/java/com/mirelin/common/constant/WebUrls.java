/*
 * Builds H5 page URLs by putting Constant.getHost() and "/h5" before fixed paths. Query parameters
 * or path segments come from the arguments. The host is read on every call, so a change to the
 * host property or IS_DEBUG affects URLs built afterwards.
 */
package com.mirelin.common.constant;

/**
 * H5页面地址，与接口同一主机
 */
public class WebUrls {
    private static String h5(String path) {
        return Constant.getHost() + "/h5" + path;
    }

    public static String getUserLoginUrl(boolean isLogout) {
        // true adds ?logout=1; false gives the bare login page.
        return h5("/account/login" + (isLogout ? "?logout=1" : ""));
    }

    public static String getUserDetailUrl() {
        return h5("/student/detail");
    }

    public static String getChangePasswordUrl() {
        return h5("/account/password");
    }

    public static String getAccountManageUrl() {
        return h5("/account/manage");
    }

    public static String getWhyStudyHelpUrl() {
        return h5("/help/study");
    }

    public static String getAgreementPage(int type) {
        return h5("/agreement?type=" + type);
    }

    public static String getAbountUrl() {
        return h5("/about");
    }

    public static String getHelpUrl() {
        return h5("/help/device");
    }

    public static String getMyCourseUrl() {
        return h5("/course/list");
    }

    public static String getConsumeRecordUrl() {
        return h5("/course/consume");
    }

    public static String getMyClosedCourseUrl() {
        return h5("/course/closed");
    }

    // 首页banner的 "/student/invite/share/" 即此页
    public static String getSharePosterUrl(int userId) {
        return h5("/student/invite/share/" + userId);
    }

    // H5给出的海报地址，相对路径按接口主机补全
    public static String getStudentPoster(String url) {
        // Any url starting with "http", including https, is returned unchanged. Otherwise the API
        // host is prepended with no separator, so relative paths must begin with '/'.
        return url.startsWith("http") ? url : Constant.getHost() + url;
    }

    public static String getMusicScoreDetailUrl(int courseId, int musicScoreId, int musicScoreType) {
        // The integer ids are appended as-is and need no encoding.
        return h5("/music/score/detail?courseId=" + courseId + "&musicScoreId=" + musicScoreId + "&musicScoreType=" + musicScoreType);
    }

    public static String getMusicLibraryUrl(int courseId) {
        return h5("/music/library?courseId=" + courseId);
    }

    public static String getCourseSettingUrl(int courseId) {
        return h5("/course/setting?courseId=" + courseId);
    }

    public static String getFixedScheduleUrl() {
        return h5("/schedule/fixed");
    }

    public static String getTemporarySchedule() {
        return h5("/schedule/temporary");
    }
}
