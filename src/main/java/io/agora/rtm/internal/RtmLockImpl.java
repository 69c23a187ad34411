/*
 * Forwards lock operations to a native handle and registers each caller's callback with the
 * client. Each public method reports NOT_INITIALIZED for a 0 handle (getLocks only when its
 * callback is non-null); otherwise, under the client's mRtmCallbackLock, it calls its native
 * method with a fresh RequestInfo and stores the callback under the requestId read back from it.
 * acquireLock and getLocks use their own maps, while setLock, removeLock, releaseLock and
 * revokeLock share mModifyLockCallback.
 */
package io.agora.rtm.internal;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LockDetail;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmConstants;
import io.agora.rtm.RtmLock;

import java.util.ArrayList;

class RtmLockImpl extends RtmLock {
	private static final String TAG = "RtmLockImpl";

	/**
	 * A handle of 0 makes every operation report NOT_INITIALIZED instead of calling native code.
	 */
	public RtmLockImpl(long nativeHandler, RtmClientImpl rtmClient) {
		mNativeLock = nativeHandler;
		mRtmClient = rtmClient;
	}

	/**
	 * Each native takes the handle, the channel type already converted to int, and a RequestInfo
	 * whose requestId is read once it returns.
	 */
	private native void nativeAcquireLock(long handler, String channelName, int channelType, String lockName, boolean retry, RequestInfo requestInfo);
	private native void nativeSetLock(long handler, String channelName, int channelType, String lockName, long ttl, RequestInfo requestInfo);
	private native void nativeRemoveLock(long handler, String channelName, int channelType, String lockName, RequestInfo requestInfo);
	private native void nativeReleaseLock(long handler, String channelName, int channelType, String lockName, RequestInfo requestInfo);
	private native void nativeRevokeLock(long handler, String channelName, int channelType, String lockName, String owner, RequestInfo requestInfo);
	private native void nativeGetLocks(long handler, String channelName, int channelType, RequestInfo requestInfo);

	@Override
	public synchronized void acquireLock(String channelName, RtmConstants.RtmChannelType channelType, String lockName, boolean retry, ResultCallback<Void> resultCallback) {
		if (mNativeLock == 0L) {
			// Unlike getLocks, a null callback is not screened out here; it is passed on to
			// processFailureCallback, or stored in the map, as given.
			mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED, "acquireLock");
			return;
		}
		// Taking mRtmCallbackLock around both the native call and the put means code holding the
		// same lock never finds the requestId without its callback.
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeAcquireLock(mNativeLock, channelName, RtmConstants.RtmChannelType.getValue(channelType), lockName, retry, requestInfo);
			// Example: if the native call sets requestId to 42 the callback is stored under 42; if
			// it leaves it alone, the key stays the constructor's 0.
			mRtmClient.mAcquireLockCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	@Override
	public synchronized void setLock(String channelName, RtmConstants.RtmChannelType channelType, String lockName, long ttl, ResultCallback<Void> resultCallback) {
		if (mNativeLock == 0L) {
			mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED, "setLock");
			return;
		}
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			// ttl goes to native code unchanged; no range check is made here.
			nativeSetLock(mNativeLock, channelName, RtmConstants.RtmChannelType.getValue(channelType), lockName, ttl, requestInfo);
			// The same map also receives the removeLock, releaseLock and revokeLock callbacks; all
			// four are ResultCallback<Void>.
			mRtmClient.mModifyLockCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	@Override
	public synchronized void removeLock(String channelName, RtmConstants.RtmChannelType channelType, String lockName, ResultCallback<Void> resultCallback) {
		if (mNativeLock == 0L) {
			mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED, "removeLock");
			return;
		}
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeRemoveLock(mNativeLock, channelName, RtmConstants.RtmChannelType.getValue(channelType), lockName, requestInfo);
			mRtmClient.mModifyLockCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	@Override
	public synchronized void releaseLock(String channelName, RtmConstants.RtmChannelType channelType, String lockName, ResultCallback<Void> resultCallback) {
		if (mNativeLock == 0L) {
			mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED, "releaseLock");
			return;
		}
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeReleaseLock(mNativeLock, channelName, RtmConstants.RtmChannelType.getValue(channelType), lockName, requestInfo);
			mRtmClient.mModifyLockCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	@Override
	public synchronized void revokeLock(String channelName, RtmConstants.RtmChannelType channelType, String lockName, String owner, ResultCallback<Void> resultCallback) {
		if (mNativeLock == 0L) {
			mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED, "revokeLock");
			return;
		}
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeRevokeLock(mNativeLock, channelName, RtmConstants.RtmChannelType.getValue(channelType), lockName, owner, requestInfo);
			mRtmClient.mModifyLockCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	@Override
	public synchronized void getLocks(String channelName, RtmConstants.RtmChannelType channelType, ResultCallback<ArrayList<LockDetail>> resultCallback) {
		// Returns before anything else when the callback is null, so neither a failure report nor
		// a native request follows.
		if (resultCallback == null) return;
		if (mNativeLock == 0L) {
			// Builds the ErrorInfo directly, taking the reason text from the client and recording
			// the method name, rather than going through processFailureCallback.
			ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.NOT_INITIALIZED, mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.NOT_INITIALIZED), "getLocks");
			resultCallback.onFailure(errorInfo);
			return;
		}
		synchronized (mRtmClient.mRtmCallbackLock) {
			RequestInfo requestInfo = new RequestInfo();
			nativeGetLocks(mNativeLock, channelName, RtmConstants.RtmChannelType.getValue(channelType), requestInfo);
			mRtmClient.mGetLocksCallback.put(requestInfo.requestId, resultCallback);
		}
	}

	private final RtmClientImpl mRtmClient;
	/**
	 * Holds the native handle; every method compares it with 0 before use.
	 */
	private long mNativeLock;
}
