/*
 * Sends history-message queries to a native handle and registers the caller's callback with the
 * client. getMessages checks its input, calls the native method with a fresh RequestInfo, then
 * stores the callback in mGetMessagesCallback under the requestId read back from it.
 */
package io.agora.rtm.internal;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.GetHistoryMessagesOptions;
import io.agora.rtm.GetMessagesResult;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmConstants;
import io.agora.rtm.RtmHistory;

class RtmHistoryImpl extends RtmHistory {

	public RtmHistoryImpl(long nativeHistory, RtmClientImpl rtmClient) {
		mNativeHistory = nativeHistory;
		mRtmClient = rtmClient;
	}

	@Override
	public synchronized void getMessages(String channelName, RtmConstants.RtmChannelType channelType, GetHistoryMessagesOptions options, ResultCallback<GetMessagesResult> resultCallback) {
		// A null callback ends the call before any native request, so nothing is stored.
		if (resultCallback == null) return;
		if (mNativeHistory == 0L) {
			ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.NOT_INITIALIZED, mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.NOT_INITIALIZED), "getMessages");
			resultCallback.onFailure(errorInfo);
			return;
		}
		if (options == null) options = new GetHistoryMessagesOptions();
		// Holding mRtmCallbackLock across the native call and the put means code taking the same
		// lock never sees an id without its callback.
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeGetMessages(mNativeHistory, channelName, RtmConstants.RtmChannelType.getValue(channelType), options, requestInfo);
			mRtmClient.mGetMessagesCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	private native void nativeGetMessages(long handler, String channelName, int channelType, GetHistoryMessagesOptions options, RequestInfo requestInfo);

	private final long mNativeHistory;
	private final RtmClientImpl mRtmClient;
}
