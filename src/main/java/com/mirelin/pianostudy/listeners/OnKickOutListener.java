/*
 * Single callback invoked when the user is kicked out.
 */
package com.mirelin.pianostudy.listeners;

public interface OnKickOutListener {
    // 被踢出时调用
    void kickOut();
}
