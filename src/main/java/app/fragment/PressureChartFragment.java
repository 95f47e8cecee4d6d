/*
 * Fills the shared chart layout with pressure: the icon, a title ending in (hPa), the current
 * pressure from the first hourly entry, and a trending chart over the 24-hour list. The pressure
 * is read through whichever of three hourly subtypes that entry is.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.R;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.entity.OneHoursWeatherBit;
import com.prisario.weather.entity.OneHoursWeatherOpen;
import com.prisario.weather.entity.OneHoursWeatherWo;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.view.chart.TrendingConditionsView;

import java.util.List;

public class PressureChartFragment extends BaseChartFragment {

    @Override
    protected int getLayoutId() {
        return weather.local.weather.forecast.channel.R.layout.fragment_chart_default_live;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(view, inflater, savedInstanceState);

        bindPressureView(layoutView);
        titleView.setText(weather.local.weather.forecast.channel.R.string.pressure);
        contentView.setText(weather.local.weather.forecast.channel.R.string.pressure_describe);
    }

    private void bindPressureView(View view) {
        BackgroundUtils.setTrendingBackground(chartCity, view);
        // This R is the material library's, imported above; the app's own ids use the fully
        // qualified R.
        AppCompatImageView iconView = view.findViewById(R.id.icon);
        TextView titleView = view.findViewById(R.id.title);
        TextView contentView = view.findViewById(weather.local.weather.forecast.channel.R.id.content);
        // An exception anywhere below, such as an empty or null hourly list, ends the binding
        // silently with the remaining views unset.
        try {
            iconView.setImageResource(weather.local.weather.forecast.channel.R.drawable.ic_pressure);
            StringBuilder titleBuilder = new StringBuilder(getResources().getText(weather.local.weather.forecast.channel.R.string.pressure));
            titleBuilder.append("(hPa)");
            titleView.setText(titleBuilder);

            StringBuilder weatherText = new StringBuilder(getResources().getText(weather.local.weather.forecast.channel.R.string.s_present));
            weatherText.append(": ");
            List<OneHoursWeather> oneHoursWeather = chartCity.getM24HoursWeather();
            // Stays 0 when the first entry is none of the three subtypes, so the text then reads
            // ": 0hPa"; a Wo entry holding 1013 gives ": 1013hPa".
            int pressure = 0;
            if (oneHoursWeather.get(0) instanceof OneHoursWeatherWo) {
                pressure = ((OneHoursWeatherWo) oneHoursWeather.get(0)).getPressure();
            } else if (oneHoursWeather.get(0) instanceof OneHoursWeatherOpen) {
                pressure = ((OneHoursWeatherOpen) oneHoursWeather.get(0)).getPressure();
            } else if (oneHoursWeather.get(0) instanceof OneHoursWeatherBit) {
                pressure = ((OneHoursWeatherBit) oneHoursWeather.get(0)).getPressure();
            }
            weatherText.append(pressure);
            weatherText.append("hPa");
            contentView.setText(weatherText);

            TrendingConditionsView trendingConditionsView = view.findViewById(weather.local.weather.forecast.channel.R.id.trending_conditions_view);
            trendingConditionsView.setCity(chartCity);
            // Index 8 and the blue colour select this chart's item, styled by the day/night flag.
            trendingConditionsView.selectItem(8, 0xFF43BEFF, isDaytime);
            // The chart gets the full list, while the text shows only its first entry.
            trendingConditionsView.setItemList(chartCity.getM24HoursWeather());
        } catch (Exception e) {
        }
    }

}
