package com.prisario.weather.module.push;

import com.lb.library.startup.Initializer;

/**
 * Daily-push helper. A worker may run before anything else in the process has touched the
 * library, so its shared parts (main-thread handler, thread pool) are started first, as
 * MyApplication and NotificationService do.
 */
public final class PushHelper {
    private PushHelper() {
    }

    public static void prepare() {
        Initializer.init();
    }
}
