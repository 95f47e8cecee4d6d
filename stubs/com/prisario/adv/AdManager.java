// Stand-in for the in-house ad library's AdManager, written from its callers (AdHelper): it
// loads and shows no ad. Every show reports that no ad was shown by running the caller's
// continuation at once, and a reward video ends "not rewarded".
package com.prisario.adv;

import android.app.Activity;
import android.content.Context;

import com.prisario.adv.request.InterstitialRequest;
import com.prisario.adv.request.reward.RewardVideoRequest;

public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private final ExitConfig exitConfig = new ExitConfig();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** The settings change nothing: no ad is shown under any of them. */
    public void init(Context context, AdConfig config) {
    }

    /** Nothing to start: there is no ad network. */
    public void start(Context context) {
    }

    /** Nothing is loaded for any of the named placements. */
    public void loadAds(String... placements) {
    }

    /** No interstitial is shown for {@code placement}; the request's callback runs now. */
    public void showInterstitial(String placement, InterstitialRequest request) {
        if (request != null) {
            request.finish();
        }
    }

    /** There is never a pending ad to show; {@code then}, if given, runs now. */
    public void showPending(Activity activity, Runnable then) {
        if (then != null) {
            then.run();
        }
    }

    /** No video plays for {@code placement}: the request's listener hears "not rewarded". */
    public void showRewardVideo(String placement, RewardVideoRequest request) {
        if (request != null) {
            request.finish(false);
        }
    }

    /** There is no entry ad to hide. */
    public void setHideEnterAd(boolean hide) {
    }

    /** There is no exit ad to switch. */
    public void setExitEnabled(boolean enabled) {
    }

    public ExitConfig getExitConfig() {
        return exitConfig;
    }

    /** Test ads would be requested instead of live ones; with no ads there is nothing to switch. */
    public void enableTestAds() {
    }
}
