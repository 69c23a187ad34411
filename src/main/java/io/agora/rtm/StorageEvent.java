package io.agora.rtm;

import io.agora.rtm.RtmConstants.RtmChannelType;
import io.agora.rtm.RtmConstants.RtmStorageEventType;
import io.agora.rtm.RtmConstants.RtmStorageType;

/**
 * An immutable record of one storage notification. The int codes are turned into enums once, at
 * construction, so the getters never expose raw codes.
 */
public class StorageEvent {

    /**
    * Channel type: see {@link RtmChannelType}.
    */
    private final RtmChannelType channelType;

    /**
    * Storage type: see {@link RtmStorageType}.
    */
    private final RtmStorageType storageType;

    /**
    * Event type: see {@link RtmStorageEventType}.
    */
    private final RtmStorageEventType eventType;

    /**
    * The user ID or channel name of the storage or updated.
    */
    private final String target;

    /**
    * Metadata details.
    */
    private final Metadata data;

    /**
    * Operation timestamp on receipt of the callback.
    */
    private final long timestamp;

    /**
    * @brief Creates a StorageEvent instance.
     * @param channelType The Channel type: see `RtmChannelType`.
     * @param storageType The storage type: see `RtmStorageType`.
     * @param eventType The event type: see `RtmStorageEventType`.
     * @param target The user ID or channel name of the storage or updated.
     * @param data Metadata details.
     * @param timestamp Operation timestamp on receipt of the callback.
    */
    public StorageEvent(int channelType, int storageType, int eventType, String target, Metadata data, long timestamp) {
        // Each code goes through its own enum's getEnum. What an unknown code becomes depends on
        // that method.
        this.channelType = RtmChannelType.getEnum(channelType);
        this.storageType = RtmStorageType.getEnum(storageType);
        this.eventType = RtmStorageEventType.getEnum(eventType);
        // The target is a user ID or a channel name, depending on the storage type.
        this.target = target;
        // The Metadata is kept by reference, not copied, so changes to it made elsewhere show
        // through getData.
        this.data = data;
        this.timestamp = timestamp;
    }

    /**
     * Gets the channel type.
     * @return the channel type.
     */
    public RtmChannelType getChannelType() {
        return channelType;
    }

    /**
     * Gets the metadata details.
     * @return the metadata details.
     */
    public Metadata getData() {
        return data;
    }

    /**
     * Gets the event type of the notifications.
     * @return the event type.
     */
    public RtmStorageEventType getEventType() {
        return eventType;
    }

    /**
     * Gets the storage type of the notifications.
     * @return the storage type.
     */
    public RtmStorageType getStorageType() {
        return storageType;
    }

    /**
     * Returns a string that contains user ID or channel name of the storage or updated.
     * @return the string that contains user ID or channel name of the storage or updated.
     */
    public String getTarget() {
        return target;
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
        return "StorageEvent {" +
          "channelType: " + channelType +
          ", storageType: " + storageType +
          ", eventType: " + eventType +
          ", target: " + target +
          ", data: " + data +
          ", timestamp: " + timestamp +
          "}";
    }
}
