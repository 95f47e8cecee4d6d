// Stand-in for the in-house app-wall library's AppWallManager, written from its callers
// (AdHelper): set up once for the app; it loads and shows no app wall.
package com.prisario.appwall;

import android.content.Context;

public final class AppWallManager {
    private static final AppWallManager INSTANCE = new AppWallManager();

    private AppWallManager() {
    }

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppWallConfig config) {
    }
}
