// Stand-in for the Agora RTM SDK's TopicOptions (used only as a type by StreamChannel).
package io.agora.rtm;

public class TopicOptions {
}
