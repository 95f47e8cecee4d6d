// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import java.util.Objects;

public final class ObjectUtil {
    private ObjectUtil() {
    }

    /** Null-safe equals. */
    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
