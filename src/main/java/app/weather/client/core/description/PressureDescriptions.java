package app.weather.client.core.description;

import android.content.Context;

import com.prisario.weather.entity.OneHoursWeatherWithPressure;
import com.prisario.weather.utils.WeatherUnits;

import weather.local.weather.forecast.channel.R;

/**
 * The hour rows of the sources whose hours carry a pressure (WeatherBit, OpenWeather,
 * WorldWeatherOnline): DefaultDescriptions' hour table with the pressure in place of the UV index.
 * BitDescriptions, OpenDescriptions and WoDescriptions inherit ICONS, TEXTS and fill from here.
 */
public class PressureDescriptions {

    public static final int[] ICONS = {
            R.drawable.vector_feel_temp, R.drawable.ic_humidity, R.drawable.ic_wind_still, R.drawable.vector_hours_wind_gust,
            R.drawable.ic_precipitation_probability, R.drawable.ic_precipitation, R.drawable.ic_pressure, R.drawable.ic_visibility_still
    };
    public static final int[] TEXTS = {
            R.string.feel_temperature_2, R.string.humidity, R.string.wind, R.string.gust,
            R.string.precipitation_probability, R.string.precipitation, R.string.pressure, R.string.visibility
    };

    public static void fill(Context context, OneHoursWeatherWithPressure weather, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        values[0] = units.formatTemperature(weather.getFeelTemperature(), false);
        values[1] = DefaultDescriptions.percent(context, weather.getRelativeHumidity());
        values[2] = DefaultDescriptions.wind(weather);
        values[3] = units.formatWindSpeed(weather.getWindGust(), true);
        values[4] = DefaultDescriptions.percent(context, weather.getPrecipitationProbability());
        values[5] = units.formatPrecipitation(weather.getPrecipitation());
        values[6] = units.formatPressure(weather.getPressure());
        values[7] = units.formatVisibilityWithUnit(weather.getVisibility());
    }
}
