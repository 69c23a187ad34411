// Stand-in for the Agora RTM SDK's RtmClient: in-process, no native code (the work is in internal.RtmClientImpl).
package io.agora.rtm;

import io.agora.rtm.internal.RtmClientImpl;

public abstract class RtmClient {
    public static RtmClient create(RtmConfig config) {
        return new RtmClientImpl(config);
    }

    public abstract void login(String token, ResultCallback<Void> resultCallback);

    public abstract void logout(ResultCallback<Void> resultCallback);

    public abstract void subscribe(String channelName, SubscribeOptions options, ResultCallback<Void> resultCallback);

    public abstract void publish(String channelName, String message, PublishOptions options, ResultCallback<Void> resultCallback);

    public abstract RtmPresence getPresence();

    public abstract RtmStorage getStorage();

    public abstract void release();
}
