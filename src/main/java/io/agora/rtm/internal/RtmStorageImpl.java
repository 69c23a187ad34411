/*
 * Java side of the metadata storage API. Each public method first checks the native handle and its
 * arguments. It then forwards the request to a native method and files the caller's callback in a
 * table on the owning client, keyed by the request id. This class only stores the callbacks, so
 * any success report must come from code that reads those tables. Get requests go to the client's
 * get-metadata table and set, update and remove requests go to its modify table. Subscribe and
 * unsubscribe each use their own table.
 */
package io.agora.rtm.internal;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.Metadata;
import io.agora.rtm.MetadataOptions;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmConstants;
import io.agora.rtm.RtmStorage;

/**
 * Every method holds this object's monitor for its whole body, so requests from different threads
 * on one storage are issued one at a time.
 */
class RtmStorageImpl extends RtmStorage {

    private static final String TAG = RtmStorageImpl.class.getSimpleName();

    /**
     * Handle to native rtm storage
     */
    private long mNativeStorage = 0;

    /**
     * Instance of the rtm client this storage belongs to
     */
    private final RtmClientImpl mRtmClient;


    /**
     * Constructor
     */
    RtmStorageImpl(long native_storage, RtmClientImpl client) {
        // The handle is stored as given and nothing else in this class assigns it, so a zero
        // handle makes every request fail with NOT_INITIALIZED for the life of the object.
        mNativeStorage = native_storage;
        mRtmClient = client;
    }

    // ===================================================================================
    // APIs following
    // ===================================================================================

    @Override
    public synchronized void getChannelMetadata(String channelName, RtmConstants.RtmChannelType channelType,
                                                ResultCallback<Metadata> resultCallback) {
        // With no callback there is nowhere to deliver the metadata, so the request is dropped
        // without any native call; the write methods below have no such check and hand the
        // callback on as given.
        if (resultCallback == null) {
            return;
        }

        // A zero handle means there is no native storage; the failure is built here from the
        // client's reason text plus the method name as the operation label, and reported at once.
        if (mNativeStorage == 0) {
            ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.NOT_INITIALIZED,
                    mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.NOT_INITIALIZED),
                    "getChannelMetadata");
            resultCallback.onFailure(errorInfo);
            return;
        }
        // Holding the client's callback lock across both the native call and the put keeps any
        // code that takes the same lock from seeing the new request id before its callback is in
        // the table.
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            // The channel type enum is turned into its integer value for the native layer;
            // requestInfo.requestId is read only after this call returns.
            nativeGetChannelMetadata(mNativeStorage, channelName, RtmConstants.RtmChannelType.getValue(channelType),
                    requestInfo);
            // Channel and user metadata reads share mGetMetadataCallback, so one table serves both
            // kinds of get.
            mRtmClient.mGetMetadataCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void getUserMetadata(String userId, ResultCallback<Metadata> resultCallback) {
        if (resultCallback == null) {
            return;
        }

        if (mNativeStorage == 0) {
            ErrorInfo errorInfo = new ErrorInfo(RtmConstants.RtmErrorCode.NOT_INITIALIZED,
                    mRtmClient.getErrorReason(RtmConstants.RtmErrorCode.NOT_INITIALIZED),
                    "getUserMetadata");
            resultCallback.onFailure(errorInfo);
            return;
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativeGetUserMetadata(mNativeStorage, userId, requestInfo);
            mRtmClient.mGetMetadataCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void removeChannelMetadata(String channelName, RtmConstants.RtmChannelType channelType,
                                      Metadata data, MetadataOptions options,
                                      String lockName, ResultCallback<Void> resultCallback) {
        // Write methods report through the client's processFailureCallback instead of building an
        // ErrorInfo here. The handle is checked before the data, so a zero handle wins even when
        // data is also null.
        if (mNativeStorage == 0) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED,
                    "removeChannelMetadata");
            return;
        }

        // A null Metadata is rejected with STORAGE_INVALID_METADATA_INSTANCE before any native
        // call, because the native methods take data as non-null.
        if (data == null) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.STORAGE_INVALID_METADATA_INSTANCE,
                    "removeChannelMetadata");
            return;
        }

        // Null options are replaced by a default MetadataOptions so the native call always
        // receives a non-null options object.
        if (options == null) {
            options = new MetadataOptions();
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativeRemoveChannelMetadata(mNativeStorage, channelName, RtmConstants.RtmChannelType.getValue(channelType),
                    data, options, lockName, requestInfo);
            // Set, update and remove, for channels and users alike, all register in
            // mModifyMetadataCallback under the request's id.
            mRtmClient.mModifyMetadataCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void removeUserMetadata(String userId, Metadata data, MetadataOptions options,
                                   ResultCallback<Void> resultCallback) {
        if (mNativeStorage == 0) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED,
                    "removeUserMetadata");
            return;
        }

        if (data == null) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.STORAGE_INVALID_METADATA_INSTANCE,
                    "removeUserMetadata");
            return;
        }

        if (options == null) {
            options = new MetadataOptions();
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            // User variants take no lock name and no channel type; otherwise the flow matches
            // removeChannelMetadata.
            nativeRemoveUserMetadata(mNativeStorage, userId, data, options, requestInfo);
            mRtmClient.mModifyMetadataCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void setChannelMetadata(String channelName, RtmConstants.RtmChannelType channelType,
                                   Metadata data, MetadataOptions options,
                                   String lockName, ResultCallback<Void> resultCallback) {
        if (mNativeStorage == 0) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED,
                    "setChannelMetadata");
            return;
        }

        if (data == null) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.STORAGE_INVALID_METADATA_INSTANCE,
                    "setChannelMetadata");
            return;
        }

        if (options == null) {
            options = new MetadataOptions();
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            // lockName is passed through as given, with no check here; only the handle, data and
            // options are guarded.
            nativeSetChannelMetadata(mNativeStorage, channelName, RtmConstants.RtmChannelType.getValue(channelType),
                    data, options, lockName, requestInfo);
            mRtmClient.mModifyMetadataCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void setUserMetadata(String userId, Metadata data, MetadataOptions options,
                                ResultCallback<Void> resultCallback) {
        if (mNativeStorage == 0) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED,
                    "setUserMetadata");
            return;
        }

        if (data == null) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.STORAGE_INVALID_METADATA_INSTANCE,
                    "setUserMetadata");
            return;
        }

        if (options == null) {
            options = new MetadataOptions();
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativeSetUserMetadata(mNativeStorage, userId, data, options, requestInfo);
            mRtmClient.mModifyMetadataCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void subscribeUserMetadata(String userId, ResultCallback<Void> resultCallback) {
        // Subscribing takes no metadata, so only the handle is checked before the request is
        // issued.
        if (mNativeStorage == 0) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED,
                    "subscribeUserMetadata");
            return;
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativeSubscribeUserMetadata(mNativeStorage, userId, requestInfo);
            // Subscribe and unsubscribe keep separate tables, mSubUserMetadataCallback here and
            // mUnsubUserMetadataCallback below, so their callbacks never share a lookup.
            mRtmClient.mSubUserMetadataCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void unsubscribeUserMetadata(String userId, ResultCallback<Void> resultCallback) {
        if (mNativeStorage == 0) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED,
                    "unsubscribeUserMetadata");
            return;
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativeUnsubscribeUserMetadata(mNativeStorage, userId, requestInfo);
            mRtmClient.mUnsubUserMetadataCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void updateChannelMetadata(String channelName, RtmConstants.RtmChannelType channelType,
                                      Metadata data, MetadataOptions options,
                                      String lockName, ResultCallback<Void> resultCallback) {
        if (mNativeStorage == 0) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED,
                    "updateChannelMetadata");
            return;
        }

        if (data == null) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.STORAGE_INVALID_METADATA_INSTANCE,
                    "updateChannelMetadata");
            return;
        }

        if (options == null) {
            options = new MetadataOptions();
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativeUpdateChannelMetadata(mNativeStorage, channelName, RtmConstants.RtmChannelType.getValue(channelType),
                    data, options, lockName, requestInfo);
            mRtmClient.mModifyMetadataCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    @Override
    public synchronized void updateUserMetadata(String userId, Metadata data, MetadataOptions options,
                                   ResultCallback<Void> resultCallback) {
        if (mNativeStorage == 0) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.NOT_INITIALIZED,
                    "updateUserMetadata");
            return;
        }

        if (data == null) {
            mRtmClient.processFailureCallback(resultCallback, RtmConstants.RtmErrorCode.STORAGE_INVALID_METADATA_INSTANCE,
                    "updateUserMetadata");
            return;
        }

        if (options == null) {
            options = new MetadataOptions();
        }
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo requestInfo = new RequestInfo();
            nativeUpdateUserMetadata(mNativeStorage, userId, data, options, requestInfo);
            mRtmClient.mModifyMetadataCallback.put(requestInfo.requestId, resultCallback);
        }
    }

    // ===================================================================================
    // native APIs following
    // ===================================================================================

    private native void nativeGetChannelMetadata(long native_storage, String channelName, int channelType,
                                       RequestInfo requestInfo);

    /**
     * Each native method takes the raw handle plus a RequestInfo whose requestId the wrappers
     * above read once the call returns.
     */
    private native void nativeGetUserMetadata(long native_storage, String userId, RequestInfo requestInfo);

    /**
     * The not-null markings hold because every public wrapper rejects null data and replaces null
     * options with defaults before calling.
     */
    private native void nativeRemoveChannelMetadata(long native_storage, String channelName, int channelType,
                                          Metadata /*not null*/ data, MetadataOptions /*not null*/ options,
                                          String lockName, RequestInfo requestInfo);

    private native void nativeRemoveUserMetadata(long native_storage, String userId,
                                        Metadata/*not null*/ data, MetadataOptions /*not null*/ options,
                                        RequestInfo requestInfo);

    private native void nativeSetChannelMetadata(long native_storage, String channelName, int channelType,
                                       Metadata /*not null*/ data, MetadataOptions /*not null*/ options,
                                       String lockName, RequestInfo requestInfo);

    private native void nativeSetUserMetadata(long native_storage, String userId, Metadata /*not null*/ data,
                                     MetadataOptions /*not null*/ options, RequestInfo requestInfo);

    private native void nativeSubscribeUserMetadata(long native_storage, String userId, RequestInfo requestInfo);

    private native void nativeUnsubscribeUserMetadata(long native_storage, String userId, RequestInfo requestInfo);

    private native void nativeUpdateChannelMetadata(long native_storage, String channelName, int channelType,
                                          Metadata /*not null*/ data, MetadataOptions /*not null*/ options,
                                          String lockName, RequestInfo requestInfo);

    private native void nativeUpdateUserMetadata(long native_storage, String userId, Metadata /*not null*/ data,
                                        MetadataOptions /*not null*/ options, RequestInfo requestInfo);
}
