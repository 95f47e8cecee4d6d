/*
 * Shows one city's current conditions: a header with temperature, phrase and icon, a detail list
 * chosen by the weather data's concrete type, today's sunrise and sunset, and an hourly chart.
 * initView reads the city key from the intent action. If the inherited city already has current
 * weather and hourly entries, it renders at once. Otherwise it loads the city's weather on a pool
 * thread and then, on the main thread, either renders or asks the repository for fresh data.
 * Registration on the event bus in shouldSkipInit pairs with unregistering in onDestroy, so a
 * WeatherUpdatedEvent for the same city re-renders the screen while it is open.
 */
package com.prisario.weather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.CurrentWeatherBit;
import com.prisario.weather.entity.CurrentWeatherOpen;
import com.prisario.weather.entity.CurrentWeatherWo;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.chart.HoursWeatherView;
import com.lb.library.ListUtils;
import com.lb.library.MainHandler;
import com.lb.library.executor.ThreadPoolManager;

import app.core.event.EventBus;
import com.squareup.otto.Subscribe;
import app.fragment.DayWeatherFragment;
import app.base.weather.module.api.request.RequestSource;
import app.base.weather.module.detail.BitDetails;
import app.base.weather.module.detail.DefaultDetails;
import app.base.weather.module.detail.OpenDetails;
import app.base.weather.module.detail.WoDetails;
import app.base.weather.module.event.WeatherUpdatedEvent;
import app.city.manager.CityManager;
import app.city.manager.AdHelper;
import app.weather.icon.IconManager;
import app.core.weather.module.data.WeatherRepository;

import weather.local.weather.forecast.channel.R;

/**
 * Current weather details activity
 */
public class CurrentWeatherActivity extends BaseActivity {

    /**
     * Whether the city has current and hourly weather
     */
    private boolean hasCurrentWeather() {
        // A non-empty hourly list is required, not just current weather, because
        // showCurrentWeather reads the first hourly entry with get(0).
        return city != null && city.getCurrentWeather() != null && ListUtils.getSize(city.getM24HoursWeather()) != 0;
    }

    /**
     * Present current weather
     */
    private void showCurrentWeather() {
        // Callers must check hasCurrentWeather first. The header comes first, then the detail
        // list, which gets the first hourly entry for the default provider layout, then sun times
        // and the chart.
        updateHeader(city.getCurrentWeather());
        setupDetailList(city.getCurrentWeather(), city.getM24HoursWeather().get(0));
        updateSunTimes();
    }

    /**
     * Load weather for given location
     */
    private void loadCurrentWeather() {
        // The city lookup and repository load run off the main thread. Views are only touched
        // inside the runnable posted back to the main handler.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // This falls back to the current city when the intent key did not yield a city.
                if (city == null) {
                    city = CityManager.getInstance().getCurrentCity();
                }

                // The load runs here, before the post, so the main-thread check below sees its
                // result.
                WeatherRepository.getInstance().loadCityWeather(city);

                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // With no city even after the fallback, there is nothing to show, so the
                        // screen closes.
                        if (city == null) {
                            finish();
                        } else {
                            if (hasCurrentWeather()) {
                                showCurrentWeather();
                            } else {
                                // With no usable data, a user-sourced request is issued. The
                                // screen stays empty until a matching WeatherUpdatedEvent reaches
                                // onEvent with data present.
                                WeatherRepository.getInstance().requestWeather(RequestSource.USER, city, false);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The activity launches only from inside the interstitial callback. city must be non-null
     * because its key is read there. The ad-pending flag is set only when the caller is
     * MainActivity.
     */
    public static void start(final BaseActivity context, final City city) {
        AdHelper.showFeaturesInterstitial(context, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, CurrentWeatherActivity.class);
                BaseActivity.putCityParam(intent, city.getCityKey());
                if (context instanceof MainActivity) {
                    AdHelper.setAdPending(true);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * @param currentWeather Realtime weather data
     */
    private void setupDetailList(CurrentWeather currentWeather, OneHoursWeather currentHours) {
        // Each branch pairs a provider's icon and title arrays with a values array of the same
        // length, filled by that provider's fill method. Only the default branch uses the hourly
        // entry. Every call builds a new layout manager and adapter, so a re-render replaces the
        // whole list.
        int[] icons, titles;
        String[] values;
        if (currentWeather instanceof CurrentWeatherWo) {
            icons = WoDetails.icons;
            titles = WoDetails.titles;
            values = new String[icons.length];
            WoDetails.fill(this, (CurrentWeatherWo) currentWeather, values);
        } else if (currentWeather instanceof CurrentWeatherBit) {
            icons = BitDetails.icons;
            titles = BitDetails.titles;
            values = new String[icons.length];
            BitDetails.fill(this, currentWeather, values);
        } else if (currentWeather instanceof CurrentWeatherOpen) {
            icons = OpenDetails.icons;
            titles = OpenDetails.titles;
            values = new String[icons.length];
            OpenDetails.fill(this, currentWeather, values);
        } else {
            icons = DefaultDetails.icons;
            titles = DefaultDetails.titles;
            values = new String[icons.length];
            DefaultDetails.fill(this, currentWeather, currentHours, values);
        }

        RecyclerView currentWeatherRecycler = findViewById(R.id.current_weather_recycler);
        currentWeatherRecycler.setLayoutManager(new LinearLayoutManager(this));
        DayWeatherFragment.WeatherInfoAdapter adapter = new DayWeatherFragment.WeatherInfoAdapter(this);
        adapter.setData(icons, titles, values);
        currentWeatherRecycler.setAdapter(adapter);
    }

    /**
     * Shows today's sunrise and sunset times and the hourly chart
     */
    private void updateSunTimes() {
        // Sun labels change only when today's day weather is found; otherwise they keep their
        // previous text. The hourly chart is set in either case.
        OneDayWeather currentDayWeather = CityManager.getInstance().getTodayWeather(city);
        if (currentDayWeather != null) {
            TextView sunRiseText = contentView.findViewById(R.id.hours_sun_rise);
            TextView sunSetText = contentView.findViewById(R.id.hours_sun_set);
            sunRiseText.setText(DateUtils.formatTimeShort(currentDayWeather.getSunRise(), city, true));
            sunSetText.setText(DateUtils.formatTimeShort(currentDayWeather.getSunSet(), city, true));
        }
        ((HoursWeatherView) findViewById(R.id.hours_weather_view)).setData(city);
    }

    private void updateHeader(CurrentWeather currentWeather) {
        // The title is the localized word alone when city is null, or that word plus a middle dot
        // and the city name.
        String title = getResources().getString(R.string.nowadays) + (city == null ? "" : (" \u00b7 " + city.getCityName()));
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setupBackToolbar(this, title);

        TextView currentTemp = findViewById(R.id.current_weather_temperature);
        TextView currentDescription = findViewById(R.id.current_weather_description);
        AnimationDrawableView currentWeatherIcon = findViewById(R.id.current_weather_icon);

        // The listener is set again on each header update, replacing the previous one. It opens
        // the indices screen for the city held at click time.
        findViewById(R.id.ll_health).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndicesActivity.start(CurrentWeatherActivity.this, city);
            }
        });

        currentTemp.setText(WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false));
        currentDescription.setText(currentWeather.getWeatherPhrase());
        currentWeatherIcon.setImageResourcePro(IconManager.getInstance().getIconForCode(currentWeather.getWeatherIcon()));
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // initView and isSupportedAction both use the key from the intent action.
        Intent intent = getIntent();
        if (intent != null) {
            cityKey = intent.getAction();
        }

        // Use the in-memory data first
        if (hasCurrentWeather()) {
            showCurrentWeather();
        } else if (isSupportedAction(cityKey)) {
            // Without in-memory data, only a key accepted by isSupportedAction triggers a
            // background load; any other key closes the screen.
            loadCurrentWeather();
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_current_weather;
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        // Registration happens before the base class decides whether to skip init. Because of
        // this, onDestroy's unregister always has a matching register.
        EventBus.getInstance().register(this);
        return super.shouldSkipInit(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settins, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(WeatherUpdatedEvent event) {
        // Updates for other cities are ignored. An update that still leaves no hourly data changes
        // nothing on screen.
        if (WeatherUtils.isSameCity(city, event.getCity())) {
            if (hasCurrentWeather()) {
                showCurrentWeather();
            }
        }
    }

}
