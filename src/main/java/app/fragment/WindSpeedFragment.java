/*
 * Builds the wind-speed detail screen. After the base chart fragment sets up its views, setupCard
 * fills the card in layoutView with an icon, a title with the wind-speed unit, the first hourly
 * wind speed and a trend chart over the city's 24-hour list. The screen-level title and
 * description are set afterwards. It uses city and isDaytime from the base class, so
 * super.initView must run first.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.view.chart.TrendingConditionsView;

import weather.local.weather.forecast.channel.R;

public class WindSpeedFragment extends BaseChartFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chart_default_live;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(view, inflater, savedInstanceState);
        setupCard(layoutView);
        titleView.setText(R.string.wind_speed);
        contentView.setText(R.string.wind_speed_describe);
    }

    private void setupCard(View view) {
        BackgroundUtils.setTrendingBackground(city, view);
        AppCompatImageView iconView = view.findViewById(com.google.android.material.R.id.icon);
        // These locals shadow the base title and content fields and refer only to the card's
        // views.
        TextView titleView = view.findViewById(com.google.android.material.R.id.title);
        TextView contentView = view.findViewById(R.id.content);
        try {
            iconView.setImageResource(R.drawable.glance_wind_speed);
            titleView.setText(new StringBuilder(getResources().getText(R.string.wind_speed)).append("(").append(WeatherUnits.getInstance().getWindSpeedUnit()).append(")"));
            OneHoursWeather oneHoursWeather = city.getM24HoursWeather().get(0);
            contentView.setText(new StringBuilder(getResources().getText(R.string.today)).append(": ")
                    .append(WeatherUnits.getInstance().formatWindSpeedFull(oneHoursWeather.getWindSpeed(), true, false)));
            TrendingConditionsView conditionsView = view.findViewById(R.id.trending_conditions_view);
            conditionsView.setCity(city);
            // The selector 1 and the colour are handed directly to the chart.
            conditionsView.selectItem(1, 0xff3caf3a, isDaytime);
            conditionsView.setItemList(city.getM24HoursWeather());
        } catch (Exception e) {

        }
    }
}
