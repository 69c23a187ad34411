/*
 * Receives request outcomes and unsolicited events from the client. Most methods are results: they
 * take a long requestId, the same type the Impl classes read from RequestInfo after a native call
 * and use as the key for a pending ResultCallback, plus an int errorCode and any returned data.
 * The rest report events without any requestId, mostly as a single event object such as
 * MessageEvent, PresenceEvent or LockEvent, so they cannot be tied to one request.
 */
package io.agora.rtm.internal;

import io.agora.rtm.ChannelInfo;
import io.agora.rtm.HistoryMessage;
import io.agora.rtm.LinkStateEvent;
import io.agora.rtm.LockDetail;
import io.agora.rtm.LockEvent;
import io.agora.rtm.MessageEvent;
import io.agora.rtm.Metadata;
import io.agora.rtm.PresenceEvent;
import io.agora.rtm.StorageEvent;
import io.agora.rtm.TokenEvent;
import io.agora.rtm.TopicEvent;
import io.agora.rtm.UserState;

interface IRtmEventHandler {
	/**
	 * Shape shared by most result methods: only requestId and errorCode, with no payload.
	 */
	void onLoginResult(long requestId, int errorCode);

	/**
	 * Token events arrive as one object with no requestId, whereas onRenewTokenResult answers a
	 * specific request.
	 */
	void onTokenEvent(TokenEvent event);

	void onSetUserMetadataResult(long requestId, int errorCode);

	void onRemoveUserMetadataResult(long requestId, int errorCode);

	/**
	 * Unlike the other events, state and reason arrive as raw ints keyed by channel name, with no
	 * event object.
	 */
	void onConnectionStateChanged(String channelName, int state, int reason);

	void onTokenPrivilegeWillExpire(String channelName);

	void onUpdateUserMetadataResult(long requestId, int errorCode);

	void onGetUserMetadataResult(long requestId, Metadata metadata, int errorCode);

	void onSubscribeUserMetadataResult(long requestId, int errorCode);

	void onUnsubscribeUserMetadataResult(long requestId, int errorCode);

	void onSubscribeResult(long requestId, int errorCode);

	void onUnsubscribeResult(long requestId, int errorCode);

	void onPublishResult(long requestId, int errorCode);

	void onPublishTopicMessageResult(long requestId, int errorCode);

	void onMessageEvent(MessageEvent messageEvent);

	void onTopicEvent(TopicEvent topicEvent);

	void onPresenceEvent(PresenceEvent presenceEvent);

	/**
	 * Paged query result: besides the UserState array it carries a timestamp and a nextPage
	 * string; onGetOnlineUsersResult has the same shape.
	 */
	void onWhoNowResult(long requestId, UserState[] userStates, long timestamp, String nextPage, int errorCode);

	void onWhereNowResult(long requestId, ChannelInfo[] channelInfos, long timestamp, int errorCode);

	void onPresenceGetStateResult(long requestId, UserState userState, int errorCode);

	void onPresenceSetStateResult(long requestId, int errorCode);

	void onPresenceRemoveStateResult(long requestId, int errorCode);

	void onGetOnlineUsersResult(long requestId, UserState[] userStates, long timestamp, String nextPage, int errorCode);

	void onGetUserChannelsResult(long requestId, ChannelInfo[] channelInfos, long timestamp, int errorCode);

	void onGetHistoryMessagesResult(long requestId, HistoryMessage[] historyMessages, long timestamp, int errorCode);

	/**
	 * Carries a desc string beside the error code, while the other lock results carry only the
	 * code.
	 */
	void onAcquireLockResult(long requestId, String desc, int error_code);

	void onRenewTokenResult(long requestId, int errorCode);

	void onLinkStateEvent(LinkStateEvent linkStateEvent);

	void onGetLocksResult(long requestId, LockDetail[] lockDetails, int errorCode);

	void onGetSubscribedUserListResult(long requestId, String[] users, int errorCode);

	void onStorageEvent(StorageEvent storageEvent);

	void onSetChannelMetadataResult(long requestId, int errorCode);

	void onRemoveChannelMetadataResult(long requestId, int errorCode);

	void onUpdateChannelMetadataResult(long requestId, int errorCode);

	void onGetChannelMetadataResult(long requestId, Metadata metadata, int errorCode);

	void onSetLockResult(long requestId, int errorCode);

	void onRemoveLockResult(long requestId, int errorCode);

	void onReleaseLockResult(long requestId, int errorCode);

	void onRevokeLockResult(long requestId, int errorCode);

	void onLockEvent(LockEvent lockEvent);

	void onLogoutResult(long requestId, int errorCode);

	void onJoinResult(long requestId, int errorCode);

	void onLeaveResult(long requestId, int errorCode);

	void onJoinTopicResult(long requestId, int errorCode);

	void onLeaveTopicResult(long requestId, int errorCode);

	/**
	 * Reports per-topic outcome as two arrays, succeeded and failed, alongside one overall
	 * errorCode.
	 */
	void onSubscribeTopicResult(long requestId, String[] succeedTopics, String[] failedTopics, int errorCode);

	void onUnsubscribeTopicResult(long requestId, int errorCode);
}
