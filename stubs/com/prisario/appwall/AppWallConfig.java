// Stand-in for the in-house app-wall library's AppWallConfig, written from its callers
// (AdHelper, BaseActivity). No app wall is shown whatever it says, so nothing is kept.
package com.prisario.appwall;

public class AppWallConfig {
    public AppWallConfig setEnabled(boolean enabled) {
        return this;
    }

    public AppWallConfig setShowAtStart(boolean showAtStart) {
        return this;
    }
}
