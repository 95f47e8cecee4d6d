/*
 * Shows a daily-forecast chart card. The constructor routes chart taps to DaysWeatherActivity with
 * the tapped position and sets the title and the "more" label. It also shows a spinner.
 * updateContent, run by the base bind after the city is set, hides the spinner and fills the chart
 * once hasDailyForecast passes.
 */
package app.weather.holder;

import android.view.View;

import com.prisario.weather.activity.DaysWeatherActivity;
import com.prisario.weather.activity.DaysWeatherDetailActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.chart.DaysWeatherView2;
import com.lb.library.ListUtils;

import weather.local.weather.forecast.channel.R;

public class DailyWeatherHolder extends WeatherCardHolder {
    private final DaysWeatherView2 daysWeatherView;

    public DailyWeatherHolder(View itemView) {
        super(itemView);
        // A divider line is shown only in mode four.
        if (ModeChecks.isModeFour()) {
            itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        daysWeatherView = itemView.findViewById(R.id.days_weather_view2);
        daysWeatherView.setItemClick(new DaysWeatherView2.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The city is read at tap time, so the activity receives whichever city the holder
                // was last bound to.
                DaysWeatherActivity.start((BaseActivity) itemView.getContext(), city, position, false);
            }
        });
        commonTitle.setText(R.string.daily_weather);
        moreText.setText(String.format(itemView.getContext().getString(R.string.days_10), WeatherUtils.getForecastDayCount()));
        // The city is still null here because bind has not run, so a new holder always starts with
        // the spinner shown.
        if (hasDailyForecast()) {
            progressBar.hide();
        } else {
            progressBar.show();
        }
    }

    @Override
    public void updateContent() {
        // Without forecast data the chart and spinner are left as they were, so the spinner keeps
        // spinning until a later bind brings data.
        if (hasDailyForecast()) {
            progressBar.hide();
            daysWeatherView.setVisibility(View.VISIBLE);
            daysWeatherView.setData(city);
        }
        // The label is refreshed on every bind, so a changed forecast day count shows up without
        // recreating the holder.
        moreText.setText(String.format(itemView.getContext().getString(R.string.days_10), WeatherUtils.getForecastDayCount()));
    }

    @Override
    public void onClick(View v) {
        // This override never calls super, so clicks here are not forwarded to the base
        // clickListener, whichever way the check goes.
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.more) {
            DaysWeatherDetailActivity.start((BaseActivity) itemView.getContext(), city, 0);
        }
    }

    public boolean hasDailyForecast() {
        // Both lists must be non-empty. For example, a city with 24 hourly entries but no daily
        // entries fails the check.
        return city != null && ListUtils.getSize(city.getM24HoursWeather()) > 0 && ListUtils.getSize(city.getM10DayWeather()) > 0;

    }
}
