// Stand-in for the Agora RTM SDK's MetadataOptions (the in-process service has no options to set).
package io.agora.rtm;

public class MetadataOptions {
}
