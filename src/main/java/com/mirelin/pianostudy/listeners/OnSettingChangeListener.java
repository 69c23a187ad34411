/*
 * Setting-change callbacks with a separate whiteboard hook, each passing an action code.
 */
package com.mirelin.pianostudy.listeners;

public interface OnSettingChangeListener {
    void onChanged(int changedAction);
    void onWhiteBoardChanged(int changedAction);
}
