/*
 * The stopped flag is one-way: once stop runs, start does nothing, so an instance never schedules
 * its TimerTask twice. The Timer runs on a daemon thread at fixed rate, so delayed runs catch up.
 */
package com.mirelin.common.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务：start 后立即执行，之后每 period 毫秒执行一次；stop 可重复调用
 */
public class ScheduleTimeTask {
    private final long period;
    private final TimerTask task;
    private Timer timer;
    private boolean stopped;

    public ScheduleTimeTask(long period, TimerTask task) {
        this.period = period;
        this.task = task;
    }

    public synchronized void start() {
        if (timer == null && !stopped) {
            timer = new Timer(true);
            timer.scheduleAtFixedRate(task, 0, period);
        }
    }

    public synchronized void stop() {
        stopped = true;
        if (timer != null) {
            timer.cancel();
        }
    }
}
