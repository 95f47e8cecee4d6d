// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Background threads: a shared pool, and one serial thread for the video player's tasks. */
public final class ThreadPoolManager {
    private static final ExecutorService POOL = createPool();
    private static final Executor PLAYER = Executors.newSingleThreadExecutor(factory("player"));

    private ThreadPoolManager() {
    }

    public static ExecutorService getInstance() {
        return POOL;
    }

    /** Runs tasks one at a time, in order. */
    public static Executor getPlayerExecutor() {
        return PLAYER;
    }

    private static ExecutorService createPool() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory("pool"));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
