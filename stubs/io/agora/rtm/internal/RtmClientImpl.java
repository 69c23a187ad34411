// Stand-in for the Agora RTM SDK's RtmClientImpl: Agora's messaging service in-process, in plain Java (no native
// library). Clients in one JVM with the same appId share channels (a message reaches the channel's other
// subscribers), presence (a channel's subscribers are its online users) and user/channel metadata (storage).
package io.agora.rtm.internal;

import io.agora.rtm.ChannelInfo;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.GetMessagesResult;
import io.agora.rtm.GetOnlineUsersOptions;
import io.agora.rtm.GetOnlineUsersResult;
import io.agora.rtm.LockDetail;
import io.agora.rtm.MessageEvent;
import io.agora.rtm.Metadata;
import io.agora.rtm.MetadataItem;
import io.agora.rtm.MetadataOptions;
import io.agora.rtm.PresenceOptions;
import io.agora.rtm.PublishOptions;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmConfig;
import io.agora.rtm.RtmConstants.RtmChannelType;
import io.agora.rtm.RtmConstants.RtmErrorCode;
import io.agora.rtm.RtmEventListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmPresence;
import io.agora.rtm.RtmStorage;
import io.agora.rtm.SubscribeOptions;
import io.agora.rtm.SubscribeTopicResult;
import io.agora.rtm.UserState;
import io.agora.rtm.WhoNowResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class RtmClientImpl extends RtmClient {
    // 进程内服务端：频道订阅者、用户/频道元数据（键为 appId/类型/名称），均以 CHANNELS 加锁
    private static final Map<String, Set<RtmClientImpl>> CHANNELS = new HashMap<>();
    private static final Map<String, Map<String, String>> METADATA = new HashMap<>();

    // 首次提交的 *Impl 类（经 JNI 回调）使用的成员
    final Object mRtmCallbackLock = new Object();
    final Map<Long, ResultCallback<GetMessagesResult>> mGetMessagesCallback = new HashMap<>();
    final Map<Long, ResultCallback<Void>> mAcquireLockCallback = new HashMap<>();
    final Map<Long, ResultCallback<Void>> mModifyLockCallback = new HashMap<>();
    final Map<Long, ResultCallback<ArrayList<LockDetail>>> mGetLocksCallback = new HashMap<>();
    final Map<Long, ResultCallback<WhoNowResult>> mWhoNowCallback = new HashMap<>();
    final Map<Long, ResultCallback<ArrayList<ChannelInfo>>> mWhereNowCallback = new HashMap<>();
    final Map<Long, ResultCallback<UserState>> mGetStateCallback = new HashMap<>();
    final Map<Long, ResultCallback<Void>> mModifyStateCallback = new HashMap<>();
    final Map<Long, ResultCallback<GetOnlineUsersResult>> mGetOnlineUsersCallback = new HashMap<>();
    final Map<Long, ResultCallback<ArrayList<ChannelInfo>>> mGetUserChannelsCallback = new HashMap<>();
    final Map<Long, ResultCallback<Metadata>> mGetMetadataCallback = new HashMap<>();
    final Map<Long, ResultCallback<Void>> mModifyMetadataCallback = new HashMap<>();
    final Map<Long, ResultCallback<Void>> mSubUserMetadataCallback = new HashMap<>();
    final Map<Long, ResultCallback<Void>> mUnsubUserMetadataCallback = new HashMap<>();
    final Map<Long, ResultCallback<ArrayList<String>>> mGetSubUsersCallback = new HashMap<>();
    final Map<Long, ResultCallback<Void>> mJoinCallback = new HashMap<>();
    final Map<Long, ResultCallback<Void>> mPubTopicMsgCallback = new HashMap<>();
    final Map<Long, ResultCallback<Void>> mRenewTokenCallback = new HashMap<>();
    final Map<Long, ResultCallback<Void>> mUnsubTopicCallback = new HashMap<>();
    final LinkedList<ResultCallback<Void>> mJoinTopicCallback = new LinkedList<>();
    final LinkedList<ResultCallback<Void>> mLeaveCallback = new LinkedList<>();
    final LinkedList<ResultCallback<Void>> mLeaveTopicCallback = new LinkedList<>();
    final LinkedList<ResultCallback<SubscribeTopicResult>> mSubTopicCallback = new LinkedList<>();
    private final Set<StreamChannelImpl> mStreamChannels = Collections.synchronizedSet(new HashSet<StreamChannelImpl>());

    private final String mAppId;
    private final String mUserId;
    private volatile RtmEventListener mListener;
    private volatile boolean mLoggedIn;
    private final RtmPresence mPresence = new Presence();
    private final RtmStorage mStorage = new Storage();

    public RtmClientImpl(RtmConfig config) {
        mAppId = config.getAppId();
        mUserId = config.getUserId();
        mListener = config.getEventListener();
    }

    String getErrorReason(RtmErrorCode errorCode) {
        return String.valueOf(errorCode);
    }

    <T> void processFailureCallback(ResultCallback<T> resultCallback, RtmErrorCode errorCode, String operation) {
        if (resultCallback != null) {
            resultCallback.onFailure(new ErrorInfo(errorCode, getErrorReason(errorCode), operation));
        }
    }

    void addChannel(StreamChannelImpl channel) {
        mStreamChannels.add(channel);
    }

    void removeChannel(StreamChannelImpl channel) {
        mStreamChannels.remove(channel);
    }

    @Override
    public void login(String token, ResultCallback<Void> resultCallback) {
        mLoggedIn = true;
        succeed(resultCallback);
    }

    @Override
    public void logout(ResultCallback<Void> resultCallback) {
        if (loggedIn(resultCallback, RtmErrorCode.NOT_LOGIN, "logout")) {
            leaveAll();
            succeed(resultCallback);
        }
    }

    @Override
    public void subscribe(String channelName, SubscribeOptions options, ResultCallback<Void> resultCallback) {
        if (!loggedIn(resultCallback, RtmErrorCode.NOT_LOGIN, "subscribe")) return;
        synchronized (CHANNELS) {
            CHANNELS.computeIfAbsent(key("channel", channelName), k -> new LinkedHashSet<>()).add(this);
        }
        succeed(resultCallback);
    }

    @Override
    public void publish(String channelName, String message, PublishOptions options, ResultCallback<Void> resultCallback) {
        if (!loggedIn(resultCallback, RtmErrorCode.NOT_LOGIN, "publish")) return;
        ArrayList<RtmClientImpl> receivers;
        synchronized (CHANNELS) {
            receivers = new ArrayList<>(CHANNELS.getOrDefault(key("channel", channelName), Collections.<RtmClientImpl>emptySet()));
        }
        MessageEvent event = new MessageEvent(channelName, new RtmMessage(message), mUserId);
        for (RtmClientImpl receiver : receivers) {
            RtmEventListener listener = receiver.mListener;
            if (receiver != this && listener != null) listener.onMessageEvent(event);
        }
        succeed(resultCallback);
    }

    @Override
    public RtmPresence getPresence() {
        return mPresence;
    }

    @Override
    public RtmStorage getStorage() {
        return mStorage;
    }

    @Override
    public void release() {
        leaveAll();
        mListener = null;
    }

    private void leaveAll() {
        synchronized (CHANNELS) {
            for (Set<RtmClientImpl> subscribers : CHANNELS.values()) subscribers.remove(this);
            mLoggedIn = false;
        }
    }

    private String key(String type, String name) {
        return mAppId + "/" + type + "/" + name;
    }

    private boolean loggedIn(ResultCallback<?> resultCallback, RtmErrorCode errorCode, String operation) {
        if (!mLoggedIn) processFailureCallback(resultCallback, errorCode, operation);
        return mLoggedIn;
    }

    private static void succeed(ResultCallback<Void> resultCallback) {
        if (resultCallback != null) resultCallback.onSuccess(null);
    }

    // 频道订阅者即在线用户（同一 userId 只列一次）
    private ArrayList<UserState> onlineUsers(String channelName, ResultCallback<?> resultCallback, String operation) {
        if (resultCallback == null || !loggedIn(resultCallback, RtmErrorCode.PRESENCE_NOT_CONNECTED, operation)) return null;
        Set<String> userIds = new LinkedHashSet<>();
        synchronized (CHANNELS) {
            for (RtmClientImpl client : CHANNELS.getOrDefault(key("channel", channelName), Collections.<RtmClientImpl>emptySet())) {
                userIds.add(client.mUserId);
            }
        }
        ArrayList<UserState> users = new ArrayList<>();
        // Each user's state map is left empty, since setState is unsupported here; the SDK returns
        // the states users have set.
        for (String userId : userIds) users.add(new UserState(userId, new HashMap<String, String>()));
        return users;
    }

    private void readMetadata(String key, ResultCallback<Metadata> resultCallback, String operation) {
        if (resultCallback == null || !loggedIn(resultCallback, RtmErrorCode.NOT_LOGIN, operation)) return;
        Metadata metadata = new Metadata();
        synchronized (CHANNELS) {
            for (Map.Entry<String, String> item : METADATA.getOrDefault(key, Collections.<String, String>emptyMap()).entrySet()) {
                metadata.getItems().add(new MetadataItem(item.getKey(), item.getValue()));
            }
        }
        resultCallback.onSuccess(metadata);
    }

    // set/update 写入各项；remove 删除所给各项，未给项时全部删除
    private void writeMetadata(String key, Metadata data, boolean remove, ResultCallback<Void> resultCallback, String operation) {
        if (!loggedIn(resultCallback, RtmErrorCode.NOT_LOGIN, operation)) return;
        if (data == null) {
            processFailureCallback(resultCallback, RtmErrorCode.STORAGE_INVALID_METADATA_INSTANCE, operation);
            return;
        }
        synchronized (CHANNELS) {
            Map<String, String> items = METADATA.computeIfAbsent(key, k -> new LinkedHashMap<>());
            if (remove && data.getItems().isEmpty()) items.clear();
            for (MetadataItem item : data.getItems()) {
                if (remove) items.remove(item.getKey());
                else items.put(item.getKey(), item.getValue());
            }
        }
        succeed(resultCallback);
    }

    /**
     * The channel type and the options are ignored here, so message and stream channels of one
     * name share one presence list; the SDK keeps them apart and applies the options.
     */
    private class Presence extends RtmPresence {
        @Override
        public void getOnlineUsers(String channelName, RtmChannelType channelType, GetOnlineUsersOptions options, ResultCallback<GetOnlineUsersResult> resultCallback) {
            ArrayList<UserState> users = onlineUsers(channelName, resultCallback, "getOnlineUsers");
            if (users != null) resultCallback.onSuccess(new GetOnlineUsersResult("", users, users.size()));
        }

        @Override
        public void whoNow(String channelName, RtmChannelType channelType, PresenceOptions options, ResultCallback<WhoNowResult> resultCallback) {
            ArrayList<UserState> users = onlineUsers(channelName, resultCallback, "whoNow");
            if (users != null) resultCallback.onSuccess(new WhoNowResult("", users, users.size()));
        }

        /**
         * These presence calls always fail with NOT_SUPPORTED in this stub; the SDK carries them
         * out.
         */
        @Override
        public void whereNow(String userId, ResultCallback<ArrayList<ChannelInfo>> resultCallback) {
            processFailureCallback(resultCallback, RtmErrorCode.NOT_SUPPORTED, "whereNow");
        }

        @Override
        public void getState(String channelName, RtmChannelType channelType, String userId, ResultCallback<UserState> resultCallback) {
            processFailureCallback(resultCallback, RtmErrorCode.NOT_SUPPORTED, "getState");
        }

        @Override
        public void setState(String channelName, RtmChannelType channelType, Map<String, String> items, ResultCallback<Void> resultCallback) {
            processFailureCallback(resultCallback, RtmErrorCode.NOT_SUPPORTED, "setState");
        }

        @Override
        public void removeState(String channelName, RtmChannelType channelType, ArrayList<String> keys, ResultCallback<Void> resultCallback) {
            processFailureCallback(resultCallback, RtmErrorCode.NOT_SUPPORTED, "removeState");
        }

        @Override
        public void getUserChannels(String userId, ResultCallback<ArrayList<ChannelInfo>> resultCallback) {
            processFailureCallback(resultCallback, RtmErrorCode.NOT_SUPPORTED, "getUserChannels");
        }
    }

    private class Storage extends RtmStorage {
        /**
         * The options and the lock name are ignored by every write here, so no revision check or
         * lock applies; the SDK honours both. Writes here also send no storage events to other
         * clients.
         */
        @Override
        public void setChannelMetadata(String channelName, RtmChannelType channelType, Metadata data, MetadataOptions options, String lock, ResultCallback<Void> callback) {
            writeMetadata(key("channel", channelName), data, false, callback, "setChannelMetadata");
        }

        @Override
        public void updateChannelMetadata(String channelName, RtmChannelType channelType, Metadata data, MetadataOptions options, String lock, ResultCallback<Void> callback) {
            writeMetadata(key("channel", channelName), data, false, callback, "updateChannelMetadata");
        }

        @Override
        public void removeChannelMetadata(String channelName, RtmChannelType channelType, Metadata data, MetadataOptions options, String lock, ResultCallback<Void> callback) {
            writeMetadata(key("channel", channelName), data, true, callback, "removeChannelMetadata");
        }

        @Override
        public void getChannelMetadata(String channelName, RtmChannelType channelType, ResultCallback<Metadata> callback) {
            readMetadata(key("channel", channelName), callback, "getChannelMetadata");
        }

        @Override
        public void setUserMetadata(String userId, Metadata data, MetadataOptions options, ResultCallback<Void> callback) {
            writeMetadata(key("user", userId), data, false, callback, "setUserMetadata");
        }

        @Override
        public void updateUserMetadata(String userId, Metadata data, MetadataOptions options, ResultCallback<Void> callback) {
            writeMetadata(key("user", userId), data, false, callback, "updateUserMetadata");
        }

        @Override
        public void removeUserMetadata(String userId, Metadata data, MetadataOptions options, ResultCallback<Void> callback) {
            writeMetadata(key("user", userId), data, true, callback, "removeUserMetadata");
        }

        @Override
        public void getUserMetadata(String userId, ResultCallback<Metadata> callback) {
            readMetadata(key("user", userId), callback, "getUserMetadata");
        }

        /**
         * Always NOT_SUPPORTED here; the SDK lets a client follow another user's metadata changes.
         */
        @Override
        public void subscribeUserMetadata(String userId, ResultCallback<Void> callback) {
            processFailureCallback(callback, RtmErrorCode.NOT_SUPPORTED, "subscribeUserMetadata");
        }

        @Override
        public void unsubscribeUserMetadata(String userId, ResultCallback<Void> callback) {
            processFailureCallback(callback, RtmErrorCode.NOT_SUPPORTED, "unsubscribeUserMetadata");
        }
    }
}
