package io.agora.rtm;

/**
 * @brief The RtmStorage provides methods to perform the storage-related operations.
 */
public abstract class RtmStorage {
    /**
     * @brief Sets the metadata corresponding to a channel, including the channel attributes and members.
     *
     * @param channelName The name of the target channel.
     * @param channelType The channel type of the target channel.
     * @param data A Metadata object containing multiple metadata items.
     * @param options A MetadataOptions object that sets the methods to deal with the metadata
     * and whether to send metadata update notifications to other users in the channel.
     * @param lock The lock to acquire:
     * - Pass a string to acquire the acquirable lock of the passed name.
     * - Pass a null string to acquire the default lock.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void setChannelMetadata(String channelName, RtmConstants.RtmChannelType channelType, 
                                            Metadata data, MetadataOptions options, String lock,
                                            ResultCallback<Void> callback);

    /**
     *
     * @brief Updates the metadata corresponding to a channel.
     *
     * @param channelName The name of the target channel.
     * @param channelType The channel type of the target channel.
     * @param data A Metadata object containing multiple metadata items.
     * @param options A MetadataOptions object that sets the methods to deal with the metadata
     *         and whether to send metadata update notifications to other users in the channel.
     * @param lock The lock to acquire:
     *   - Pass a string to acquire the acquirable lock of the passed name.
     *   - Pass a null string to acquire the default lock.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void updateChannelMetadata(String channelName, RtmConstants.RtmChannelType channelType, 
                                                Metadata data, MetadataOptions options, String lock,
                                                ResultCallback<Void> callback);

    /**
     * @brief Removes the metadata of a channel.
     *
     * @param channelName The name of the target channel.
     * @param channelType The channel type of the target channel.
     * @param data A Metadata object containing multiple metadata items.
     * @param options A MetadataOptions object that sets the methods to deal with the metadata.
     * @param lock The lock to acquire:
     *    - Pass a string to acquire the acquirable lock of the passed name.
     *    - Pass a null string to acquire the default lock.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void removeChannelMetadata(String channelName, RtmConstants.RtmChannelType channelType, 
                                                Metadata data, MetadataOptions options, String lock,
                                                ResultCallback<Void> callback);

    /**
     * @brief Gets the metadata corresponding to a channel.
     *
     * @param channelName The name of the target channel.
     * @param channelType The channel type of the target channel.
     * @param callback
     *  - void onSuccess(Metadata responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void getChannelMetadata(String channelName, RtmConstants.RtmChannelType channelType, 
                                             ResultCallback<Metadata> callback);

    /**
     * @brief Sets user metadata.
     *
     * @param userId The user ID that identifies the user to set metadata for.
     * @param data A Metadata object containing multiple metadata items.
     * @param options A MetadataOptions object that sets the methods to deal with the metadata.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void setUserMetadata(String userId, Metadata data, MetadataOptions options,
                                             ResultCallback<Void> callback);

    /**
     * @brief Updates user metadata.
     *
     * @param userId The user ID that identifies the user whose metadata needs to be set.
     * @param data A Metadata object containing multiple metadata items.
     * @param options A MetadataOptions object that sets the methods to deal with the metadata.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void updateUserMetadata(String userId, Metadata data, MetadataOptions options,
                                             ResultCallback<Void> callback);

    /**
     * @brief Removes user metadata.
     *
     * @param userId The user ID that identifies the user whose metadata needs to be removed.
     * @param data A Metadata object containing multiple metadata items.
     * @param options A MetadataOptions object that sets the methods to deal with the metadata.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void removeUserMetadata(String userId, Metadata data,
                                             MetadataOptions options, ResultCallback<Void> callback);

    /**
     * @brief Gets the metadata of a user.
     *
     * @param userId The user ID of the user whose metadata is to be obtained.
     * @param callback
     *  - void onSuccess(Metadata responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void getUserMetadata(String userId, ResultCallback<Metadata> callback);

    /**
     * @brief Subscribes to the metadata of a user.
     *
     * @param userId The user ID of the user to be subscribed to.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void subscribeUserMetadata(String userId, ResultCallback<Void> callback);

    /**
     * @brief Unsubscribes from the metadata of a user.
     *
     * @param userId The user ID of the user to be unsubscribed from.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void unsubscribeUserMetadata(String userId, ResultCallback<Void> callback);
}
