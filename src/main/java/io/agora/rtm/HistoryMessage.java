/*
 * Immutable record of one stored message: the RtmMessage body, its publisher, a custom type string
 * and a timestamp. All four are fixed in the constructor and read back through getters.
 */
package io.agora.rtm;

public class HistoryMessage {

    /**
     * No argument is checked, so a null message or publisher is kept and toString prints it as
     * null.
     */
    public HistoryMessage(RtmMessage message, String publisher, String customType, long timestamp) {
        this.message = message;
        this.publisher = publisher;
        this.customType = customType;
        this.timestamp = timestamp;
    }

    public String getCustomType() {
        return customType;
    }

    public RtmMessage getMessage() {
        return message;
    }

    public String getPublisher() {
        return publisher;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "HistoryMessage { " +
                "message: " + message +
                ", publisher: " + publisher +
                ", customType: " + customType +
                ", timestamp: " + timestamp +
                "}";
    }

    /**
     * The RtmMessage reference is shared with the caller, not copied.
     */
    private final RtmMessage message;
    private final String publisher;
    private final String customType;
    private final long timestamp;
}
