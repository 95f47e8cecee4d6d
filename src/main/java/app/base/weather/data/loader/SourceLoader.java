package app.base.weather.data.loader;

import android.app.Activity;

import com.prisario.adv.request.reward.RewardListener;

import app.city.manager.AdHelper;

/**
 * Gate before switching to a source that needs an ad watched (AccuWeather): load() plays the
 * reward video over the activity and reports whether the reward was earned.
 */
public class SourceLoader {
    private final Activity activity;

    public SourceLoader(Activity activity) {
        this.activity = activity;
    }

    public void load(final LoadCallback callback) {
        AdHelper.loadRewardVideo(activity, new RewardListener() {
            @Override
            public void onRewardResult(boolean rewarded) {
                if (callback != null) {
                    callback.onLoaded(SourceLoader.this, rewarded);
                }
            }
        });
    }

    public interface LoadCallback {
        void onLoaded(SourceLoader loader, boolean success);
    }
}
