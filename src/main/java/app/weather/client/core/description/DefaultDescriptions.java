/*
 * Turns weather entities into display strings for the hour detail panel and for the day and night
 * halves of a forecast day, using the shared WeatherUnits instance for temperatures, speeds,
 * precipitation and visibility in the current units. The three helpers percent, wind and uv are
 * package-visible and are reused by PressureDescriptions, BitDescriptions and WoDescriptions, so
 * changing their output changes the rows of every source.
 */
package app.weather.client.core.description;

import android.content.Context;

import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.DayNightWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;

import weather.local.weather.forecast.channel.R;

/**
 * Detail rows for weather without a source-specific type (AccuWeather). Each table is three
 * parallel arrays: icon, title and, filled by the matching fill method, the value text at the same
 * index. ICONS/TEXTS/fill describe one hour (HourWeatherPanel); the day and night tables describe
 * one half of a forecast day (DayWeatherFragment).
 */
public class DefaultDescriptions {

    /**
     * Eight hour rows. fill writes values[0..7] in this order, so the caller's array must be at
     * least as long as this one.
     */
    public static final int[] ICONS = {
            R.drawable.vector_feel_temp, R.drawable.ic_humidity, R.drawable.ic_wind_still, R.drawable.vector_hours_wind_gust,
            R.drawable.ic_precipitation_probability, R.drawable.ic_precipitation, R.drawable.glance_uv_index, R.drawable.ic_visibility_still
    };
    public static final int[] TEXTS = {
            R.string.feel_temperature_2, R.string.humidity, R.string.wind, R.string.gust,
            R.string.precipitation_probability, R.string.precipitation, R.string.uv_index, R.string.visibility
    };

    /**
     * Eight day rows against seven night rows: the day ends with sunrise and the night with
     * sunset, and the night has no UV row.
     */
    public static final int[] dayIcons = {
            R.drawable.vector_max_temp, R.drawable.vector_feel_temp, R.drawable.ic_precipitation_probability, R.drawable.ic_precipitation,
            R.drawable.ic_wind_still, R.drawable.vector_hours_wind_gust, R.drawable.glance_uv_index, R.drawable.vector_sunrise
    };
    public static final int[] dayTitles = {
            R.string.max, R.string.feel_temperature_2, R.string.precipitation_probability, R.string.precipitation,
            R.string.wind, R.string.gust, R.string.uv_index, R.string.sunrise
    };
    public static final int[] nightIcons = {
            R.drawable.vector_min_temp, R.drawable.vector_feel_temp, R.drawable.ic_precipitation_probability, R.drawable.ic_precipitation,
            R.drawable.ic_wind_still, R.drawable.vector_hours_wind_gust, R.drawable.vector_sunset
    };
    public static final int[] nightTitles = {
            R.string.min, R.string.feel_temperature_2, R.string.precipitation_probability, R.string.precipitation,
            R.string.wind, R.string.gust, R.string.sunset
    };

    /**
     * Every value comes from the one hour. The UV row gets its category and level through uv, and
     * the visibility text carries its unit.
     */
    public static void fill(Context context, OneHoursWeather weather, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        values[0] = units.formatTemperature(weather.getFeelTemperature(), false);
        values[1] = percent(context, weather.getRelativeHumidity());
        values[2] = wind(weather);
        values[3] = units.formatWindSpeed(weather.getWindGust(), true);
        values[4] = percent(context, weather.getPrecipitationProbability());
        values[5] = units.formatPrecipitation(weather.getPrecipitation());
        values[6] = uv(weather.getUVIndexCategory(), weather.getUVIndexValue());
        values[7] = units.formatVisibilityWithUnit(weather.getVisibility());
    }

    /**
     * The day half is passed apart from the whole day. The maximum temperature, maximum feel
     * temperature, UV and sunrise are whole-day values, while precipitation and wind come from the
     * half. The sunrise is formatted for the given city.
     */
    public static void fillDayValues(Context context, City city, OneDayWeather weather, DayNightWeather day, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        values[0] = units.formatTemperature(weather.getMaxTemperature(), false);
        values[1] = units.formatTemperature(weather.getMaxFeelTemperature(), false);
        values[2] = percent(context, day.getPrecipitationProbability());
        values[3] = units.formatPrecipitation(day.getPrecipitation());
        values[4] = wind(day);
        values[5] = units.formatWindSpeed(day.getWindGust(), true);
        values[6] = uv(weather.getUVIndexCategory(), weather.getUVIndexValue());
        values[7] = DateUtils.formatTimeShort(weather.getSunRise(), city, true);
    }

    /**
     * Mirrors fillDayValues with the minimum temperatures and the sunset. It writes seven values,
     * one fewer than the day, because there is no UV row.
     */
    public static void fillNightValues(Context context, City city, OneDayWeather weather, DayNightWeather night, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        values[0] = units.formatTemperature(weather.getMinTemperature(), false);
        values[1] = units.formatTemperature(weather.getMinFeelTemperature(), false);
        values[2] = percent(context, night.getPrecipitationProbability());
        values[3] = units.formatPrecipitation(night.getPrecipitation());
        values[4] = wind(night);
        values[5] = units.formatWindSpeed(night.getWindGust(), true);
        values[6] = DateUtils.formatTimeShort(weather.getSunSet(), city, true);
    }

    /**
     * "42%" through the percent_format string.
     */
    static String percent(Context context, int value) {
        // The value is passed as a String, so percent_format must use a string placeholder for it.
        return context.getString(R.string.percent_format, String.valueOf(value));
    }

    /**
     * Direction name and speed in the current unit, for example "NW 12km/h"; the name is left out
     * when the source gives none.
     */
    static String wind(BaseWeather weather) {
        String speed = WeatherUnits.getInstance().formatWindSpeed(weather.getWindSpeed(), true);
        String name = weather.getWindDirectionName();
        // A null name and an empty name are handled alike: with speed "12km/h" either gives just
        // "12km/h", with no leading space.
        return name == null || name.isEmpty() ? speed : name + " " + speed;
    }

    /**
     * Category and level, for example "Moderate Lv 4"; the level alone without a category.
     */
    static String uv(String category, int value) {
        // With a null or empty category and value 3 this returns "Lv 3". The level is printed in
        // every case, even when it is 0.
        return category == null || category.isEmpty() ? "Lv " + value : category + " Lv " + value;
    }
}
