/*
 * Immutable pair of a channel name and a channel type. The type arrives as an int code and is
 * turned into an RtmChannelType once, in the constructor.
 */
package io.agora.rtm;

public class ChannelInfo {
    private final String channelName;
    private final RtmConstants.RtmChannelType channelType;

    public ChannelInfo(String channelName, int channelType) {
        this.channelName = channelName;
        // Converting here lets getChannelType return the enum with no further lookup. What an
        // unknown code maps to depends on getEnum.
        this.channelType = RtmConstants.RtmChannelType.getEnum(channelType);
    }

    public String getChannelName() {
        return channelName;
    }

    public RtmConstants.RtmChannelType getChannelType() {
        return channelType;
    }

    @Override
    public String toString() {
        return "ChannelInfo {" +
                "channelName: " + channelName +
                ", channelType: " + channelType +
                "}";
    }
}
