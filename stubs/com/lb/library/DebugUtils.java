// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

public final class DebugUtils {
    private DebugUtils() {
    }

    /** Logs the calling method (class, method, file and line) while debug logging is on. */
    public static void trace() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            LogUtil.log("DebugUtils", "trace " + stack[1]);
        }
    }
}
