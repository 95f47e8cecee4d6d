// Stand-in for the in-house consent library's PrivacyConfig, written from its callers (AdHelper).
package com.prisario.privacy;

public class PrivacyConfig {
    private PrivacyCallback callback;

    /** There is no consent dialog to show, automatically or not. */
    public PrivacyConfig setAutoShow(boolean autoShow) {
        return this;
    }

    public PrivacyConfig setCallback(PrivacyCallback callback) {
        this.callback = callback;
        return this;
    }

    PrivacyCallback getCallback() {
        return callback;
    }
}
