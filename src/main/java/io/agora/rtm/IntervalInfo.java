/*
 * Bundles four lists for an interval: user ids that joined, left or timed out, plus UserState
 * entries. Each list is built from an array in the constructor. Each getter returns its list
 * directly, so the object and its callers share the same mutable lists.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.Arrays;

public class IntervalInfo {
    private final ArrayList<String> joinUserList;
    private final ArrayList<String> leaveUserList;
    private final ArrayList<String> timeoutUserList;
    private final ArrayList<UserState> userStateList;

    /**
     * Each array is copied into a fresh ArrayList, so later writes to the input arrays do not show
     * here. A null array makes Arrays.asList throw NullPointerException before the object is
     * built.
     */
    public IntervalInfo(String[] joinUserList, String[] leaveUserList, String[] timeoutUserList, UserState[] userStateList) {
        this.joinUserList = new ArrayList<>(Arrays.asList(joinUserList));
        this.leaveUserList = new ArrayList<>(Arrays.asList(leaveUserList));
        this.timeoutUserList = new ArrayList<>(Arrays.asList(timeoutUserList));
        this.userStateList = new ArrayList<>(Arrays.asList(userStateList));
    }

    public ArrayList<String> getJoinUserList() {
        return joinUserList;
    }

    public ArrayList<String> getLeaveUserList() {
        return leaveUserList;
    }

    public ArrayList<String> getTimeoutUserList() {
        return timeoutUserList;
    }

    public ArrayList<UserState> getUserStateList() {
        return userStateList;
    }

    @Override
    public String toString() {
        return "IntervalInfo {" +
                "joinUserList: " + joinUserList +
                ", leaveUserList: " + leaveUserList +
                ", timeoutUserList: " + timeoutUserList +
                ", userStateList: " + userStateList +
                "}";
    }
}
