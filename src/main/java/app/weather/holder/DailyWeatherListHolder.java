/*
 * Card that lists daily forecast rows in a single-column grid and can host a native ad. bind
 * passes the city to the adapter before the base bind runs. updateContent fills the adapter with
 * the 10-day list and then asks for an ad. Ads are wanted only while both the 24-hour list and the
 * 10-day list are non-empty. The ad container gets an 8dp top margin only when an ad view is set.
 */
package app.weather.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.weather.ui.DailyWeatherAdapter;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.weather.activity.DaysWeatherDetailActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;

import weather.local.weather.forecast.channel.R;

public class DailyWeatherListHolder extends WeatherCardHolder {

    private final DailyWeatherAdapter dailyAdapter;
    private final RecyclerView daysRecyclerView;

    public DailyWeatherListHolder(View itemView) {
        super(itemView);

        // The divider line is shown only in mode two.
        if (ModeChecks.isModeTwo()) {
            itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }

        daysRecyclerView = itemView.findViewById(R.id.days_weather_recycler_view);
        daysRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1));
        // Built with the city field as it stands now; bind later swaps it in through setCity.
        dailyAdapter = new DailyWeatherAdapter((BaseActivity) itemView.getContext(), city);
        daysRecyclerView.setAdapter(dailyAdapter);
        commonTitle.setText(R.string.daily_weather);

        if (hasWeatherData()) {
            progressBar.hide();
        } else {
            progressBar.show();
        }
    }

    @Override
    public void setAdView(NativeAdView adView) {
        super.setAdView(adView);
        // 8dp converted to pixels when an ad is set; 0 when adView is null, so no empty gap
        // remains.
        int margin = adView == null ? 0 : DensityUtils.dp2px(itemView.getContext(), 8);
        ViewGroup.LayoutParams layoutParams = nativeAdsContainer.getLayoutParams();
        final ViewGroup.MarginLayoutParams marginLayoutParams;
        // Existing margin params are reused when present; otherwise the current params are wrapped
        // so setMargins has a target.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = ((ViewGroup.MarginLayoutParams) layoutParams);
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        marginLayoutParams.setMargins(0,margin,0,0);
        nativeAdsContainer.setLayoutParams(marginLayoutParams);
    }

    @Override
    public boolean shouldLoadAd() {
        return hasWeatherData();
    }

    @Override
    public void bind(City city) {
        // Ordered before super.bind so the adapter already holds the new city when the base
        // binding continues.
        dailyAdapter.setCity(city);
        super.bind(city);
    }

    @Override
    public void updateContent() {
        if (hasWeatherData()) {
            progressBar.hide();
            daysRecyclerView.setVisibility(View.VISIBLE);
            dailyAdapter.setDays(city.getM10DayWeather());
            // Ads load only after the rows are set and only in the data-present branch, matching
            // shouldLoadAd.
            loadAdIfNeeded();
        }
        moreText.setText(String.format(itemView.getContext().getString(R.string.days_10), WeatherUtils.getForecastDayCount()));
    }

    @Override
    public void onClick(View view) {
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        if (view.getId() == R.id.more) {
            DaysWeatherDetailActivity.start((BaseActivity) itemView.getContext(), city, 0);
        }
    }

    @Override
    public void bindTitleTip() {
        // In mode two the title tip is skipped entirely.
        if (ModeChecks.isModeTwo()) {
            return;
        }
        super.bindTitleTip();
    }

    public boolean hasWeatherData() {
        return city != null && ListUtils.getSize(city.getM24HoursWeather()) > 0 && ListUtils.getSize(city.getM10DayWeather()) > 0;
    }
}
