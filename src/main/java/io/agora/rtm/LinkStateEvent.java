/*
 * Immutable snapshot of a link state change. The constructor takes raw int codes for current
 * state, previous state, service type, operation and reason code, and converts each one once to
 * its RtmConstants enum. It copies the two channel-name arrays into ArrayLists and stores the
 * reason text, resumed flag and timestamp unchanged. Getters return the enums and lists with no
 * further conversion, and toString lists every field in constructor order.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.Arrays;

public class LinkStateEvent {
    private final RtmConstants.RtmLinkState currentState;
    private final RtmConstants.RtmLinkState previousState;
    private final RtmConstants.RtmServiceType serviceType;
    private final RtmConstants.RtmLinkOperation operation;
    private final RtmConstants.RtmLinkStateChangeReason reasonCode;
    private final String reason;
    private final ArrayList<String> affectedChannels;
    private final ArrayList<String> unrestoredChannels;
    private final boolean isResumed;
    private final long timestamp;

    /**
     * There are ten positional arguments, five of them ints, and each int is decoded by the
     * getEnum of its own enum. Swapping two ints still compiles but gives the wrong values.
     * currentState and previousState both use RtmLinkState, so passing them in reverse order flips
     * the reported change.
     */
    public LinkStateEvent(
            int currentState,
            int previousState,
            int serviceType,
            int operation,
            int reasonCode,
            String reason,
            String[] affectedChannels,
            String[] unrestoredChannels,
            boolean isResumed,
            long timestamp
    ) {
        this.currentState = RtmConstants.RtmLinkState.getEnum(currentState);
        this.previousState = RtmConstants.RtmLinkState.getEnum(previousState);
        this.serviceType = RtmConstants.RtmServiceType.getEnum(serviceType);
        this.operation = RtmConstants.RtmLinkOperation.getEnum(operation);
        this.reasonCode = RtmConstants.RtmLinkStateChangeReason.getEnum(reasonCode);
        this.reason = reason;
        // Both arrays are copied into fresh lists, so later changes to the arrays do not show
        // here. A null array throws NullPointerException from Arrays.asList.
        this.affectedChannels = new ArrayList<>(Arrays.asList(affectedChannels));
        this.unrestoredChannels = new ArrayList<>(Arrays.asList(unrestoredChannels));
        this.isResumed = isResumed;
        this.timestamp = timestamp;
    }

    /**
     * Returns the stored list itself, so changes made by one caller are seen by every later
     * caller.
     */
    public ArrayList<String> getAffectedChannels() {
        return affectedChannels;
    }

    public RtmConstants.RtmLinkState getCurrentState() {
        return currentState;
    }

    public boolean getIsResumed() {
        return isResumed;
    }

    public RtmConstants.RtmLinkOperation getOperation() {
        return operation;
    }

    public RtmConstants.RtmLinkState getPreviousState() {
        return previousState;
    }

    public String getReason() {
        return reason;
    }

    public RtmConstants.RtmLinkStateChangeReason getReasonCode() {
        return reasonCode;
    }

    public RtmConstants.RtmServiceType getServiceType() {
        return serviceType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ArrayList<String> getUnrestoredChannels() {
        return unrestoredChannels;
    }

    @Override
    public String toString() {
        return "LinkStateEvent {" +
                "currentState: " + currentState +
                ", previousState: " + previousState +
                ", serviceType: " + serviceType +
                ", operation: " + operation +
                ", reasonCode: " + reasonCode +
                ", reason: " + reason +
                ", affectedChannels: " + affectedChannels +
                ", unrestoredChannels: " + unrestoredChannels +
                ", isResumed: " + isResumed +
                ", timestamp: " + timestamp +
                "}";
    }
}
