/*
 * Mutable options for a history query: a message count plus start and end values. They are set
 * through either constructor or the setters, and toString prints them.
 */
package io.agora.rtm;

public class GetHistoryMessagesOptions {

    public GetHistoryMessagesOptions() {
        // Defaults are a count of 100, with start and end both 0.
        messageCount = 100;
        start = 0;
        end = 0;
    }

    /**
     * Stores the three values exactly as given, with no range check, so any count, start or end is
     * kept.
     */
    public GetHistoryMessagesOptions(int messageCount, long start, long end) {
        this.messageCount = messageCount;
        this.start = start;
        this.end = end;
    }

    public long getEnd() {
        return end;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public long getStart() {
        return start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setStart(long start) {
        this.start = start;
    }

    @Override
    public String toString() {
        return "GetHistoryMessagesOptions {" +
                "messageCount: " + messageCount +
                ", start: " + start +
                ", end: " + end +
                "}";
    }

    private int messageCount;
    private long start;
    private long end;
}
