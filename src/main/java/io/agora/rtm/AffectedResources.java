/*
 * Carries a list of message channel names, copied from an array into a mutable ArrayList at
 * construction.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.Arrays;

public class AffectedResources {
    private final ArrayList<String> messageChannels;

    public AffectedResources(String[] messageChannels) {
        // A null array throws NullPointerException from Arrays.asList. The getter returns this
        // same list, so edits by a caller change the object.
        this.messageChannels = new ArrayList<>(Arrays.asList(messageChannels));
    }

    public ArrayList<String> getMessageChannels() {
        return messageChannels;
    }

    @Override
    public String toString() {
        return "AffectedResources {" +
                "messageChannels: " + messageChannels + "}";
    }
}
