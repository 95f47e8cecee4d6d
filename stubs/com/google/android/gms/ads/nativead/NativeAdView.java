// Stand-in for the mobile-ads NativeAdView, written from its callers (WeatherCardHolder and its
// subclasses, NativeAdsContainer): the view a native ad would be shown in. None is ever made
// here, since no ad loads.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }
}
