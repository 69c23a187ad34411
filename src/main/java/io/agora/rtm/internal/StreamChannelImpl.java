/*
 * Java side of a stream channel that wraps a native channel handle. It forwards join, leave,
 * topic, publish, token and parameter requests to native methods and files each caller's callback
 * with the owning client. attach has to run before the asynchronous methods, since they use the
 * client for its lock, its callback tables and its failure reporting. Most requests store the
 * callback in a table keyed by the request id, while joinTopic, leave, leaveTopic and
 * subscribeTopic append it to a queue before the native call. release detaches from the client,
 * destroys the native channel and zeroes the handle, after which calls fail with
 * INSTANCE_ALREADY_RELEASED.
 */
package io.agora.rtm.internal;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.JoinChannelOptions;
import io.agora.rtm.JoinTopicOptions;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmConstants;
import io.agora.rtm.StreamChannel;
import io.agora.rtm.SubscribeTopicResult;
import io.agora.rtm.TopicMessageOptions;
import io.agora.rtm.TopicOptions;

import java.util.ArrayList;

/**
 * All public methods are synchronized on this instance, so release cannot interleave with a
 * request that is reading mNativeChannel.
 */
class StreamChannelImpl extends StreamChannel {

    private static final String TAG = StreamChannelImpl.class.getSimpleName();

    /**
     * Handle to native stream channel
     */
    private long mNativeChannel = 0;

    /**
     * Instance of the rtm client this channel belongs to
     */
    private RtmClientImpl mRtmClient;

    /**
     * Constructor
     */
    public StreamChannelImpl(long native_channel) {
        // Only the handle is stored; the client link is set later by attach, and mRtmClient stays
        // null until then.
        mNativeChannel = native_channel;
    }

    public synchronized void attach(RtmClient rtmClient) {
        // The cast requires an RtmClientImpl, and any other RtmClient type throws
        // ClassCastException here. A null client is stored but not registered.
        mRtmClient = (RtmClientImpl)rtmClient;
        if (mRtmClient != null) {
            // Registering lets the client track this channel until detach removes it.
            mRtmClient.addChannel(this);
        }
    }

    private synchronized void detach()  {
        // mRtmClient is left set after removal, and the failure paths of later calls on a released
        // channel use it to report INSTANCE_ALREADY_RELEASED.
        if (mRtmClient != null) {
            mRtmClient.removeChannel(this);
        }
    }

    @Override
    public synchronized String getChannelName() {
        // After release there is no native channel to ask, so an empty string is returned instead.
        if (mNativeChannel == 0) {
            return "";
        }

        return nativeGetChannelName(mNativeChannel);
    }

    @Override 
    public synchronized void getSubscribedUserList(String topicName, ResultCallback<ArrayList<String>> resultCallback) {
        // Without a callback the user list has nowhere to go, so nothing is sent.
        if (resultCallback == null) {
            return;
        }

        if (mNativeChannel == 0) {
            ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED,
                    mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED),
                    "getSubscribedUserList");
            resultCallback.onFailure(errorInfo);
            return;
        }
        // A null topic is refused here with CHANNEL_INVALID_TOPIC_NAME; any other topic value goes
        // to native code unchecked.
        if (topicName == null) {
            ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.CHANNEL_INVALID_TOPIC_NAME,
                    mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.CHANNEL_INVALID_TOPIC_NAME),
                    "getSubscribedUserList");
            resultCallback.onFailure(errorInfo);
            return;
        }

        // Holding the client's callback lock across the native call and the put keeps code that
        // takes the same lock from seeing this request id before its callback is stored.
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativeGetSubscribedUserList(mNativeChannel, topicName, requestInfo);
            mRtmClient.mGetSubUsersCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void join(JoinChannelOptions options, ResultCallback<Void> resultCallback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(resultCallback,
                    RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED,
                    "join");
            return;
        }

        // Null options become defaults because the native join takes a non-null
        // JoinChannelOptions.
        if (options == null) {
            options = new JoinChannelOptions();
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativeJoin(mNativeChannel, options, requestInfo);
            mRtmClient.mJoinCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void joinTopic(String topicName, JoinTopicOptions options, ResultCallback<Void> resultCallback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(resultCallback,
                    RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED,
                    "joinTopic");
            return;
        }

        if (options == null) {
            options = new JoinTopicOptions();
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            // queued until the listener delivers the result
            mRtmClient.mJoinTopicCallback.offerLast(resultCallback);
            // The callback is queued before the native call and requestInfo's id is never read, so
            // nothing here ties the result to an id. Under the lock, queue order follows the order
            // in which native requests are issued.
            RequestInfo requestInfo = new RequestInfo();
            nativeJoinTopic(mNativeChannel, topicName, options, requestInfo);
        }
    }

    @Override
    public synchronized void leave(ResultCallback<Void> resultCallback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(resultCallback,
                    RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED,
                    "leave");
            return;
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            // queued until the listener delivers the result
            mRtmClient.mLeaveCallback.offerLast(resultCallback);
            RequestInfo requestInfo = new RequestInfo();
            nativeLeave(mNativeChannel, requestInfo);
        }
    }

    @Override
    public synchronized void leaveTopic(String topicName, ResultCallback<Void> resultCallback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(resultCallback,
                    RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED,
                    "leaveTopic");
            return;
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            // queued until the listener delivers the result
            mRtmClient.mLeaveTopicCallback.offerLast(resultCallback);
            RequestInfo requestInfo = new RequestInfo();
            nativeLeaveTopic(mNativeChannel, topicName, requestInfo);
        }
    }

    @Override
    public synchronized void publishTopicMessage(String topicName, String message, TopicMessageOptions options, ResultCallback<Void> resultCallback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED,
                    "publishTopicMessage");
            return;
        }

        if (options == null) {
            options = new TopicMessageOptions();
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativePublishTopicStringMessage(mNativeChannel, topicName, message, options, requestInfo);
            // String and binary publishes share mPubTopicMsgCallback, keyed by request id.
            mRtmClient.mPubTopicMsgCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void publishTopicMessage(String topicName, byte[] message, TopicMessageOptions options, ResultCallback<Void> resultCallback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED,
                    "publishTopicMessage");
            return;
        }

        // A null byte array is rejected with CHANNEL_INVALID_MESSAGE before options are defaulted
        // or native code is reached.
        if (message == null) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.CHANNEL_INVALID_MESSAGE,
                    "publishTopicMessage");
            return;
        }

        if (options == null) {
            options = new TopicMessageOptions();
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativePublishTopicBinaryMessage(mNativeChannel, topicName, message, options, requestInfo);
            mRtmClient.mPubTopicMsgCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized RtmConstants.RtmErrorCode release() {
        if (mNativeChannel == 0) {
            return RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED;
        }

        // Detaching comes before nativeDestroy, so the client stops tracking this channel before
        // its handle becomes invalid.
        detach();
        
        int result = nativeDestroy(mNativeChannel);
        // The handle is zeroed whatever destroy returns, so every later call takes the released
        // path and a second release returns INSTANCE_ALREADY_RELEASED.
        mNativeChannel = 0;

        // The native int result is mapped to an RtmErrorCode and returned to the caller.
        return RtmConstants.RtmErrorCode.getEnum(result);
    }

    @Override
    public synchronized void renewToken(String token, ResultCallback<Void> resultCallback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(resultCallback,
                    RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED,
                    "renewToken");
            return;
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativeRenewToken(mNativeChannel, token, requestInfo);
            mRtmClient.mRenewTokenCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized RtmConstants.RtmErrorCode setParameters(String parameters) {
        // setParameters is synchronous and returns the native result code directly, so it needs no
        // callback and no client lock.
        if (mNativeChannel == 0) {
            return RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED;
        }

        return RtmConstants.RtmErrorCode.getEnum(nativeSetParameters(mNativeChannel, parameters));
    }

    @Override
    public synchronized void subscribeTopic(String topicName, TopicOptions options, ResultCallback<SubscribeTopicResult> resultCallback) {
        if (mNativeChannel == 0) {
            // This failure is built directly instead of through processFailureCallback, and is
            // delivered only when a callback was given.
            if (resultCallback != null) {
                ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED,
                        mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED),
                        "subscribeTopic");
                resultCallback.onFailure(errorInfo);
            }
            return;
        }

        if (options == null) {
            options = new TopicOptions();
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            // queued until the listener delivers the result
            mRtmClient.mSubTopicCallback.offerLast(resultCallback);
            RequestInfo requestInfo = new RequestInfo();
            nativeSubscribeTopic(mNativeChannel, topicName, options, requestInfo);
        }
    }

    @Override
    public synchronized void unsubscribeTopic(String topicName, TopicOptions options, ResultCallback<Void> resultCallback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(resultCallback,
                    RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED,
                    "unsubscribeTopic");
            return;
        }

        // The topic name is checked here, and the callback is registered in a keyed table rather
        // than a queue.
        if (topicName == null) {
            mRtmClient.processFailureCallback(resultCallback,
                    RtmConstants.RtmErrorCode.CHANNEL_INVALID_TOPIC_NAME,
                    "unsubscribeTopic");
            return;
        }
        if (options == null) {
            options = new TopicOptions();
        }
        
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativeUnsubscribeTopic(mNativeChannel, topicName, options, requestInfo);
            mRtmClient.mUnsubTopicCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    /**
     * nativeDestroy is static and takes only the handle, so it reads no state from this object.
     */
    private static native int nativeDestroy(long native_channel);

    private native String nativeGetChannelName(long native_channel);

    private native void nativeGetSubscribedUserList(long native_channel, String topicName, RequestInfo requestInfo);

    private native void nativeJoin(long native_channel, JoinChannelOptions /*not null*/ option, RequestInfo requestInfo);

    private native void nativeJoinTopic(long native_channel, String topicName, JoinTopicOptions /*not null*/ options, RequestInfo requestInfo);

    private native void nativeLeave(long native_channel, RequestInfo requestInfo);

    private native void nativeLeaveTopic(long native_channel, String topicName, RequestInfo requestInfo);

    private native void nativePublishTopicStringMessage(long native_channel, String topicName, String message,
                                                TopicMessageOptions /*not null*/ options, RequestInfo requestInfo);

    private native void nativePublishTopicBinaryMessage(long native_channel, String topicName, byte[] message,
            TopicMessageOptions  /*not null*/ options, RequestInfo requestInfo);

    private native void nativeRenewToken(long native_channel, String token, RequestInfo requestInfo);

    private native int nativeSetParameters(long native_channel, String parameters);

    private native void nativeSubscribeTopic(long native_channel, String topicName, TopicOptions/*not null*/ options, RequestInfo requestInfo);

    private native void nativeUnsubscribeTopic(long native_channel, String topicName, TopicOptions /*not null*/ options, RequestInfo requestInfo);
}
