// Stand-in for the in-house ad library's InterstitialRequest, written from its callers
// (AdHelper): an interstitial wanted over an activity, with the continuation to run once the
// ad is over (or, as always here, when there is none). With no ad, there is no loading screen
// to show.
package com.prisario.adv.request;

import android.app.Activity;

public class InterstitialRequest {
    private Runnable callback;

    public InterstitialRequest(Activity activity) {
    }

    public InterstitialRequest setShowLoading(boolean showLoading) {
        return this;
    }

    public InterstitialRequest setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    /** Called by AdManager when no ad was shown: runs the continuation, once. */
    public void finish() {
        Runnable then = callback;
        callback = null;
        if (then != null) {
            then.run();
        }
    }
}
