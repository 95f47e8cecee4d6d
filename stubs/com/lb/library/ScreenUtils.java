// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import android.content.Context;
import android.content.res.Resources;

/** Screen sizes from the context's resources, so they follow the current configuration. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The given share of the screen width, in pixels. */
    public static int getScreenWidth(Context context, float ratio) {
        return (int) (getScreenWidth(context) * ratio);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** A screen-relative scroll distance: a third of the screen height. */
    public static int getThreshold(Context context) {
        return getScreenHeight(context) / 3;
    }
}
