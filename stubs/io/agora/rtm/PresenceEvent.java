// Stand-in for the Agora RTM SDK's PresenceEvent (used only as a type; the in-process service sends none).
package io.agora.rtm;

public class PresenceEvent {
}
