// Stand-in for the Agora RTM SDK's RtmEventListener: only the message event is delivered in-process.
package io.agora.rtm;

public interface RtmEventListener {
    void onMessageEvent(MessageEvent event);
}
