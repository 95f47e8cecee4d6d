/*
 * Fills the value column of WeatherBit's day and night detail tables from one forecast day. Each
 * fill method writes its texts at the same indices as the matching icon and title arrays, so a row
 * added to one array needs its twin in the other and a matching write here. The percent, wind and
 * UV texts come from DefaultDescriptions' helpers, so they read the same as those of the other
 * sources.
 */
package app.weather.client.core.description;

import android.content.Context;

import com.prisario.weather.entity.DayNightWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.WeatherUnits;

import weather.local.weather.forecast.channel.R;

/**
 * Detail rows for WeatherBit data, laid out as in DefaultDescriptions. Its hours carry a pressure
 * (the rows of PressureDescriptions); the day and night tables read the halves of the whole day
 * that is passed in. OpenWeather days come whole too: OpenDescriptions uses these tables as they are.
 */
public class BitDescriptions extends PressureDescriptions {

    /**
     * Six day rows, matched index for index by fillDayValues; there is no feel temperature or
     * sunrise row, and the fill methods take no City.
     */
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

    /**
     * The values array must hold at least six slots. The maximum temperature and the UV come from
     * the whole day, and the other rows come from its daytime half, which must be present.
     */
    public static void fillDayValues(Context context, OneDayWeather weather, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        DayNightWeather day = weather.getDaytimeWeather();
        values[0] = units.formatTemperature(weather.getMaxTemperature(), false);
        values[1] = DefaultDescriptions.percent(context, day.getPrecipitationProbability());
        values[2] = units.formatPrecipitation(day.getPrecipitation());
        values[3] = DefaultDescriptions.wind(day);
        values[4] = units.formatWindSpeed(day.getWindGust(), true);
        values[5] = DefaultDescriptions.uv(weather.getUVIndexCategory(), weather.getUVIndexValue());
    }

    /**
     * Needs five slots. The minimum temperature is the whole day's, and the other rows come from
     * the evening half, which serves as the night here.
     */
    public static void fillNightValues(Context context, OneDayWeather weather, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        DayNightWeather night = weather.getEveningWeather();
        values[0] = units.formatTemperature(weather.getMinTemperature(), false);
        values[1] = DefaultDescriptions.percent(context, night.getPrecipitationProbability());
        values[2] = units.formatPrecipitation(night.getPrecipitation());
        values[3] = DefaultDescriptions.wind(night);
        values[4] = units.formatWindSpeed(night.getWindGust(), true);
    }
}
