// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library.executor;

import android.os.SystemClock;

import com.lb.library.MainHandler;

/**
 * Delayed tasks under a name, which cancel(name) drops while still pending. The callers touch
 * views in these tasks, so they run on the main thread.
 */
public final class BackgroundExecutor {
    private BackgroundExecutor() {
    }

    public static void executeDelayed(String id, Runnable task, long delayMillis) {
        MainHandler.getInstance().postAtTime(task, id.intern(), SystemClock.uptimeMillis() + delayMillis);
    }

    public static void cancel(String id) {
        MainHandler.getInstance().removeCallbacksAndMessages(id.intern());
    }
}
