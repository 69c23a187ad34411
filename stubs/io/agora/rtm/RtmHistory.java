// Stand-in for the Agora RTM SDK's RtmHistory (the API type the first-commit RtmHistoryImpl implements).
package io.agora.rtm;

public abstract class RtmHistory {
    public abstract void getMessages(String channelName, RtmConstants.RtmChannelType channelType, GetHistoryMessagesOptions options, ResultCallback<GetMessagesResult> resultCallback);
}
