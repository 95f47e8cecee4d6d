/*
 * A card holder that keeps the base card behaviour unchanged.
 */
package app.weather.holder;

import android.view.View;

public class BasicWeatherHolder extends WeatherCardHolder {
    public BasicWeatherHolder(View itemView) {
        super(itemView);
    }
}
