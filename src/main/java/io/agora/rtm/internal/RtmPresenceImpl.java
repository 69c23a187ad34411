/*
 * Forwards presence queries and state changes to a native handle and registers each caller's
 * callback with the client. A 0 handle is reported as NOT_INITIALIZED before items, keys or
 * options are looked at; otherwise, under the client's mRtmCallbackLock, each method calls its
 * native method with a fresh RequestInfo and stores the callback under the requestId read back
 * from it. Queries drop a null callback at once and build their failure ErrorInfo themselves,
 * while setState and removeState route failures through processFailureCallback and share
 * mModifyStateCallback.
 */
package io.agora.rtm.internal;

import io.agora.rtm.ChannelInfo;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.GetOnlineUsersOptions;
import io.agora.rtm.GetOnlineUsersResult;
import io.agora.rtm.PresenceOptions;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmConstants;
import io.agora.rtm.RtmPresence;
import io.agora.rtm.UserState;
import io.agora.rtm.WhoNowResult;

import java.util.ArrayList;
import java.util.Map;

class RtmPresenceImpl extends RtmPresence {
	private static final String TAG = "RtmPresenceImpl";

	/**
	 * A handle of 0 turns each call into an immediate NOT_INITIALIZED failure.
	 */
	public RtmPresenceImpl(long nativeHandler, RtmClientImpl rtmClient) {
		mNativePresence = nativeHandler;
		mRtmClient = rtmClient;
	}

	/**
	 * whereNow and getUserChannels send only a userId; the others also send a channel name and its
	 * type as an int.
	 */
	private native void nativeWhoNow(long handler, String channelName, int channelType, PresenceOptions presenceOptions, RequestInfo requestInfo);
	private native void nativeWhereNow(long handler, String userId, RequestInfo requestInfo);
	private native void nativeGetState(long handler, String channelName, int channelType, String userId, RequestInfo requestInfo);
	private native void nativeSetState(long handler, String channelName, int channelType, Map<String, String> items, RequestInfo requestInfo);
	private native void nativeRemoveState(long handler, String channelName, int channelType, ArrayList<String> keys, RequestInfo requestInfo);
	private native void nativeGetOnlineUsers(long handler, String channelName, int channelType, GetOnlineUsersOptions options, RequestInfo requestInfo);
	private native void nativeGetUserChannels(long handler, String userId, RequestInfo requestInfo);

	@Override
	public synchronized void whoNow(String channelName, RtmConstants.RtmChannelType channelType, PresenceOptions presenceOptions, ResultCallback<WhoNowResult> resultCallback) {
		// Checked first, so a null callback with a 0 handle produces no failure report at all.
		if (resultCallback == null) return;
		if (mNativePresence == 0L) {
			ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.NOT_INITIALIZED, mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.NOT_INITIALIZED), "whoNow");
			resultCallback.onFailure(errorInfo);
			return;
		}
		// Null options are replaced with defaults so native code always receives an object.
		if (presenceOptions == null) presenceOptions = new PresenceOptions();
		// The lock spans the native call and the put, so code holding the same lock never finds an
		// id without its callback.
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeWhoNow(mNativePresence, channelName, RtmConstants.RtmChannelType.getValue(channelType), presenceOptions, requestInfo);
			mRtmClient.mWhoNowCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	@Override
	public synchronized void whereNow(String userId, ResultCallback<ArrayList<ChannelInfo>> resultCallback) {
		if (resultCallback == null) return;
		if (mNativePresence == 0L) {
			ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.NOT_INITIALIZED, mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.NOT_INITIALIZED), "whereNow");
			resultCallback.onFailure(errorInfo);
			return;
		}
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeWhereNow(mNativePresence, userId, requestInfo);
			// Stored in mWhereNowCallback, separate from mGetUserChannelsCallback, though both
			// deliver ArrayList<ChannelInfo>.
			mRtmClient.mWhereNowCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	@Override
	public synchronized void getState(String channelName, RtmConstants.RtmChannelType channelType, String userId, ResultCallback<UserState> resultCallback) {
		if (resultCallback == null) return;
		if (mNativePresence == 0L) {
			ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.NOT_INITIALIZED, mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.NOT_INITIALIZED), "getState");
			resultCallback.onFailure(errorInfo);
			return;
		}
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeGetState(mNativePresence, channelName, RtmConstants.RtmChannelType.getValue(channelType), userId, requestInfo);
			// Example: if native code sets requestId to 42 the callback is stored under 42;
			// otherwise the key is the initial 0.
			mRtmClient.mGetStateCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	@Override
	public synchronized void setState(String channelName, RtmConstants.RtmChannelType channelType, Map<String, String> items, ResultCallback<Void> resultCallback) {
		// The handle check comes before the argument checks, so a 0 handle with null items reports
		// NOT_INITIALIZED, not PRESENCE_INVALID_ARGUMENT.
		if (mNativePresence == 0L) {
			mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED, "setState");
			return;
		}
		if (items == null)
		{
			mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.PRESENCE_INVALID_ARGUMENT, "setState");
			return;
		}
		// One bad entry rejects the whole map before any native call: for {a=1, b=null} the loop
		// reaches b, reports PRESENCE_INVALID_ARGUMENT and stores nothing.
		for (Map.Entry<String, String> entry : items.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null) {
				mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.PRESENCE_INVALID_ARGUMENT, "setState");
				return;
			}
		}
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeSetState(mNativePresence, channelName, RtmConstants.RtmChannelType.getValue(channelType), items, requestInfo);
			// setState and removeState share this map; both complete with ResultCallback<Void>.
			mRtmClient.mModifyStateCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	@Override
	public synchronized void removeState(String channelName, RtmConstants.RtmChannelType channelType, ArrayList<String> keys, ResultCallback<Void> resultCallback) {
		if (mNativePresence == 0L) {
			mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED, "removeState");
			return;
		}
		// Only a null list is rejected; individual keys, and an empty list, go to native code as
		// given.
		if (keys == null)
		{
			mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.PRESENCE_INVALID_ARGUMENT, "removeState");
			return;
		}
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeRemoveState(mNativePresence, channelName, RtmConstants.RtmChannelType.getValue(channelType), keys, requestInfo);
			mRtmClient.mModifyStateCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	@Override
	public synchronized void getOnlineUsers(String channelName, RtmConstants.RtmChannelType channelType, GetOnlineUsersOptions options, ResultCallback<GetOnlineUsersResult> resultCallback) {
		if (resultCallback == null) return;
		if (mNativePresence == 0L) {
			ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.NOT_INITIALIZED, mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.NOT_INITIALIZED), "getOnlineUsers");
			resultCallback.onFailure(errorInfo);
			return;
		}
		// Same defaulting as whoNow, here with GetOnlineUsersOptions.
		if (options == null) options = new GetOnlineUsersOptions();
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeGetOnlineUsers(mNativePresence, channelName, RtmConstants.RtmChannelType.getValue(channelType), options, requestInfo);
			mRtmClient.mGetOnlineUsersCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	@Override
	public synchronized void getUserChannels(String userId, ResultCallback<ArrayList<ChannelInfo>> resultCallback) {
		if (resultCallback == null) return;
		if (mNativePresence == 0L) {
			ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.NOT_INITIALIZED, mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.NOT_INITIALIZED), "getUserChannels");
			resultCallback.onFailure(errorInfo);
			return;
		}
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			// Takes only a userId, as whereNow does, but stores its callback in a different map.
			nativeGetUserChannels(mNativePresence, userId, requestInfo);
			mRtmClient.mGetUserChannelsCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	private final RtmClientImpl mRtmClient;
	/**
	 * Native handle, tested against 0 at the start of every method.
	 */
	private long mNativePresence;
}
