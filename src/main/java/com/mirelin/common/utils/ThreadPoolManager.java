/*
 * Holds one eagerly created instance whose cached thread pool is built lazily; executeRunable
 * calls initThreadPool first, so a pool shut down by shutdownExecutor is replaced on next use. All
 * three methods lock the instance, so creation and shutdown cannot interleave.
 */
package com.mirelin.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用线程池。任务结束时会 shutdownExecutor，之后再用时重新创建
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private ExecutorService executor;

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public synchronized void initThreadPool() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
    }

    public synchronized void executeRunable(Runnable runnable) {
        initThreadPool();
        executor.execute(runnable);
    }

    // 已提交的任务仍会执行完
    public synchronized void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
        }
    }
}
