/*
 * Describes one topic event in a stream channel. The constructor maps the raw int type to
 * RtmTopicEventType through getEnum and copies the TopicInfo array into its own list. The getters
 * return the stored values directly, and toString prints all five fields.
 */
package io.agora.rtm;

import io.agora.rtm.RtmConstants.RtmTopicEventType;

import java.util.ArrayList;
import java.util.Arrays;

public class TopicEvent {

    private final RtmTopicEventType type;
    private final String channelName;
    private final String publisher;
    private final ArrayList<TopicInfo> topicInfos;
    private final long timestamp;
    
    /**
     * Wrapping Arrays.asList in a new ArrayList gives a separate, growable list, so later writes
     * to the passed array do not change topicInfos; a null array throws NullPointerException here.
     */
    public TopicEvent(String channelName, int type, String publisher, TopicInfo[] topicInfos, long timestamp) {
        this.type = RtmTopicEventType.getEnum(type);
        this.channelName = channelName;
        this.publisher = publisher;
        this.topicInfos = new ArrayList<>(Arrays.asList(topicInfos));
        this.timestamp = timestamp;
    }
    
    public String getChannelName() {
        return channelName;
    }

    public String getPublisher() {
        return publisher;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the internal list itself, so callers that modify it also change this event.
     */
    public ArrayList<TopicInfo> getTopicInfos() {
        return topicInfos;
    }

    public RtmTopicEventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "TopicEvent {" +
          "channelName: " + channelName +
          ", type: " + type +
          ", publisher: " + publisher +
          ", topicInfos: " + topicInfos +
          ", timestamp: " + timestamp +
          "}";
    }
}
