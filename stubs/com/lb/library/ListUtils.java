// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import java.util.Collection;

public final class ListUtils {
    private ListUtils() {
    }

    /** Null counts as empty. */
    public static int getSize(Collection<?> list) {
        return list == null ? 0 : list.size();
    }
}
