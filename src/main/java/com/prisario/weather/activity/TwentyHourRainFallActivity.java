/*
 * Shows precipitation details for one city: an hourly rain probability chart built from the city's
 * 24-hour forecast, a multi-day rain probability chart, and links to a rainfall detail screen and
 * a radar map. start first shows a feature interstitial through AdHelper and opens this screen
 * only inside its callback, passing the city key in the intent. initView closes the screen when
 * there is no city or no hourly data.
 */
package com.prisario.weather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.chart.DaysRainProbabilityView;
import com.prisario.weather.view.chart.HoursRainProbabilityView;

import app.city.manager.AdHelper;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class TwentyHourRainFallActivity extends BaseActivity {

    private List<OneHoursWeather> hoursWeatherList = new ArrayList<>();

    /**
     * When the caller is MainActivity, AdHelper.setAdPending(true) is set before the activity
     * starts; other callers skip that step.
     */
    public static void start(final BaseActivity activity, final City city) {
        AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, TwentyHourRainFallActivity.class);
                putCityParam(intent, city.getCityKey());
                if (activity instanceof MainActivity) {
                    AdHelper.setAdPending(true);
                }
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Takes the hourly list from city. With no intent or no city the activity finishes instead.
     */
    private void loadCity() {
        if (getIntent() != null && city != null) {
            hoursWeatherList = city.getM24HoursWeather();
        } else {
            finish();
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        loadCity();
        // The charts are set up only for a city with a non-empty hourly list. Otherwise the screen
        // finishes and returns before the radar link is wired.
        if (city != null && hoursWeatherList != null && !hoursWeatherList.isEmpty()) {
            ((CustomToolbarLayout) rootView.findViewById(R.id.custom_toolbar_layout))
                    .setupBackToolbar(this, getResources().getString(R.string.precipitation) + " · " + (city == null ? "" : city.getCityName()));
            findViewById(R.id.days_rainfall_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RainFallDetailActivity.start(TwentyHourRainFallActivity.this, city);
                }
            });
            DaysRainProbabilityView daysRainProbabilityView = findViewById(R.id.days_rainfall_view);
            // The multi-day chart is filled and animated only when 10-day data exists; otherwise
            // it stays empty.
            if (city != null && city.getM10DayWeather() != null) {
                daysRainProbabilityView.setData(city, city.getM10DayWeather());
                daysRainProbabilityView.playAnimation();
            }
            HoursRainProbabilityView hoursRainProbabilityView = findViewById(R.id.rain_probability_view);
            hoursRainProbabilityView.setCity(city);
            hoursRainProbabilityView.setDataList(hoursWeatherList);
            hoursRainProbabilityView.highlightToday();
        } else {
            finish();
            return;
        }

        findViewById(R.id.cloud_map_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsnRadarMapActivity.start(TwentyHourRainFallActivity.this, city);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hours_rain;
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        // Adds nothing and returns BaseActivity's decision unchanged.
        return super.shouldSkipInit(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settins, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
