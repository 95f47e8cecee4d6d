// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

/** A flag one thread sets to stop a loop running on another. */
public final class StopFlag {
    private volatile boolean stopped;

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
