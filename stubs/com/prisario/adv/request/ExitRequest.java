// Stand-in for the in-house ad library's ExitRequest, written from its callers (AdHelper): an
// interstitial on leaving the app. With no ad, there is no exit dialog, so its settings are not
// kept.
package com.prisario.adv.request;

import android.app.Activity;

public class ExitRequest extends InterstitialRequest {
    public ExitRequest(Activity activity) {
        super(activity);
    }

    @Override
    public ExitRequest setShowLoading(boolean showLoading) {
        super.setShowLoading(showLoading);
        return this;
    }

    public ExitRequest setCancelable(boolean cancelable) {
        return this;
    }

    public ExitRequest setShowExitDialog(boolean showExitDialog) {
        return this;
    }
}
