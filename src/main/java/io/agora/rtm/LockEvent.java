/*
 * Immutable lock notification for one channel. It holds the channel name, a channel type and an
 * event type, the two types given as int codes and converted once to RtmConstants enums. It also
 * holds the LockDetail entries and a timestamp. The details array is copied into an ArrayList,
 * which getLockDetailList returns directly.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.Arrays;

public class LockEvent {
    private final RtmConstants.RtmChannelType channelType;
    private final RtmConstants.RtmLockEventType eventType;
    private final String channelName;
    private final ArrayList<LockDetail> lockDetailList;
    private final long timestamp;

    /**
     * The argument order differs from the field order: name first, then channel type and event
     * type as ints. Swapping the two ints still compiles, but each is then decoded by the other's
     * getEnum.
     */
    public LockEvent(
            String channelName,
            int channelType,
            int eventType,
            LockDetail[] lockDetails,
            long timestamp) {
        this.channelType = RtmConstants.RtmChannelType.getEnum(channelType);
        this.eventType = RtmConstants.RtmLockEventType.getEnum(eventType);
        this.channelName = channelName;
        // A null lockDetails array throws NullPointerException from Arrays.asList. Only the array
        // is copied into a new list, so the LockDetail objects themselves are shared with the
        // caller.
        this.lockDetailList = new ArrayList<>(Arrays.asList(lockDetails));
        this.timestamp = timestamp;
    }

    public String getChannelName() {
        return channelName;
    }

    public RtmConstants.RtmChannelType getChannelType() {
        return channelType;
    }

    public RtmConstants.RtmLockEventType getEventType() {
        return eventType;
    }

    public ArrayList<LockDetail> getLockDetailList() {
        return lockDetailList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "LockEvent {" +
                "channelName: " + channelName +
                ", channelType: " + channelType +
                ", eventType: " + eventType +
                ", lockDetailList: " + lockDetailList +
                ", timestamp: " + timestamp +
                "}";
    }
}
