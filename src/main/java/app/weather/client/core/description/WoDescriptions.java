/*
 * Fills the value column of WorldWeatherOnline's day and night detail tables. It reuses
 * DefaultDescriptions' percent, wind and uv helpers, so the texts match those of the other
 * sources. Each fill method writes in the order of its arrays, index for index.
 */
package app.weather.client.core.description;

import android.content.Context;

import com.prisario.weather.entity.DayNightWeatherWo;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.WeatherUnits;

import weather.local.weather.forecast.channel.R;

/**
 * Detail rows for WorldWeatherOnline data, laid out as in DefaultDescriptions. Its hours carry a
 * pressure (the rows of PressureDescriptions); its night table covers only what the night half
 * itself holds.
 */
public class WoDescriptions extends PressureDescriptions {

    /**
     * Seven day rows: DefaultDescriptions' day table without the sunrise row.
     */
    public static final int[] dayIcons = {
            R.drawable.vector_max_temp, R.drawable.vector_feel_temp, R.drawable.ic_precipitation_probability, R.drawable.ic_precipitation,
            R.drawable.ic_wind_still, R.drawable.vector_hours_wind_gust, R.drawable.glance_uv_index
    };
    public static final int[] dayTitles = {
            R.string.max, R.string.feel_temperature_2, R.string.precipitation_probability, R.string.precipitation,
            R.string.wind, R.string.gust, R.string.uv_index
    };
    /**
     * Four night rows, none of them a temperature or a UV value. fillNightValues writes
     * values[0..3] in this order.
     */
    public static final int[] nightIcons = {
            R.drawable.ic_precipitation_probability, R.drawable.ic_precipitation, R.drawable.ic_wind_still, R.drawable.vector_hours_wind_gust
    };
    public static final int[] nightTitles = {
            R.string.precipitation_probability, R.string.precipitation, R.string.wind, R.string.gust
    };

    /**
     * Temperatures and UV come from the whole day, and precipitation and wind come from the passed
     * day half. The values array needs seven slots.
     */
    public static void fillDayValues(Context context, OneDayWeather weather, DayNightWeatherWo day, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        values[0] = units.formatTemperature(weather.getMaxTemperature(), false);
        values[1] = units.formatTemperature(weather.getMaxFeelTemperature(), false);
        values[2] = DefaultDescriptions.percent(context, day.getPrecipitationProbability());
        values[3] = units.formatPrecipitation(day.getPrecipitation());
        values[4] = DefaultDescriptions.wind(day);
        values[5] = units.formatWindSpeed(day.getWindGust(), true);
        values[6] = DefaultDescriptions.uv(weather.getUVIndexCategory(), weather.getUVIndexValue());
    }

    /**
     * Reads nothing but the night half, so no whole-day minimum temperature is shown.
     */
    public static void fillNightValues(Context context, DayNightWeatherWo night, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        values[0] = DefaultDescriptions.percent(context, night.getPrecipitationProbability());
        values[1] = units.formatPrecipitation(night.getPrecipitation());
        values[2] = DefaultDescriptions.wind(night);
        values[3] = units.formatWindSpeed(night.getWindGust(), true);
    }
}
