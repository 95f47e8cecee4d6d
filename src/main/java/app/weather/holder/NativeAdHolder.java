/*
 * Card that hosts only a native ad. bind stores the city and requests the ad without calling the
 * base bind, and the city-name and title-tip hooks do nothing. When an ad is set, its container
 * gets a bottom margin of main_module_gap_size; a null ad resets the margin to 0.
 */
package app.weather.holder;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class NativeAdHolder extends WeatherCardHolder {
    public NativeAdHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setAdView(NativeAdView adView) {
        super.setAdView(adView);
        int margin = adView == null ? 0 : itemView.getContext().getResources().getDimensionPixelSize(R.dimen.main_module_gap_size);
        ViewGroup.LayoutParams layoutParams = nativeAdsContainer.getLayoutParams();
        final ViewGroup.MarginLayoutParams marginLayoutParams;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = ((ViewGroup.MarginLayoutParams) layoutParams);
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        marginLayoutParams.setMargins(0,0,0,margin);
        nativeAdsContainer.setLayoutParams(marginLayoutParams);
    }

    @Override
    public boolean shouldLoadAd() {
        // Always ready to load, unlike weather cards that wait for data.
        return true;
    }

    @Override
    public void bind(City city) {
        this.city = city;
        loadAdIfNeeded();
    }

    @Override
    public void bindCityName() {
    }

    @Override
    public void bindTitleTip() {
    }
}
