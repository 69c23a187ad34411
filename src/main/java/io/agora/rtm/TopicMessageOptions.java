package io.agora.rtm;

/**
 * @brief The information of the Message.
 */
public class TopicMessageOptions {
    /**
     * The custom type of the message or file.
     */
    private String customType;
    /**
     * Sets the local system timestamp.
     * Set this as the Unix timestamp when you publish the message.
     * The unit is milliseconds.
     */
    private long sendTs;

    /**
     * @brief constructor
     */
    public TopicMessageOptions() {
        this.customType = "";
        this.sendTs = 0;
    }

    /**
     * @brief constructor
     *
     * @param customType The custom type of the message or file.
     */
    public TopicMessageOptions(String customType) {
        // sendTs is not set here, so it keeps Java's default of 0, the same as the no-arg
        // constructor. customType is taken as given, so null stays null, unlike the "" set by the
        // no-arg constructor.
        this.customType = customType;
    }


    /**
     * @brief constructor
     *
     * @param customType The custom type of the message or file.
     * @param sendTs Sets the local system timestamp.
     * Set this as the Unix timestamp when you publish the message.
     * The unit is milliseconds.
     */
    public TopicMessageOptions(String customType, long sendTs) {
        this.customType = customType;
        this.sendTs = sendTs;
    }

    public String getCustomType() {
        return customType;
    }

    public long getSendTs() {
        return sendTs;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    public void setSendTs(long sendTs) {
        this.sendTs = sendTs;
    }

    @Override
    public String toString() {
        // Fields print as sendTs first, then customType, the reverse of the declaration order.
        return "TopicMessageOptions {" +
          "sendTs: " + sendTs +
          ", customType: " + customType +
          "}";
    }
}
