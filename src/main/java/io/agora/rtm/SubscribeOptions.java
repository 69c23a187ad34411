package io.agora.rtm;

/**
 * @brief The options for the channel you subscribe to.
 */
public class SubscribeOptions {
    /**
     * Whether to subscribe to the message of the channel.
     */
    private boolean withMessage = true;

    /**
     * Whether to subscribe to the presence event of the channel.
     */
    private boolean withPresence = true;

    /**
     * Whether to subscribe to the metadata event of the channel.
     */
    private boolean withMetadata = false;

    /**
     * Whether to subscribe to the event of your lock status in the channel.
     */
    private boolean withLock = false;

    /**
     * Whether to subscribe to the channel in quiet mode.
     */
    private boolean beQuiet = false;


    /**
     * @brief constructors
     */
    public SubscribeOptions() {
    }

    /**
     * @brief constructors
     */
    public SubscribeOptions(boolean withMessage, boolean withPresence, 
                            boolean withMetadata, boolean withLock, boolean beQuiet) {
        // All five flags are overwritten here. The no-arg constructor keeps the defaults: messages
        // and presence on, metadata, lock and quiet mode off.
        this.withMessage = withMessage;
        this.withPresence = withPresence;
        this.withMetadata = withMetadata;
        this.withLock = withLock;
        this.beQuiet = beQuiet;
    }

    public boolean getWithLock() {
        return withLock;
    }

    public boolean getWithMessage() {
        return withMessage;
    }

    public boolean getWithMetadata() {
        return withMetadata;
    }

    public boolean getWithPresence() {
        return withPresence;
    }

    /**
     * Unlike the other getters, this one uses the "is" prefix. Callers and any reflection-based
     * mapping must use this exact name.
     */
    public boolean isBeQuiet() {
        return beQuiet;
    }

    public void setBeQuiet(boolean beQuiet) {
        this.beQuiet = beQuiet;
    }

    public void setWithLock(boolean withLock) {
        this.withLock = withLock;
    }

    public void setWithMessage(boolean withMessage) {
        this.withMessage = withMessage;
    }

    public void setWithMetadata(boolean withMetadata) {
        this.withMetadata = withMetadata;
    }

    public void setWithPresence(boolean withPresence) {
        this.withPresence = withPresence;
    }

    /**
     * Every flag is printed, including ones left at their defaults, so the full subscription shape
     * shows in logs.
     */
    @Override
    public String toString() {
        return "SubscribeOptions {" +
          "withMessage: " + withMessage +
          ", withPresence: " + withPresence +
          ", withMetadata: " + withMetadata +
          ", withLock: " + withLock +
          ", beQuiet: " + beQuiet +
          "}";
    }
}
