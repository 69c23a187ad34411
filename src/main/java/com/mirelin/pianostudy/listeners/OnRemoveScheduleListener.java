/*
 * Pair of removal callbacks; ScheduleFragment acts only on onSingleRemoved.
 */
package com.mirelin.pianostudy.listeners;

public interface OnRemoveScheduleListener {
    void onSingleRemoved(int courseId);

    void onRemoved(int courseId);
}
