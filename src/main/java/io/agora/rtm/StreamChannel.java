package io.agora.rtm;

import io.agora.rtm.RtmConstants.RtmErrorCode;

import java.util.ArrayList;

/**
 * @brief The StreamChannel provides the methods of stream channel.
 */
public abstract class StreamChannel {
    /**
     * @brief Gets the name of the stream channel.
     */
    public abstract String getChannelName();
    
    /**
     * @brief The method joins the topic.
     *
     * @param topic The name of the topic to be joined.
     * @param options The properties of the topic to be joined.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     * @note
     * - After a user joins a topic, they can publish messages to the topic.
     * - A user can join or leave multiple topics.
     */
    public abstract void joinTopic(String topic, JoinTopicOptions options, ResultCallback<Void> callback);

    /**
     * @brief The method leaves a topic.
     *
     * @param topic The name of the topic to leave.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     * 
     * @note After joining topics, you can call this method to leave a topic if it is no longer needed.
     */
    public abstract void leaveTopic(String topic, ResultCallback<Void> callback);

    /**
     * @brief The method subscribes to a topic.
     * 
     * @param topic The name of the topic to subscribe to.
     * @param options The options for the topic you subscribe to: see TopicOptions.
     * @param callback
     *  - void onSuccess(SubscribeTopicResult result)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void subscribeTopic(String topic, TopicOptions options, ResultCallback<SubscribeTopicResult> callback);

    /**
     * @brief The method unsubscribes from a topic.
     *
     * @param topic The name of the topic to unsubscribe from.
     * @param options The options for the topic you subscribe to: see TopicOptions.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     *
     * @note
     * - To subscribe to a topic again, call {@link #subscribeTopic(String, TopicOptions, ResultCallback)} method.
     */
    public abstract void unsubscribeTopic(String topic, TopicOptions options, ResultCallback<Void> callback);

    /**
     * @brief The method publishes message to a topic.
     * 
     * @param topic The name of the topic to publish the message to.
     * @param message The message to publish.
     * @param options The options for the topic you publish a message to: see TopicMessageOptions.
     * @param resultCallback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     * 
     * @note
     * - After joining topics, you can call this method to publish a message to a specified topic of a channel.
     * - Once a message is published to a specified topic, all users who have subscribed to that topic in the channel will receive the message.
     */
    public abstract void publishTopicMessage(String topic, String message, 
        TopicMessageOptions options, ResultCallback<Void> resultCallback);

    /**
     * @brief The method publishes message with binary data to a topic.
     * 
     * @param topic The name of the topic to publish the message to.
     * @param message The binary message to publish.
     * @param options The options for the topic you publish a message to: see TopicMessageOptions.
     * @param resultCallback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     * 
     * @note
     * - After joining topics, you can call this method to publish a message to a specified topic of a channel.
     * - Once a message is published to a specified topic, all users who have subscribed to that topic in the channel will receive the message.
     */
    public abstract void publishTopicMessage(String topic, byte[] message, 
        TopicMessageOptions options, ResultCallback<Void> resultCallback);
        
    /**
     * @brief Gets a list of users who have subscribed to a specified topic.
     *
     * @param topic The name of the topic.
     * @param resultCallback
     *  - void onSuccess(ArrayList<String> responseInfo)
     *     - A list of user IDs of users subscribed to the given topic
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void getSubscribedUserList(String topic, ResultCallback<ArrayList<String>> resultCallback);

    /**
     * @brief Joins an RTM channel.
     *
     * @param options A JoinChannelOptions object that sets joining the channel.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void join(JoinChannelOptions options, ResultCallback<Void> callback);

    /**
     * @brief Leaves an RTM channel.
     * 
     * @param callback 
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void leave(ResultCallback<Void> callback);
    
    /**
     * @brief Releases all resources used by the stream channel.
     *
     * @return RtmErrorCode
     */
    public abstract RtmErrorCode release();

    /**
     * @brief Sets the parameters of the stream channel.
     *
     * @param parameters JSON configuration.
     *
     * @return RtmErrorCode
     */
    public abstract RtmErrorCode setParameters(String parameters);

    /**
     * @brief Renews the token used for authorization.
     *
     * @param token A new Token to renew.
     * @param callback
     *  - void onSuccess(Void responseInfo)
     *  - void onFailure(RtmErrorInfo errorInfo)
     */
    public abstract void renewToken(String token, ResultCallback<Void> callback);
}
