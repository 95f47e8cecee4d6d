// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Holds the Application for code that has no Context of its own, and a little per-run state. */
public final class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private Application application;
    private boolean startHandled;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /** Turns the library's debug logging on or off. */
    public void setDebugMode(boolean debug) {
        LogUtil.debug = debug;
    }

    public boolean isStartHandled() {
        return startHandled;
    }

    public void setStartHandled(boolean startHandled) {
        this.startHandled = startHandled;
    }

    /** Forgets the per-run state; the Application stays held. */
    public void clear() {
        startHandled = false;
    }

    /** The activities alive now (see ActivityStack), oldest first. */
    public List<Activity> getActivityList() {
        return new ArrayList<>(ActivityStack.getInstance().activities);
    }

    /** Leaves the app: finishes every live activity. */
    public void exit() {
        for (Activity activity : getActivityList()) {
            activity.finish();
        }
    }
}
