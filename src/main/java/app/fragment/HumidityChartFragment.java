/*
 * Fills the shared chart layout with humidity: the icon, a title ending in (%), the current
 * relative humidity taken from the first hourly entry, and a trending chart over the city's
 * 24-hour list.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.R;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.view.chart.TrendingConditionsView;

public class HumidityChartFragment extends BaseChartFragment {

    @Override
    protected int getLayoutId() {
        // Same layout as the pressure chart.
        return weather.local.weather.forecast.channel.R.layout.fragment_chart_default_live;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(view, inflater, savedInstanceState);

        // Runs after super.initView, which sets chartCity and layoutView.
        bindHumidityView(layoutView);
        titleView.setText(weather.local.weather.forecast.channel.R.string.humidity);
        contentView.setText(weather.local.weather.forecast.channel.R.string.humidity_describe);
    }

    private void bindHumidityView(View view) {
        BackgroundUtils.setTrendingBackground(chartCity, view);
        // This R is the material library's, imported above; the app's own ids use the fully
        // qualified R.
        AppCompatImageView iconView = view.findViewById(R.id.icon);
        TextView titleView = view.findViewById(R.id.title);
        TextView contentView = view.findViewById(weather.local.weather.forecast.channel.R.id.content);
        // Any exception, such as a null chart city or an empty hourly list, ends the binding
        // silently and leaves whatever was already set.
        try {
            iconView.setImageResource(weather.local.weather.forecast.channel.R.drawable.ic_humidity);
            StringBuilder titleBuilder = new StringBuilder(getResources().getText(weather.local.weather.forecast.channel.R.string.humidity));
            titleBuilder.append("(%)");
            titleView.setText(titleBuilder);

            // The first hourly entry is treated as the present value; a humidity of 64 gives the
            // s_present text followed by ": 64%".
            OneHoursWeather oneHoursWeather = chartCity.getM24HoursWeather().get(0);
            StringBuilder weatherText = new StringBuilder(getResources().getText(weather.local.weather.forecast.channel.R.string.s_present));
            weatherText.append(": ");
            weatherText.append(oneHoursWeather.getRelativeHumidity());
            weatherText.append("%");
            contentView.setText(weatherText);

            TrendingConditionsView trendingConditionsView = view.findViewById(weather.local.weather.forecast.channel.R.id.trending_conditions_view);
            trendingConditionsView.setCity(chartCity);
            // Index 7 and the green colour select this chart's item, styled by the day/night flag.
            trendingConditionsView.selectItem(7, 0xFF3CAF3A, isDaytime);
            trendingConditionsView.setItemList(chartCity.getM24HoursWeather());
        } catch (Exception e) {
        }
    }
}
