/*
 * Card whose click opens the weather source screen for the bound city and then runs the base click
 * handling. The city name is not bound.
 */
package app.weather.holder;

import android.view.View;

import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.activity.WeatherSourceActivity;
import com.prisario.weather.utils.WeatherUtils;

public class WeatherSourceHolder extends WeatherCardHolder {
    public WeatherSourceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        // The context is cast to MainActivity, so this holder only works inside that activity.
        WeatherSourceActivity.start((MainActivity) itemView.getContext(), city);
        super.onClick(view);
    }

    @Override
    public void bindCityName() {

    }
}
