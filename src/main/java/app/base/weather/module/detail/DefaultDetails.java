package app.base.weather.module.detail;

import android.content.Context;

import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.WeatherUnits;

import weather.local.weather.forecast.channel.R;

/**
 * Detail rows of the current weather for AccuWeather and any other source without its own table.
 * The current conditions carry no precipitation chance, so it is read from the current hour.
 * icons, titles and the filled values line up by index.
 */
public class DefaultDetails {

    public static final int[] icons = {R.drawable.ic_feels_like_temperature_anim, R.drawable.ic_humidity,
            R.drawable.ic_precipitation_probability, R.drawable.ic_wind_still, R.drawable.ic_precipitation_still,
            R.drawable.ic_visibility_still, R.drawable.ic_pressure, R.drawable.ic_precipitation, R.drawable.ic_visibility_anim};
    public static final int[] titles = {R.string.feel_temperature_2, R.string.humidity,
            R.string.precipitation_probability, R.string.wind, R.string.uv_index,
            R.string.visibility, R.string.pressure, R.string.cloud_cover, R.string.ceiling};

    public static void fill(Context context, CurrentWeather weather, OneHoursWeather currentHour, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        values[0] = units.formatTemperature(weather.getFeelTemperature(), false);
        values[1] = context.getString(R.string.percent_format, weather.getRelativeHumidity());
        values[2] = context.getString(R.string.percent_format, currentHour == null ? 0 : currentHour.getPrecipitationProbability());
        values[3] = units.formatWindSpeed(weather.getWindSpeed(), true);
        values[4] = String.valueOf(weather.getUVIndexValue());
        values[5] = units.formatVisibilityWithUnit(weather.getVisibility());
        values[6] = units.formatPressure(weather.getPressure());
        values[7] = context.getString(R.string.percent_format, weather.getCloudCover());
        values[8] = context.getString(R.string.m_format, (int) weather.getCeiling());
    }
}
