/*
 * Shows an hourly-forecast chart card. It wires chart taps to HoursWeatherActivity with the tapped
 * position and sets a fixed title and "more" label. A spinner stays up until updateContent finds
 * hourly data and fills the chart. The title background is skipped in mode two.
 */
package app.weather.holder;

import android.view.View;

import com.prisario.weather.activity.HoursWeatherActivity;
import com.prisario.weather.activity.HoursWeatherDetailActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.chart.HoursWeatherView;
import com.lb.library.ListUtils;

import weather.local.weather.forecast.channel.R;

public class HourlyWeatherHolder extends WeatherCardHolder {
    private final HoursWeatherView hoursWeatherView;

    public HourlyWeatherHolder(View itemView) {
        super(itemView);
        int mode = ModeChecks.currentMode();
        // The divider line appears in modes 2 and 4, unlike the daily card, which uses only mode
        // four.
        if (mode == 2 || mode == 4) {
            itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        hoursWeatherView = itemView.findViewById(R.id.hours_weather_view);
        hoursWeatherView.setWeatherViewClick(new HoursWeatherView.OnHourClickListener() {
            @Override
            public void onItemClick(int position) {
                // The city field is read at tap time, not when the listener is created.
                HoursWeatherActivity.start((BaseActivity) itemView.getContext(), city, position);
            }
        });
        commonTitle.setText(R.string.hourly_forecast);
        moreText.setText(R.string.hours_72);
        // The city is null during construction, so this branch always shows the spinner for a new
        // holder.
        if (hasHourlyForecast()) {
            progressBar.hide();
        } else {
            progressBar.show();
        }
    }

    @Override
    public void updateContent() {
        // The chart is made visible only once data exists; until then only the spinner shows.
        if (hasHourlyForecast()) {
            progressBar.hide();
            hoursWeatherView.setVisibility(View.VISIBLE);
            hoursWeatherView.setData(city);
        }
    }

    @Override
    public void onClick(View v) {
        // The base onClick is never called from this override, so the card's clickListener gets no
        // clicks from this holder.
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.more) {
            HoursWeatherDetailActivity.start((BaseActivity) itemView.getContext(), city, 0);
        }
    }

    @Override
    public void bindTitleTip() {
        // Mode two returns before the base call. The base method also returns in modes two and
        // four, so the title background is only set in other modes.
        if (ModeChecks.isModeTwo()) {
            return;
        }
        super.bindTitleTip();
    }

    public boolean hasHourlyForecast() {
        // Only the hourly list is needed here, whereas the daily card also needs the daily list.
        return city != null && ListUtils.getSize(city.getM24HoursWeather()) > 0;
    }
}
