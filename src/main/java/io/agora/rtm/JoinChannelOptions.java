/*
 * Mutable settings for joining a channel: a token and four flags for presence, metadata, lock and
 * quiet mode. The no-argument constructor supplies defaults and the five-argument one takes every
 * value. Setters change single fields afterward, and toString prints all five, token included.
 */
package io.agora.rtm;

public class JoinChannelOptions {
    private boolean beQuiet;
    private String token;
    private boolean withLock;
    private boolean withMetadata;
    private boolean withPresence;

    public JoinChannelOptions() {
        // Defaults are an empty token with presence on, and metadata, lock and quiet off.
        token = "";
        withPresence = true;
        withMetadata = false;
        withLock = false;
        beQuiet = false;
    }

    /**
     * The argument order is token, withPresence, withMetadata, withLock, beQuiet. The four
     * booleans can be swapped without any compile error, and nothing is validated, so a null token
     * is kept.
     */
    public JoinChannelOptions(String token, boolean withPresence, boolean withMetadata, boolean withLock, boolean beQuiet) {
        this.token = token;
        this.withPresence = withPresence;
        this.withMetadata = withMetadata;
        this.withLock = withLock;
        this.beQuiet = beQuiet;
    }

    public String getToken() {
        return token;
    }

    public boolean getWithLock() {
        return withLock;
    }

    public boolean getWithMetadata() {
        return withMetadata;
    }

    public boolean getWithPresence() {
        return withPresence;
    }

    /**
     * The quiet flag is the only one read through an is prefix; the other flags use get.
     */
    public boolean isBeQuiet() {
        return beQuiet;
    }

    public void setBeQuiet(boolean beQuiet) {
        this.beQuiet = beQuiet;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setWithLock(boolean withLock) {
        this.withLock = withLock;
    }

    public void setWithMetadata(boolean withMetadata) {
        this.withMetadata = withMetadata;
    }

    public void setWithPresence(boolean withPresence) {
        this.withPresence = withPresence;
    }

    @Override
    public String toString() {
        return "JoinChannelOptions {" +
                "token: " + token +
                ", withPresence: " + withPresence +
                ", withMetadata: " + withMetadata +
                ", withLock: " + withLock +
                ", beQuiet: " + beQuiet +
                "}";
    }
}
