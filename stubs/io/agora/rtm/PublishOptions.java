// Stand-in for the Agora RTM SDK's PublishOptions (the in-process service has no options to set).
package io.agora.rtm;

public class PublishOptions {
}
