/*
 * Pairs a topic name with its publishers by copying the given PublisherInfo array into its own
 * ArrayList. The package-private constructor means only code in io.agora.rtm creates instances.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.Arrays;

public class TopicInfo {

    private final String topicName;
    private final ArrayList<PublisherInfo> publishers;

     TopicInfo(String topicName, PublisherInfo[] publishers) {
        this.topicName = topicName;
        // A null array makes Arrays.asList throw NullPointerException.
        this.publishers = new ArrayList<>(Arrays.asList(publishers));
    }

    public ArrayList<PublisherInfo> getPublishers() {
        return publishers;
    }

    public String getTopicName() {
        return topicName;
    }

    @Override
    public String toString() {
        return "TopicInfo {" +
          "topicName: " + topicName +
          ", publishers: " + publishers +
          "}";
    }
}
