package io.agora.rtm;

import io.agora.rtm.RtmConstants.RtmTokenEventType;

/**
 * An immutable token notification. The event code is converted to its enum once, here.
 */
public class TokenEvent {

    /**
    * Token event type: see {@link RtmTokenEventType}.
    */
    private final RtmTokenEventType eventType;

    /**
    * Token status change.
    */
    private final String reason;

    /**
    * Affected Resources: see {@link AffectedResources}
    */
    private final AffectedResources affectedResources;

    /**
    * Operation timestamp on receipt of the callback.
    */
    private final long timestamp;

    /**
    * @brief Creates a TokenEvent instance.
    * @param eventType The Token event type: see `RtmTokenEventType`.
    * @param reason Token status change.
    * @param affectedResources The affected resources: see `AffectedResources`.
    * @param timestamp Operation timestamp on receipt of the callback.
    */
    public TokenEvent(int eventType, String reason, AffectedResources affectedResources, long timestamp) {
        // The int code is mapped by RtmTokenEventType.getEnum, so getEventType always returns that
        // enum's result for the given code.
        this.eventType = RtmTokenEventType.getEnum(eventType);
        // The reason is free text and is passed through unchecked, possibly null.
        this.reason = reason;
        // AffectedResources is kept by reference, not copied, so later changes to it appear
        // through getAffectedResources.
        this.affectedResources = affectedResources;
        this.timestamp = timestamp;
    }

    /**
     * Gets the affected resources.
     * @return the affected resources.
     */
    public AffectedResources getAffectedResources() {
      return affectedResources;
    }

    /**
     * Gets the token event type.
     * @return the token event type.
     */
    public RtmTokenEventType getEventType() {
      return eventType;
    }

    /**
     * Gets the token status change.
     * @return the token status change.
     */
    public String getReason() {
      return reason;
    }

    /**
     * Returns the operation timestamp of the event.
     * @return the operation timestamp of the event.
     */
    public long getTimestamp() {
      return timestamp;
    }

    @Override
    public String toString() {
        return "TokenEvent {" +
          "eventType: " + eventType +
          ", reason: " + reason +
          ", affectedResources: " + affectedResources +
          ", timestamp: " + timestamp +
          "}";
    }
}
