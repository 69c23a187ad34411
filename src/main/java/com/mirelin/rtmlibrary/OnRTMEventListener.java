package com.mirelin.rtmlibrary;

/**
 * RTM 事件回调（可能在任意线程回调）
 */
public interface OnRTMEventListener {
    // 登录并订阅频道的结果
    void loginResult(boolean isSuccess);

    // 收到频道消息（原始 JSON 文本）
    void receiveMessage(String message);

    // 登出结果
    void loginOut(boolean isSuccess);

    // 登录成功后设置自己的用户属性
    boolean registerUserAttr();
}
