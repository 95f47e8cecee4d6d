// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(Context context, int textRes) {
        show(context, context.getString(textRes));
    }

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
