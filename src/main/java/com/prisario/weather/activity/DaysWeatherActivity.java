/*
 * Pages through a city's daily forecasts from today onwards, with a title bar of day tabs and a
 * temperature chart that animates with the app bar's collapse. The day index in the intent counts
 * from the start of the full forecast list and is shifted to the filtered list. That index then
 * drives the pager page, the highlighted title bar day and the background color. Title bar taps
 * move the pager and pager swipes update the title bar, with syncTitleBar stopping a tap from
 * echoing back. Missing data is fetched by looking up the current city on a pool thread, or by
 * requesting weather; a DailyWeatherEvent for the same city rebuilds the pages.
 */
package com.prisario.weather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.base.BaseFragment;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.DaysWeatherTitleBar;
import com.lb.library.ListUtils;
import com.lb.library.MainHandler;
import com.lb.library.executor.ThreadPoolManager;

import app.core.event.EventBus;
import com.squareup.otto.Subscribe;
import app.weather.ui.WeatherFragmentAdapter;
import app.fragment.DayWeatherFragment;
import app.base.weather.module.api.request.RequestSource;
import app.core.weather.module.event.DailyWeatherEvent;
import app.city.manager.CityManager;
import app.city.manager.AdHelper;
import app.weather.color.SceneFactory;
import app.core.weather.module.data.WeatherRepository;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * Multi-day weather details activity
 */
public class DaysWeatherActivity extends BaseActivity implements Runnable, DaysWeatherTitleBar.OnHoursCheckListener, ViewPager.OnPageChangeListener {

    /**
     * Only the page at the initially selected index is built with this night flag; every other
     * page gets false.
     */
    private boolean isNightMode = false;
    /**
     * This is an index into dailyWeathers, the filtered list, not into the city's full forecast
     * list.
     */
    private int selectedIndex;
    private ViewPager viewPager;
    private DaysWeatherTitleBar titleBar;
    private WeatherFragmentAdapter pagerAdapter;
    private List<OneDayWeather> dailyWeathers;
    /**
     * This is false only between a title bar tap and the next onPageSelected, so the tapped bar is
     * not set again.
     */
    private boolean syncTitleBar = true;
    private AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout> offsetListener;

    /**
     * Keeps the days from today onwards
     */
    private void filterDaysFromIndex(List<OneDayWeather> dailyForecasts) {
        // The list is copied from today's position onwards into the reused dailyWeathers list.
        // Example: 10 forecasts with today at index 2 keep 8 entries. If today is not found,
        // indexOf gives -1, every i passes the test, and the whole list is kept.
        OneDayWeather currentDaily = CityManager.getInstance().findDayWeather(city, dailyForecasts);
        int currentDayIndex = dailyForecasts.indexOf(currentDaily);
        if (this.dailyWeathers == null) {
            this.dailyWeathers = new ArrayList<>();
        } else {
            this.dailyWeathers.clear();
        }
        for (int i = 0; i < dailyForecasts.size(); i++) {
            if (i >= currentDayIndex) {
                this.dailyWeathers.add(dailyForecasts.get(i));
            }
        }
    }

    /**
     * Update multi-day weather display
     */
    private void refreshDaysView() {
        // Update caption first
        if (city != null) {
            ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setupBackToolbar(this, getResources().getString(R.string.daily) + " \u00b7 " + (city == null ? "" : city.getCityName()));
        }

        // With no days, only the caption is set; the pager and title bar stay untouched.
        if (dailyWeathers == null || dailyWeathers.isEmpty()) {
            return;
        }

        applyBackground();

        // Pager
        viewPager = findViewById(R.id.days_weather_view_pager);
        // One fragment is made per day. A new adapter is built on every refresh, so a
        // DailyWeatherEvent replaces all pages.
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        for (int i = 0; i < dailyWeathers.size(); i++) {
            OneDayWeather dayWeather = dailyWeathers.get(i);
            fragments.add(DayWeatherFragment.newInstance(city, dayWeather, i == selectedIndex && isNightMode, i));
        }
        pagerAdapter = new WeatherFragmentAdapter(getSupportFragmentManager(), fragments, null);
        viewPager.setAdapter(pagerAdapter);
        // Title Bar
        titleBar = findViewById(R.id.days_weather_title);
        titleBar.setWeatherData(city, dailyWeathers);
        titleBar.setWeatherIndex(selectedIndex);
        titleBar.setOnHoursCheckListener(this);
        // Synchronize title movement with Tab title movement
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);

        // Add height change animation to top trend mapping
        if (offsetListener == null) {
            // The listener is created once and reads the titleBar field when called, so it
            // survives later refreshes.
            offsetListener = new AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout>() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    titleBar.setTempChartAnimation(verticalOffset);
                }
            };
            ((AppBarLayout) findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener(offsetListener);
        }
        // Apply the selected day once the views are laid out
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The index is reset if the list shrank. Example: index 7 with only 6 days left
                // becomes 0.
                if (selectedIndex >= dailyWeathers.size()) {
                    selectedIndex = 0;
                }

                titleBar.setWeatherData(city, dailyWeathers);
                titleBar.setWeatherIndex(selectedIndex);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(selectedIndex, false);
                viewPager.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Shows the city's daily weather, or requests it when missing
     */
    private void loadCityWeather() {
        // This runs on the main thread after run() has resolved the city. With days present it
        // renders; otherwise it issues a request whose result arrives through onEvent.
        if (city != null) {
            List<OneDayWeather> dailyForecasts = city.getM10DayWeather();
            if (dailyForecasts != null && !dailyForecasts.isEmpty()) {
                // Parse data
                filterDaysFromIndex(dailyForecasts);
                // Update display
                refreshDaysView();
            } else {
                WeatherRepository.getInstance().requestWeather(RequestSource.USER, city, false);
            }
        } else {
            finish();
        }
    }

    /**
     * The day index and night flag travel as intent extras read by readIntentParams. Unlike
     * CurrentWeatherActivity, the ad-pending flag is set for every caller, after the activity
     * starts.
     */
    public static void start(final BaseActivity context, final City city, int indexDaysWeather, boolean isNightMode) {
        AdHelper.showFeaturesInterstitial(context, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, DaysWeatherActivity.class);
                BaseActivity.putCityParam(intent, city.getCityKey());
                intent.putExtra("index_param", indexDaysWeather);
                intent.putExtra("night_param", isNightMode);
                context.startActivity(intent);
                AdHelper.setAdPending(true);
            }
        });
    }

    /**
     * Initial load parameters
     */
    private void readIntentParams() {
        // This must run before refreshDaysView, because it sets selectedIndex and dailyWeathers
        // from the intent.
        Intent intent = getIntent();
        if (intent != null) {
            // Get parameters at start
            selectedIndex = getIntent().getIntExtra("index_param", 0);
            isNightMode = getIntent().getBooleanExtra("night_param", false);

            // Example: 10 forecasts with today at index 2 leave 8 pages, so index 5 becomes 3.
            // Index 1, a past day, becomes max(0, -1) = 0.
            if (city != null && city.getM10DayWeather() != null) {
                // Filter multi-day weather from today
                filterDaysFromIndex(city.getM10DayWeather());
                // index_param is a position in the full list, and the pages start at today.
                selectedIndex = Math.max(0, selectedIndex - (city.getM10DayWeather().size() - dailyWeathers.size()));
            }

            cityKey = intent.getAction();
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // A missing city triggers the pool-thread lookup in run(). A city without days gets a
        // weather request. An unsupported key closes the screen before anything is drawn.
        readIntentParams();
        if (city == null || this.dailyWeathers == null || this.dailyWeathers.isEmpty()) {
            if (!isSupportedAction(cityKey)) {
                finish();
                return;
            } else {
                if (city == null) {
                    ThreadPoolManager.getInstance().execute(this);
                } else {
                    WeatherRepository.getInstance().requestWeather(RequestSource.USER, city, false);
                }
            }
        }
        // This runs even while data is still loading; with no days it only sets the caption.
        refreshDaysView();
    }

    @Override
    public int getBackgroundColor() {
        // An index outside the filtered list, including before it is filled, falls back to the
        // base class color.
        if (selectedIndex < 0 || selectedIndex >= ListUtils.getSize(dailyWeathers)) {
            return super.getBackgroundColor();
        }
        // Today's page uses the live current-weather color rather than the day forecast.
        if (selectedIndex == 0) {
            return SceneFactory.getCurrentWeatherColor();
        } else {
            OneDayWeather dayWeather = dailyWeathers.get(selectedIndex);
            // With no current weather, the code assumes daytime. At night the evening forecast's
            // icon picks the color for a later day.
            boolean isDaytime = city.getCurrentWeather() == null || city.getCurrentWeather().isDaytime();
            // Use the evening weather while it is night now
            return SceneFactory.getBackgroundColor((isDaytime ? dayWeather.getDaytimeWeather() : dayWeather.getEveningWeather()).getWeatherIcon(), isDaytime);
        }
    }

    @Override
    public int getBackgroundResource() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_days_weather;
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        EventBus.getInstance().register(this);
        return super.shouldSkipInit(savedInstanceState);
    }

    @Override
    public void onDayChecked(int index) {
        // selectedIndex is stored before the bounds check. The pager moves only for a valid index
        // that differs from the current page, and only then is the title bar echo suppressed.
        selectedIndex = index;
        if (index < pagerAdapter.getCount()) {
            if (selectedIndex != viewPager.getCurrentItem()) {
                syncTitleBar = false;
                viewPager.setCurrentItem(selectedIndex, true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; the base class decides.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(DailyWeatherEvent event) {
        if (WeatherUtils.isSameCity(city, event.getCity())) {
            // The event's list is filtered from today and the whole view is rebuilt.
            filterDaysFromIndex(event.weathers);
            refreshDaysView();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The background is reapplied because getBackgroundColor depends on selectedIndex. The
        // flag is reset so later swipes update the title bar again.
        selectedIndex = position;
        applyBackground();
        if (syncTitleBar) {
            titleBar.setWeatherIndex(position);
        }
        syncTitleBar = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void run() {
        // This runs on a pool thread from initView. The city is read there, and loadCityWeather is
        // posted back to the main thread because it touches views.
        city = CityManager.getInstance().getCurrentCity();
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadCityWeather();
            }
        });
    }
}
