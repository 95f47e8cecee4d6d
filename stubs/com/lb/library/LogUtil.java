// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import android.util.Log;

/** Logging: debug lines only while {@link #debug} is on; errors always. */
public final class LogUtil {
    /** Debug output switch; MyApplication sets it at start. */
    public static boolean debug;

    private LogUtil() {
    }

    public static void log(String tag, String message) {
        if (debug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
