// Stand-in for the in-house consent library's PrivacyPolicy, written from its callers
// (AdHelper): it shows no consent dialog. Nobody is asked, so nobody refuses: the callback hears
// 0 (accepted) at once and the caller goes on. The policy itself is readable from Settings
// (PrivacyPolicyActivity).
package com.prisario.privacy;

import android.app.Activity;

public final class PrivacyPolicy {
    private PrivacyPolicy() {
    }

    public static void show(Activity activity, PrivacyConfig config) {
        if (config != null && config.getCallback() != null) {
            config.getCallback().onResult(0);
        }
    }
}
