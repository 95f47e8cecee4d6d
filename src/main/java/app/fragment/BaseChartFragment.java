/*
 * Base for the trending-chart screens. It restores the chart city by key from saved state or
 * fragment arguments, derives a day/night flag, looks up the shared describe views and applies the
 * trending background. Subclasses call super.initView first and then fill layoutView, titleView
 * and contentView.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.weather.base.BaseFragment;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.view.HorizontalRadioLayout;

import app.city.manager.CityManager;
import weather.local.weather.forecast.channel.R;

public abstract class BaseChartFragment extends BaseFragment implements HorizontalRadioLayout.OnCheckChangeListener {
    protected City chartCity;
    protected View layoutView;
    protected View describeView;
    protected TextView titleView;
    protected TextView contentView;
    protected boolean isDaytime;

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A fresh creation falls back to the arguments, which use the same "city_param" key as
            // onSaveInstanceState.
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            chartCity = CityManager.getInstance().findCity(savedInstanceState.getString("city_param"));
        }

        if (chartCity != null) {
            // Without current weather the city counts as daytime; without a chart city isDaytime
            // stays false.
            isDaytime = chartCity.getCurrentWeather() == null || chartCity.getCurrentWeather().isDaytime();
        }

        layoutView = view.findViewById(R.id.trending_conditions_layout_1);
        describeView = view.findViewById(R.id.trending_conditions_describe);
        titleView = view.findViewById(R.id.describe_title);
        contentView = view.findViewById(R.id.describe_content);
        BackgroundUtils.setTrendingBackground(chartCity, describeView);
    }

    @Override
    public void onCheckChanged(HorizontalRadioLayout layout, int type) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (chartCity != null) {
            // Stores the city key so that a recreated fragment finds the same city through
            // CityManager.
            outState.putString("city_param", chartCity.getCityKey());
        }
    }
}
