// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import android.app.Activity;
import android.content.Intent;

public final class ShareUtils {
    private ShareUtils() {
    }

    /** Opens the system share sheet with the app's name and its store link. */
    public static void shareApp(Activity activity) {
        String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, name + "\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, name));
    }
}
