/*
 * Keeps one Agora RTM client behind a lazily created singleton. The expected order is
 * setOnRTMEventListener, then init to build a client for an app id and user id, then login. login
 * logs in, subscribes to the channel, lets the listener register user attributes, and only then
 * reports success. Message events with String payloads go to listener.receiveMessage, and
 * sendChannelMessage publishes to the channel given to the last login. Query methods report a
 * missing client through the caller's own callback.
 */
package com.mirelin.rtmlibrary;

import android.content.Context;

import com.dianping.logan.Logan;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.GetOnlineUsersOptions;
import io.agora.rtm.GetOnlineUsersResult;
import io.agora.rtm.MessageEvent;
import io.agora.rtm.Metadata;
import io.agora.rtm.MetadataItem;
import io.agora.rtm.MetadataOptions;
import io.agora.rtm.PublishOptions;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmConfig;
import io.agora.rtm.RtmConstants;
import io.agora.rtm.RtmEventListener;
import io.agora.rtm.SubscribeOptions;

/**
 * RTM 信令封装：登录并订阅课堂频道，收发频道消息，读取在线成员和用户/频道属性
 */
public class RTMSDK {
    /**
     * volatile is what lets the double-checked locking in getInstance work, so no thread sees a
     * half-built instance.
     */
    private static volatile RTMSDK instance;

    private OnRTMEventListener listener;
    /**
     * Volatile because init, release and SDK callbacks may run on different threads. Methods read
     * it once into a local so the null check and the call use the same reference.
     */
    private volatile RtmClient rtmClient;
    /**
     * null until login is first called. login stores it even when no client exists.
     */
    private String channel;
    private volatile boolean connected;

    // 只记录失败的回调
    private static final ResultCallback<Void> LOG_FAILURE = new ResultCallback<Void>() {
        @Override
        public void onSuccess(Void responseInfo) {
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            Logan.w("[RTMSDK] " + errorInfo, 2);
        }
    };

    public static RTMSDK getInstance() {
        if (instance == null) {
            synchronized (RTMSDK.class) {
                if (instance == null) {
                    instance = new RTMSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Holds one listener at a time. The field is read when each event fires, so replacing the
     * listener also redirects later messages.
     */
    public void setOnRTMEventListener(OnRTMEventListener listener) {
        this.listener = listener;
    }

    /**
     * synchronized together with releaseForReconnect, so one thread cannot release a client while
     * another is creating one.
     */
    public synchronized void init(Context context, String appId, String userId) {
        // Any earlier client is released first, so a new login is needed after init.
        releaseForReconnect();
        RtmConfig config = new RtmConfig.Builder(appId, userId).eventListener(new RtmEventListener() {
            @Override
            public void onMessageEvent(MessageEvent event) {
                Object data = event.getMessage().getData();
                if (listener != null && data instanceof String) {
                    listener.receiveMessage((String) data);
                }
            }
        }).build();
        rtmClient = RtmClient.create(config);
    }

    // 登录 -> 订阅频道 -> 设置用户属性，结果总是通过 loginResult 回调
    public void login(String token, final String channel) {
        // Stored before the null check, so sendChannelMessage targets this channel even when login
        // fails.
        this.channel = channel;
        final RtmClient client = rtmClient;
        if (client == null) {
            loginResult(false, "rtm client not initialized");
            return;
        }
        // Subscribe runs only after login succeeds. A failure at either step reaches
        // loginResult(false), which logs the error text.
        client.login(token, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                client.subscribe(channel, new SubscribeOptions(), new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        // Set before the callbacks, so isConnected already returns true inside
                        // registerUserAttr and loginResult.
                        connected = true;
                        if (listener != null) {
                            // Its boolean result is not checked, and success is reported either
                            // way.
                            listener.registerUserAttr();
                        }
                        loginResult(true, null);
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        loginResult(false, errorInfo.toString());
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                loginResult(false, errorInfo.toString());
            }
        });
    }

    private void loginResult(boolean isSuccess, String error) {
        if (!isSuccess) {
            Logan.w("[RTMSDK] login failed: " + error, 2);
        }
        if (listener != null) {
            listener.loginResult(isSuccess);
        }
    }

    // 登出，结果总是通过 loginOut 回调（未登录时为 false）
    public void loginOut() {
        // Cleared at once, before the logout result arrives and even when there is no client.
        connected = false;
        RtmClient client = rtmClient;
        if (client == null) {
            loginOutResult(false);
            return;
        }
        client.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                loginOutResult(true);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Logan.w("[RTMSDK] logout failed: " + errorInfo, 2);
                loginOutResult(false);
            }
        });
    }

    private void loginOutResult(boolean isSuccess) {
        if (listener != null) {
            listener.loginOut(isSuccess);
        }
    }

    // 释放客户端，之后可重新 init/login
    public synchronized void releaseForReconnect() {
        connected = false;
        if (rtmClient != null) {
            rtmClient.release();
            rtmClient = null;
        }
    }

    /**
     * The caller's callback receives either the SDK's result or, with no client, the
     * not-initialized failure from client().
     */
    public void getMembers(String channel, ResultCallback<GetOnlineUsersResult> callback) {
        RtmClient client = client(callback, "getMembers");
        if (client != null) {
            client.getPresence().getOnlineUsers(channel, RtmConstants.RtmChannelType.MESSAGE, new GetOnlineUsersOptions(true, false), callback);
        }
    }

    public void getUserAttributes(String userId, ResultCallback<Metadata> callback) {
        RtmClient client = client(callback, "getUserAttributes");
        if (client != null) {
            client.getStorage().getUserMetadata(userId, callback);
        }
    }

    public void getChannelAttributes(String channel, ResultCallback<Metadata> callback) {
        RtmClient client = client(callback, "getChannelAttributes");
        if (client != null) {
            client.getStorage().getChannelMetadata(channel, RtmConstants.RtmChannelType.MESSAGE, callback);
        }
    }

    /**
     * Returns the current client. When there is none, it calls callback.onFailure at once, on the
     * calling thread, with a NOT_INITIALIZED error naming the operation, and returns null so each
     * query method simply skips its call.
     */
    private RtmClient client(ResultCallback<?> callback, String operation) {
        RtmClient client = rtmClient;
        if (client == null) {
            callback.onFailure(new ErrorInfo(RtmConstants.RtmErrorCode.NOT_INITIALIZED, "rtm client not initialized", operation));
        }
        return client;
    }

    // 用户属性：声明支持轻量白板 v1 及 App 版本
    public void buildWhiteBoardAttrUserMeta(String userId, String version) {
        // Without a client nothing is written, and a failed write is only logged through
        // LOG_FAILURE.
        RtmClient client = rtmClient;
        if (client == null) {
            return;
        }
        Metadata metadata = new Metadata();
        // Writes two items: "liteWhiteBoard" set to "v1" and "appVersion" set to the given
        // version. Other users can read them back through getUserAttributes.
        metadata.getItems().add(new MetadataItem("liteWhiteBoard", "v1"));
        metadata.getItems().add(new MetadataItem("appVersion", version));
        client.getStorage().setUserMetadata(userId, metadata, new MetadataOptions(), LOG_FAILURE);
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendChannelMessage(String message) {
        RtmClient client = rtmClient;
        if (client != null) {
            // Uses the channel from the last login. With no client the message is dropped without
            // a log, and a failed publish is only logged.
            client.publish(channel, message, new PublishOptions(), LOG_FAILURE);
        }
    }
}
