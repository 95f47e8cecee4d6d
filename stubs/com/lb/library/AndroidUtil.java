// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public final class AndroidUtil {
    private AndroidUtil() {
    }

    /** Hands the Application to the library. The number is the caller's id; nothing here reads it. */
    public static void init(Application application, int id) {
        AppContextHolder.getInstance().setApplication(application);
    }

    public static void start(Activity activity, Class<? extends Activity> target) {
        activity.startActivity(new Intent(activity, target));
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}
