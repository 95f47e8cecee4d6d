// Stand-in for the in-house ad library's FeatureRequest, written from its callers (AdHelper): an
// interstitial before a feature screen, under a tag, shown at most once every {@code interval}
// asks. As no ad is ever shown, the tag and interval are not kept.
package com.prisario.adv.request;

import android.app.Activity;

public class FeatureRequest extends InterstitialRequest {
    public FeatureRequest(Activity activity, String tag) {
        super(activity);
    }

    public FeatureRequest setInterval(int interval) {
        return this;
    }
}
