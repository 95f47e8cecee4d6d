// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** Formats the time with the pattern, or as "yyyy-MM-dd HH:mm:ss" when the pattern is null. */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern, Locale.US).format(new Date(millis));
    }
}
