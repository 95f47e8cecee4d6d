/*
 * Adds a relative-humidity text to the current-weather card, filled whenever the content is
 * refreshed.
 */
package app.weather.holder;

import android.view.View;
import android.widget.TextView;

import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.utils.WeatherUtils;

import weather.local.weather.forecast.channel.R;

public class HumidityHolder extends CurrentWeatherHolder {
    private final TextView relativeHumidityView;

    public HumidityHolder(View itemView) {
        super(itemView);
        relativeHumidityView = itemView.findViewById(R.id.current_relative_humidity);
    }

    @Override
    public void refreshContent() {
        // The parent refresh runs first, then the humidity text is set on top of it.
        super.refreshContent();
        if (city != null && city.getCurrentWeather() != null) {
            CurrentWeather currentWeather = city.getCurrentWeather();
            if (relativeHumidityView != null) {
                // The humidity value is inserted into the percent_format string resource.
                relativeHumidityView.setText(String.format(itemView.getContext().getResources().getString(R.string.percent_format), currentWeather.getRelativeHumidity()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The parent click handling runs only when isNotTabletDevice returns false.
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        super.onClick(v);
    }
}
