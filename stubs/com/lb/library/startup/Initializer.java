// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library.startup;

import com.lb.library.MainHandler;
import com.lb.library.executor.ThreadPoolManager;

/** Start-up of the library's shared parts: the main-thread handler and the thread pool. */
public final class Initializer {
    private Initializer() {
    }

    public static void init() {
        MainHandler.getInstance();
        ThreadPoolManager.getInstance();
    }
}
