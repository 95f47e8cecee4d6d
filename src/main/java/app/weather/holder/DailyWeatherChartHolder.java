/*
 * Card that draws the multi-day forecast as a chart for the bound city. Data counts as present
 * only when both the 24-hour list and the 10-day list are non-empty; until then the progress bar
 * stays up. Tapping a chart item opens the days screen at that position. The more link opens the
 * detail screen at index 0.
 */
package app.weather.holder;

import android.view.View;

import com.prisario.weather.activity.DaysWeatherActivity;
import com.prisario.weather.activity.DaysWeatherDetailActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.chart.DaysWeatherView;
import com.lb.library.ListUtils;

import weather.local.weather.forecast.channel.R;

public class DailyWeatherChartHolder extends WeatherCardHolder {
    private final DaysWeatherView daysWeatherChart;

    public DailyWeatherChartHolder(View itemView) {
        super(itemView);
        daysWeatherChart = itemView.findViewById(R.id.days_weather_view);
        daysWeatherChart.setItemClick(new DaysWeatherView.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // city is read when the tap happens, so it is the city bound at that moment.
                DaysWeatherActivity.start((BaseActivity) itemView.getContext(), city, pos, false);
            }
        });

        commonTitle.setText(R.string.daily_weather);
        if (hasWeatherData()) {
            progressBar.hide();
        } else {
            progressBar.show();
        }
    }

    @Override
    public void updateContent() {
        if (hasWeatherData()) {
            progressBar.hide();
            daysWeatherChart.setVisibility(View.VISIBLE);
            daysWeatherChart.setData(city);
        }
        // The more label is formatted with the forecast day count whether or not data has arrived.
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

    public boolean hasWeatherData() {
        return city != null && ListUtils.getSize(city.getM24HoursWeather()) > 0 && ListUtils.getSize(city.getM10DayWeather()) > 0;
    }
}
