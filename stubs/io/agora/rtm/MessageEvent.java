// Stand-in for the Agora RTM SDK's MessageEvent: a message published to a subscribed channel.
package io.agora.rtm;

public class MessageEvent {
    private final String channelName;
    private final RtmMessage message;
    private final String publisherId;

    public MessageEvent(String channelName, RtmMessage message, String publisherId) {
        this.channelName = channelName;
        this.message = message;
        this.publisherId = publisherId;
    }

    public String getChannelName() {
        return channelName;
    }

    public RtmMessage getMessage() {
        return message;
    }

    public String getPublisherId() {
        return publisherId;
    }
}
