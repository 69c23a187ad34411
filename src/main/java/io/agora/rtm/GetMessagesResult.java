/*
 * Immutable result of a message fetch: a newStart value and the list of HistoryMessage entries.
 */
package io.agora.rtm;

import java.util.ArrayList;

public class GetMessagesResult {
    private final long newStart;
    private final ArrayList<HistoryMessage> messageList;

    public GetMessagesResult(long newStart, ArrayList<HistoryMessage> messageList) {
        this.newStart = newStart;
        // The list is stored as passed, not copied, so this object and the caller share one
        // instance. A null list stays null.
        this.messageList = messageList;
    }

    public ArrayList<HistoryMessage> getMessageList() {
        return messageList;
    }

    public long getNewStart() {
        return newStart;
    }

    @Override
    public String toString() {
        return "GetMessagesResult { " +
                "newStart: " + newStart +
                ", messageList: " + messageList +
                "}";
    }
}
