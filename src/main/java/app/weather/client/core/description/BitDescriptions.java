package app.weather.client.core.description;

import android.content.Context;

import com.prisario.weather.entity.DayNightWeather;
import com.prisario.weather.entity.OneDayWeatherBit;
import com.prisario.weather.entity.OneHoursWeatherBit;
import com.prisario.weather.utils.WeatherUnits;

import weather.local.weather.forecast.channel.R;

/**
 * Detail rows for WeatherBit data, laid out as in DefaultDescriptions. Its hours carry a pressure;
 * the day and night tables read the halves of the whole day that is passed in.
 */
public class BitDescriptions {

    public static final int[] ICONS = {
            R.drawable.vector_feel_temp, R.drawable.ic_humidity, R.drawable.ic_wind_still, R.drawable.vector_hours_wind_gust,
            R.drawable.ic_precipitation_probability, R.drawable.ic_precipitation, R.drawable.ic_pressure, R.drawable.ic_visibility_still
    };
    public static final int[] TEXTS = {
            R.string.feel_temperature_2, R.string.humidity, R.string.wind, R.string.gust,
            R.string.precipitation_probability, R.string.precipitation, R.string.pressure, R.string.visibility
    };

    public static final int[] dayIcons = {
            R.drawable.vector_max_temp, R.drawable.ic_precipitation_probability, R.drawable.ic_precipitation,
            R.drawable.ic_wind_still, R.drawable.vector_hours_wind_gust, R.drawable.glance_uv_index
    };
    public static final int[] dayTitles = {
            R.string.max, R.string.precipitation_probability, R.string.precipitation,
            R.string.wind, R.string.gust, R.string.uv_index
    };
    public static final int[] nightIcons = {
            R.drawable.vector_min_temp, R.drawable.ic_precipitation_probability, R.drawable.ic_precipitation,
            R.drawable.ic_wind_still, R.drawable.vector_hours_wind_gust
    };
    public static final int[] nightTitles = {
            R.string.min, R.string.precipitation_probability, R.string.precipitation,
            R.string.wind, R.string.gust
    };

    public static void fill(Context context, OneHoursWeatherBit weather, String[] values) {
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

    public static void fillDayValues(Context context, OneDayWeatherBit weather, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        DayNightWeather day = weather.getDaytimeWeather();
        values[0] = units.formatTemperature(weather.getMaxTemperature(), false);
        values[1] = DefaultDescriptions.percent(context, day.getPrecipitationProbability());
        values[2] = units.formatPrecipitation(day.getPrecipitation());
        values[3] = DefaultDescriptions.wind(day);
        values[4] = units.formatWindSpeed(day.getWindGust(), true);
        values[5] = DefaultDescriptions.uv(weather.getUVIndexCategory(), weather.getUVIndexValue());
    }

    public static void fillNightValues(Context context, OneDayWeatherBit weather, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        DayNightWeather night = weather.getEveningWeather();
        values[0] = units.formatTemperature(weather.getMinTemperature(), false);
        values[1] = DefaultDescriptions.percent(context, night.getPrecipitationProbability());
        values[2] = units.formatPrecipitation(night.getPrecipitation());
        values[3] = DefaultDescriptions.wind(night);
        values[4] = units.formatWindSpeed(night.getWindGust(), true);
    }
}
