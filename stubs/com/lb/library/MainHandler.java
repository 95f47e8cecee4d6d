// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import android.os.Handler;
import android.os.Looper;

/** The shared Handler of the main Looper. */
public final class MainHandler extends Handler {
    private static MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized MainHandler getInstance() {
        if (instance == null || instance.getLooper() != Looper.getMainLooper()) {
            instance = new MainHandler();
        }
        return instance;
    }
}
