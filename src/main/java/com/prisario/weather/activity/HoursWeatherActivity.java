/*
 * Shows a city's hourly forecast as swipeable pages, one HourWeatherPanel per hour, with an
 * HoursWeatherTitleBar of hours kept in step with the ViewPager in both directions. Hourly data is
 * copied from the City into hourlyWeathers in one of two ways: at start from the intent's city, or
 * later by applyCityWeather once the current city is loaded on a pool thread or a
 * HourlyWeatherEvent reports fresh data. loadHourPages then builds the panels in a background
 * task, and refreshAll pushes them into the adapter, title bar and toolbar. The copy and the panel
 * build both lock on the activity, so the list is not cleared while panels are being made from it.
 * The background color follows the selected hour's weather icon and whether that hour is day or
 * night.
 */
package com.prisario.weather.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.task.BackgroundTask;
import com.prisario.weather.utils.task.ProgressPublisher;
import com.prisario.weather.utils.task.ResultCallback;
import com.prisario.weather.utils.task.TaskBuilder;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.HoursWeatherTitleBar;
import com.lb.library.ListUtils;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.executor.ThreadPoolManager;

import app.city.manager.AdHelper;
import app.city.manager.CityManager;
import app.weather.color.SceneFactory;
import app.weather.pager.CurrentCityPager;
import app.core.weather.module.data.WeatherRepository;
import app.weather.ui.WeatherPageAdapter;
import app.ui.widgetstyle.BasePanel;
import app.ui.widgetstyle.HourWeatherPanel;
import app.core.event.EventBus;
import app.core.weather.module.event.HourlyWeatherEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class HoursWeatherActivity extends BaseActivity implements Runnable, HoursWeatherTitleBar.OnHoursCheckListener, ViewPager.OnPageChangeListener {

    /**
     * Shows the feature interstitial first and launches the page only from its callback, passing
     * the city key and the hour to open. The ad-pending flag is set only when the caller is
     * MainActivity.
     */
    public static void start(final BaseActivity activity, final City city, final int index) {
        AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, HoursWeatherActivity.class);
                BaseActivity.putCityParam(intent, city.getCityKey());
                intent.putExtra("key_weather_index", index);
                if(activity instanceof  MainActivity) {
                    AdHelper.setAdPending(true);
                }
                activity.startActivity(intent);
            }
        });
    }

    private CustomToolbarLayout toolbarLayout;
    private ViewPager viewPager;
    /**
     * Hours the pages are built from. It is cleared and refilled in readIntentArgs and
     * applyCityWeather, the latter under the activity lock.
     */
    private List<OneHoursWeather> hourlyWeathers;
    /**
     * Panel list shared with pagerAdapter, so it is changed in place and then announced through
     * notifyDataSetChanged in refreshAll.
     */
    private List<BasePanel> pageItems;
    private HoursWeatherTitleBar titleBar;
    /**
     * Selected hour, shared by the pager, the title bar and the background color.
     */
    private int weatherIndex = 0;
    private WeatherPageAdapter pagerAdapter;
    /**
     * True only while the background task holds the lock and builds panels. A result that arrives
     * while it is set is dropped.
     */
    private boolean loadingPages = false;
    /**
     * Cleared by onHourChecked so that the page change it causes does not write the index back to
     * the title bar that started it.
     */
    private boolean syncTitleBar = true;

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        // Registers for HourlyWeatherEvent before the base class decides whether to skip init;
        // onDestroy unregisters.
        EventBus.getInstance().register(this);
        return super.shouldSkipInit(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hours_weather;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        hourlyWeathers = new ArrayList<>();
        pageItems = new ArrayList<>();
        // Must run before initViews, which reads weatherIndex and hourlyWeathers to place the
        // pager and the title bar.
        readIntentArgs();
        //初始化视图内容
        initViews();

        //加载城市天气数据
        if (city != null && hourlyWeathers != null && !hourlyWeathers.isEmpty()) {
            // The hours are already known, so the pages are built at once.
            loadHourPages();
        } else if (isSupportedAction(cityKey)) {
            // When isSupportedAction accepts the intent action kept in cityKey: with no city,
            // run() loads the current city on a pool thread; with a city but no hours, the data is
            // requested and onEvent builds the pages when it arrives.
            if (city == null) {
                ThreadPoolManager.getInstance().execute(this);
            } else {
                WeatherRepository.getInstance().requestWeather(CurrentCityPager.TAG, city, false);
            }
        } else {
            // Any action that isSupportedAction rejects closes the page.
            finish();
        }
        // Colors the background even before pages exist; getBackgroundColor falls back to icon 0
        // and daytime while there are no hours.
        applyBackground();
    }

    private void initViews() {
        toolbarLayout = contentView.findViewById(R.id.custom_toolbar_layout);
        // The title is the hourly label alone until a city is known, then "label · city name";
        // refreshAll rebuilds it the same way.
        String title = getResources().getString(R.string.hourly) + (city == null ? "" : " · " + city.getCityName());
        toolbarLayout.setupBackToolbar(this, title);
        viewPager = contentView.findViewById(R.id.view_pager);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new WeatherPageAdapter(pageItems);
        viewPager.setAdapter(pagerAdapter);
        // Uses the index already clamped by readIntentArgs; when no pages exist yet, refreshAll
        // sets it again after loading.
        viewPager.setCurrentItem(weatherIndex, false);
        titleBar = findViewById(R.id.hours_weather_title);
        titleBar.setWeatherData(city, hourlyWeathers);
        titleBar.setWeatherIndex(weatherIndex);
        titleBar.setOnHoursCheckListener(this);
        viewPager.addOnPageChangeListener(this);
        ((AppBarLayout) findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout>() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Passes the app bar's vertical offset to the title bar so its temperature chart
                // animates as the header collapses.
                titleBar.setTempChartAnimation(verticalOffset);
            }
        });
    }

    private void readIntentArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            // Hour index from the caller, clamped below once the hours are known.
            weatherIndex = getIntent().getIntExtra("key_weather_index", 0);
            if (city != null) {
                hourlyWeathers.clear();
                int hoursWeatherSize = Math.min(24, ListUtils.getSize(city.getM24HoursWeather()));
                if (hoursWeatherSize > 0) {
                    // Below Android M (API 23), only the first 24 hours are kept; from M on, the
                    // whole list is copied.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && ListUtils.getSize(city.getM24HoursWeather()) > 24) {
                        hourlyWeathers.addAll(city.getM24HoursWeather().subList(0, 24));
                    } else {
                        hourlyWeathers.addAll(city.getM24HoursWeather());
                    }
                }
            }
            // Clamps the index into the list. An index of 30 with 24 hours gives min(23, 30) = 23.
            // With no hours, min(-1, i) is -1 and max turns it into 0.
            weatherIndex = Math.max(0, Math.min(ListUtils.getSize(hourlyWeathers) - 1, weatherIndex));
            // The intent action doubles as the key passed to isSupportedAction in initView.
            cityKey = intent.getAction();
        }
    }

    /**
     * Runs on the UI thread, called from run() or onEvent. It copies the city's hours with the
     * same 24-hour cap below API 23. It then builds the pages, or, when the city has none,
     * requests them so that onEvent calls back here. With no city, the page closes.
     */
    private void applyCityWeather() {
        if (city != null) {
            int hoursWeatherSize = ListUtils.getSize(city.getM24HoursWeather());
            // The lock keeps the background loop in loadHourPages from reading the list while it
            // is cleared and refilled.
            synchronized (HoursWeatherActivity.this) {
                hourlyWeathers.clear();
                //加载24小时的数据
                if (hoursWeatherSize > 0) {
                    //24以上截取24小时
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && hoursWeatherSize > 24) {
                        hourlyWeathers.addAll(city.getM24HoursWeather()
                                .subList(0, 24));
                    } else {
                        hourlyWeathers.addAll(city.getM24HoursWeather());
                    }
                }
            }
            if (hoursWeatherSize == 0) {
                WeatherRepository.getInstance().requestWeather(CurrentCityPager.TAG, city, false);
            } else {
                loadHourPages();
                applyBackground();
            }
        } else {
            finish();
        }
    }

    /**
     * 加载小时天气面板展示
     */
    private void loadHourPages() {
        // The background step and the callback receive the activity as a parameter and reach its
        // state only through it, handling the case where it is null.
        TaskBuilder.with(this)
                .setTask(new BackgroundTask<HoursWeatherActivity, Void, Void, List<BasePanel>>() {
                    @Override
                    public List<BasePanel> doInBackground(HoursWeatherActivity activity, ProgressPublisher<Void> publisher, Void... voids) {
                        List<BasePanel> result;
                        // Same lock as applyCityWeather, so a refill waits until this loop
                        // finishes.
                        synchronized (HoursWeatherActivity.this) {
                            if (activity != null) {
                                activity.loadingPages = true;
                                result = new ArrayList<>();
                                for (int i = 0; i < ListUtils.getSize(activity.hourlyWeathers); i++) {
                                    OneHoursWeather hoursWeather = activity.hourlyWeathers.get(i);
                                    // Null hours are skipped, so a panel's position in the result
                                    // can differ from the hour index i it is given.
                                    if (hoursWeather != null) {
                                        result.add(new HourWeatherPanel(
                                                activity,
                                                activity.city,
                                                hoursWeather,
                                                i));
                                    }
                                }
                                activity.loadingPages = false;
                            } else {
                                // A null result leaves pageItems untouched, though refreshAll
                                // still runs in the callback.
                                result = null;
                            }
                        }
                        return result;
                    }
                }).setCallback(new ResultCallback<HoursWeatherActivity, List<BasePanel>>() {
            @Override
            public void onResult(HoursWeatherActivity activity, List<BasePanel> basePanels) {
                // If loadingPages is set, another build is under way, so this older result is
                // dropped and the newer one applies.
                if (activity != null && !activity.loadingPages) {
                    if (basePanels != null && activity.pageItems != null) {
                        activity.pageItems.clear();
                        activity.pageItems.addAll(basePanels);
                    }
                    activity.refreshAll();
                }
            }
        }).execute();
    }

    @Override
    public void run() {
        // Runs on a ThreadPoolManager thread and does only the lookup here. applyCityWeather is
        // moved to the UI thread because it touches views.
        city = CityManager.getInstance().getCurrentCity();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyCityWeather();
            }
        });
    }

    /**
     * Brings the toolbar title, the title bar and the pager up to date after pageItems changes,
     * then jumps to weatherIndex without animation.
     */
    private void refreshAll() {
        String title = getResources().getString(R.string.hourly) + (city == null ? "" : " · " + city.getCityName());
        toolbarLayout.setTitle(title);
        titleBar.setWeatherData(city, hourlyWeathers);
        titleBar.setWeatherIndex(weatherIndex);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(weatherIndex, false);
    }

    /**
     * The hourly weather requested for this city has arrived: the pages are built from it.
     */
    @Subscribe
    public void onEvent(HourlyWeatherEvent event) {
        // Ignores events for other cities, and events that still leave this city without hourly
        // data.
        if (city != null && WeatherUtils.isSameCity(city, event.getCity()) && ListUtils.getSize(city.getM24HoursWeather()) > 0) {
            applyCityWeather();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public int getBackgroundColor() {
        //动态背景颜色
        int icon = 0;
        boolean dayTime = true;
        // Without hours, the color is taken for icon 0 in daytime; otherwise it comes from the
        // selected hour's icon and whether the city counts that hour's time as daytime.
        if (city != null && ListUtils.getSize(hourlyWeathers) > 0) {
            OneHoursWeather weather = hourlyWeathers.get(weatherIndex);
            icon = weather.getWeatherIcon();
            dayTime = city.isDayTime(weather.getDate());
        }
        return SceneFactory.getBackgroundColor(icon, dayTime);
    }

    @Override
    public int getBackgroundResource() {
        return 0;
    }

    @Override
    public void onHourChecked(final int position) {
        // The index is stored even when the pager does not move.
        weatherIndex = position;
        // Moves the pager only to an existing page that differs from the current one. syncTitleBar
        // is cleared so the resulting onPageSelected does not set the index back on the title bar.
        if (weatherIndex < pagerAdapter.getCount() && weatherIndex != viewPager.getCurrentItem()) {
            syncTitleBar = false;
            viewPager.setCurrentItem(weatherIndex, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Recolors the background for the newly selected hour.
        weatherIndex = position;
        applyBackground();
        if (syncTitleBar) {
            titleBar.setWeatherIndex(position);
        }
        // Reset after every selection so later swipes update the title bar again.
        syncTitleBar = true;
        // Animates the newly shown panel when it exists in pageItems; position 0 is excluded by
        // this check.
        if (ListUtils.getSize(pageItems) > position && position > 0) {
            BasePanel panel = pageItems.get(position);
            if (panel instanceof HourWeatherPanel) {
                ((HourWeatherPanel) panel).startAnimation();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
