// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import java.io.Closeable;

public final class IoUtil {
    private IoUtil() {
    }

    /** Closes each non-null item, ignoring failures. */
    public static void close(Closeable... items) {
        for (Closeable item : items) {
            if (item != null) {
                try {
                    item.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
