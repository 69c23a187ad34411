/*
 * Mutable settings for joining a topic: a message QoS enum, a priority enum, a sync-with-media
 * flag and a topic metadata string. The four constructors each add one more of these, falling back
 * to UNORDERED, NORMAL, false and an empty string. The setters take enums, but the two enum
 * getters return int codes through getValue.
 */
package io.agora.rtm;

public class JoinTopicOptions {

    public JoinTopicOptions() {
        topicMeta = "";
        syncWithMedia = false;
        messageQos = RtmConstants.RtmMessageQos.UNORDERED;
        priority = RtmConstants.RtmMessagePriority.NORMAL;
        syncWithMedia = false;
    }

    public JoinTopicOptions(RtmConstants.RtmMessageQos qos, RtmConstants.RtmMessagePriority priority) {
        // Sets QoS and priority, while sync stays false and the metadata stays an empty string.
        topicMeta = "";
        messageQos = qos;
        this.priority = priority;
        syncWithMedia = false;
    }

    public JoinTopicOptions(RtmConstants.RtmMessageQos qos, RtmConstants.RtmMessagePriority priority, boolean syncWithMedia) {
        topicMeta = "";
        messageQos = qos;
        this.priority = priority;
        this.syncWithMedia = syncWithMedia;
    }

    /**
     * This is the only constructor that sets topicMeta. Null enums are stored here and later
     * handed to getValue by the getters.
     */
    public JoinTopicOptions(RtmConstants.RtmMessageQos qos, RtmConstants.RtmMessagePriority priority, boolean syncWithMedia, String topicMeta) {
        messageQos = qos;
        this.priority = priority;
        this.syncWithMedia = syncWithMedia;
        this.topicMeta = topicMeta;
    }

    /**
     * Returns an int code from RtmMessagePriority.getValue, not the enum held in priority. There
     * is no getter for the enum itself.
     */
    public int getMessagePriority() {
        return RtmConstants.RtmMessagePriority.getValue(priority);
    }

    /**
     * Like the priority getter, returns the int code that RtmMessageQos.getValue gives for
     * messageQos.
     */
    public int getMessageQos() {
        return RtmConstants.RtmMessageQos.getValue(messageQos);
    }

    public boolean getSyncWithMedia() {
        return syncWithMedia;
    }

    public String getTopicMeta() {
        return topicMeta;
    }

    public void setMessageQos(RtmConstants.RtmMessageQos messageQos) {
        this.messageQos = messageQos;
    }

    public void setPriority(RtmConstants.RtmMessagePriority priority) {
        this.priority = priority;
    }

    public void setSyncWithMedia(boolean syncWithMedia) {
        this.syncWithMedia = syncWithMedia;
    }

    public void setTopicMeta(String topicMeta) {
        this.topicMeta = topicMeta;
    }

    @Override
    public String toString() {
        return "JoinTopicOptions {" +
                "messageQos: " + messageQos +
                ", priority: " + priority +
                ", syncWithMedia: " + syncWithMedia +
                ", topicMeta: " + topicMeta +
                "}";
    }

    private RtmConstants.RtmMessageQos messageQos;
    private RtmConstants.RtmMessagePriority priority;
    private boolean syncWithMedia;
    private String topicMeta;
}
