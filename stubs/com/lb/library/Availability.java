// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

/** Whether the library's features may be used; nothing restricts them on a plain device. */
public final class Availability {
    private Availability() {
    }

    public static boolean isAvailable() {
        return true;
    }
}
