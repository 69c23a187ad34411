package io.agora.rtm;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @brief Provides information about the user states in a channel.
 */
public class SnapshotInfo {
    /**
     * Provides information about the user states in a channel.
     */
    private final ArrayList<UserState> userStateList;

    /**
     * @brief Creates the SnapshotInfo instance.
     * @param userStateList The states of the users in the channel.
     */
    public SnapshotInfo(UserState[] userStateList) {
        // The array is copied into a new list, so later writes to the array do not reach this
        // object. A null array throws NullPointerException.
        this.userStateList = new ArrayList<UserState>(Arrays.asList(userStateList));
    }

    /**
     * This returns the internal list itself, so changes made by callers show up here.
     */
    public ArrayList<UserState> getUserStateList() {
        return userStateList;
    }

    @Override
    public String toString() {
        return "SnapshotInfo {" +
          "userStateList: " + userStateList +
          "}";
    }
}
