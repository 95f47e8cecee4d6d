package com.prisario.weather.utils;

import android.app.Activity;
import android.view.View;

import com.lb.library.InputMethodUtils;

/**
 * Lifecycle hooks shared by the app's screens (BaseActivity).
 */
public final class ActivityLifecycleHelper {
    private ActivityLifecycleHelper() {
    }

    /** A screen leaving the front takes its soft keyboard with it. */
    public static void onActivityPaused(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodUtils.hideSoftInput(focus, activity);
        }
    }
}
