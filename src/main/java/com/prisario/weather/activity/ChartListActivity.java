/*
 * Builds a pager of chart fragments for one city and keeps the toolbar title in step with the page
 * shown. Callers pass either a page index or a card key, and the key is turned into an index
 * through KEYS. initView clamps that index to the pages actually built, so asking for the pressure
 * page on a city whose hours carry no pressure lands on the last page instead. Every fragment gets
 * the city key as its "city_param" argument, and onPageSelected looks up the title in titles by
 * position.
 */
package com.prisario.weather.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.base.BaseFragment;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.entity.OneHoursWeatherWithPressure;
import com.prisario.weather.view.CustomToolbarLayout;
import com.lb.library.ListUtils;

import app.fragment.ApparentTemperatureFragment;
import app.fragment.HumidityChartFragment;
import app.fragment.PrecipitationChartFragment;
import app.fragment.PressureChartFragment;
import app.fragment.UvIndexFragment;
import app.fragment.VisibilityFragment;
import app.fragment.WindSpeedFragment;
import app.weather.ui.WeatherFragmentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * One city's charts, one page each, opened on the chart the card asked for. Pages in order: 0
 * feels-like, 1 wind, 2 precipitation, 3 visibility, 4 UV, 5 humidity, 6 pressure (only where the
 * hours carry a pressure: WorldWeatherOnline, OpenWeather and WeatherBit). The card keys "chart_*"
 * name the same pages.
 */
public class ChartListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * A key's position is its page index, so this list must keep the page order.
     */
    private static final List<String> KEYS = Arrays.asList("chart_real_feel_temp", "chart_wind",
            "chart_rainfall", "chart_visible", "chart_uvi", "chart_humidity", "chart_pressure");
    /**
     * Read by position in onPageSelected, so the order must match the fragments added in initView.
     */
    private final int[] titles = {R.string.apparent_temperature, R.string.wind, R.string.precipitation,
            R.string.visibility, R.string.uv_index, R.string.humidity, R.string.pressure};
    private CustomToolbarLayout toolbar;

    public static void start(Context context, City city, int index) {
        Intent intent = new Intent(context, ChartListActivity.class);
        putCityParam(intent, city.getCityKey());
        intent.putExtra("index_param", index);
        // Starting an activity from a context that is not an Activity, such as an application
        // context, requires FLAG_ACTIVITY_NEW_TASK because there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Activity activity, City city, String chartKey) {
        // An unknown key gives indexOf -1, which becomes page 0. For example, "chart_uvi" gives 4,
        // and "chart_xyz" gives max(0, -1) = 0.
        start(activity, city, Math.max(0, KEYS.indexOf(chartKey)));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // With no city there is nothing to chart, so the screen closes before any view is set up;
        // onPageSelected also reads the city's name.
        if (city == null) {
            finish();
            return;
        }
        toolbar = view.findViewById(R.id.custom_toolbar_layout);
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new ApparentTemperatureFragment());
        fragments.add(new WindSpeedFragment());
        fragments.add(new PrecipitationChartFragment());
        fragments.add(new VisibilityFragment());
        fragments.add(new UvIndexFragment());
        fragments.add(new HumidityChartFragment());
        List<OneHoursWeather> hours = city.getM24HoursWeather();
        // The type of the first hour stands for the whole list, and an empty list gets no pressure
        // page.
        if (ListUtils.getSize(hours) > 0 && hours.get(0) instanceof OneHoursWeatherWithPressure) {
            fragments.add(new PressureChartFragment());
        }
        for (BaseFragment fragment : fragments) {
            Bundle bundle = new Bundle();
            bundle.putString("city_param", city.getCityKey());
            fragment.setArguments(bundle);
        }
        ViewPager viewPager = view.findViewById(R.id.chart_view_pager);
        viewPager.setAdapter(new WeatherFragmentAdapter(getSupportFragmentManager(), fragments, null));
        // Clamped to the pages built. An extra of 6 with only six pages gives min(6, 5) = 5, the
        // humidity page, and a negative extra gives 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra("index_param", 0), fragments.size() - 1));
        viewPager.setCurrentItem(index, false);
        viewPager.addOnPageChangeListener(this);
        // The listener was added after setCurrentItem, so the first title is set by this direct
        // call.
        onPageSelected(index);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chart_list;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        toolbar.setupBackToolbar(this, getString(titles[position]) + " \u00b7 " + city.getCityName());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
