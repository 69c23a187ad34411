// Stand-in for the Agora RTM SDK's RtmConstants: the enums the io.agora.rtm classes use. With no native layer the
// int value of a constant is its ordinal; enums read only from native events have no constants.
package io.agora.rtm;

public class RtmConstants {
    private static <E> E of(E[] values, int value) {
        return value >= 0 && value < values.length ? values[value] : null;
    }

    /**
     * Only the codes the in-process classes use exist here; the SDK's enum lists many more.
     */
    public enum RtmErrorCode {
        OK, NOT_INITIALIZED, NOT_LOGIN, NOT_SUPPORTED, INSTANCE_ALREADY_RELEASED,
        CHANNEL_INVALID_TOPIC_NAME, CHANNEL_INVALID_MESSAGE, CHANNEL_PRESENCE_NOT_READY,
        STORAGE_INVALID_METADATA_INSTANCE, PRESENCE_INVALID_ARGUMENT, PRESENCE_NOT_CONNECTED;

        public static RtmErrorCode getEnum(int value) { return of(values(), value); }
    }

    public enum RtmChannelType {
        MESSAGE;

        public static RtmChannelType getEnum(int value) { return of(values(), value); }
        public static int getValue(RtmChannelType type) { return type.ordinal(); }
    }

    public enum RtmMessageQos {
        UNORDERED;

        public static int getValue(RtmMessageQos qos) { return qos.ordinal(); }
    }

    public enum RtmMessagePriority {
        NORMAL;

        public static int getValue(RtmMessagePriority priority) { return priority.ordinal(); }
    }

    public enum RtmProxyType {
        NONE;

        public static int getValue(RtmProxyType type) { return type.ordinal(); }
    }

    public enum RtmLinkState {
        ;
        public static RtmLinkState getEnum(int value) { return of(values(), value); }
    }

    public enum RtmServiceType {
        ;
        public static RtmServiceType getEnum(int value) { return of(values(), value); }
    }

    public enum RtmLinkOperation {
        ;
        public static RtmLinkOperation getEnum(int value) { return of(values(), value); }
    }

    public enum RtmLinkStateChangeReason {
        ;
        public static RtmLinkStateChangeReason getEnum(int value) { return of(values(), value); }
    }

    public enum RtmLockEventType {
        ;
        public static RtmLockEventType getEnum(int value) { return of(values(), value); }
    }

    public enum RtmStorageEventType {
        ;
        public static RtmStorageEventType getEnum(int value) { return of(values(), value); }
    }

    public enum RtmStorageType {
        ;
        public static RtmStorageType getEnum(int value) { return of(values(), value); }
    }

    public enum RtmTokenEventType {
        ;
        public static RtmTokenEventType getEnum(int value) { return of(values(), value); }
    }

    public enum RtmTopicEventType {
        ;
        public static RtmTopicEventType getEnum(int value) { return of(values(), value); }
    }
}
