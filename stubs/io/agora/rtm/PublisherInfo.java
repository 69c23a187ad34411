// Stand-in for the Agora RTM SDK's PublisherInfo (used only as a type by TopicInfo).
package io.agora.rtm;

public class PublisherInfo {
}
