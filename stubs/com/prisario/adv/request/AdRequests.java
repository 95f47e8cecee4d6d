// Stand-in for the in-house ad library's AdRequests, written from its callers
// (WeatherCardHolder): no ad request is ever open, so there is nothing to remove.
package com.prisario.adv.request;

import com.prisario.adv.NativeAdsContainer;

public final class AdRequests {
    private AdRequests() {
    }

    public static void remove(NativeAdsContainer container) {
    }
}
