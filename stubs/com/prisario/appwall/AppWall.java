// Stand-in for the in-house app-wall library's AppWall, written from its callers (BaseActivity):
// set up per activity; it shows no app wall.
package com.prisario.appwall;

import android.app.Activity;

public final class AppWall {
    private static final AppWall INSTANCE = new AppWall();

    private AppWall() {
    }

    public static AppWall getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, AppWallConfig config) {
    }
}
