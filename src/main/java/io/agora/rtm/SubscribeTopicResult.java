/*
 * Holds the outcome of StreamChannel.subscribeTopic as two lists of user IDs, one for succeeded
 * users and one for failed users.
 */
package io.agora.rtm;

import java.util.ArrayList;

public class SubscribeTopicResult {

    private final ArrayList<String> succeedUsers;
    private final ArrayList<String> failedUsers;
    
    /**
     * Both lists are stored as passed, with no copy, so later changes to either list by the caller
     * or by a reader show up in this result.
     */
    public SubscribeTopicResult(ArrayList<String> succeedUsers, ArrayList<String> failedUsers) {
        this.succeedUsers = succeedUsers;
        this.failedUsers = failedUsers;
    }
    
    public ArrayList<String> getFailedUsers() {
        return failedUsers;
    }

    public ArrayList<String> getSucceedUsers() {
        return succeedUsers;
    }

    @Override
    public String toString() {
        return "SubscribeTopicResult {" +
          "succeedUsers: " + succeedUsers +
          ", failedUsers: " + failedUsers +
          "}";
    }
}
