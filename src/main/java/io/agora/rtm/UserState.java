package io.agora.rtm;

import java.util.HashMap;

/**
 * @brief Details of the user states in a channel.
 */
public class UserState {
    /**
     * The user ID of the user.
     */
    private final String userId;
    /**
     * User states.
     * The user's dynamic attributes, defined as key-value pairs like `{"key1":"value1","key2":"value2"}`.
     */
    private final HashMap<String, String> states;

    /**
     * @brief constructor
     *
     * @param userId The user ID of the user.
     * @param states User states.
     * The user's dynamic attributes, defined as key-value pairs like `{"key1":"value1","key2":"value2"}`.
     */
    public UserState(String userId, HashMap<String, String> states) {
        // The map is stored by reference and getStates returns the same object. Edits made on
        // either side are visible to the other, even though the field is final.
        this.userId = userId;
        this.states = states;
    }
    public HashMap<String, String> getStates() {
        return states;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "UserState {" +
          "userId: " + userId +
          ", states: " + states +
          "}";
    }
}
