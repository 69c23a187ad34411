// Stand-in for the Agora RTM SDK's RtmConfig: who a client is and where its events go.
package io.agora.rtm;

public class RtmConfig {
    private String appId;
    private String userId;
    private RtmEventListener eventListener;

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public RtmEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Sets only appId, userId and listener; the SDK's builder offers more options.
     */
    public static class Builder {
        private final RtmConfig config = new RtmConfig();

        public Builder(String appId, String userId) {
            config.appId = appId;
            config.userId = userId;
        }

        public Builder eventListener(RtmEventListener eventListener) {
            config.eventListener = eventListener;
            return this;
        }

        public RtmConfig build() {
            return config;
        }
    }
}
