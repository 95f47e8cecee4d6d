/*
 * Fills eight display strings for the current-weather detail screen from a CurrentWeather,
 * formatted through the shared WeatherUnits instance. Each index of icons and titles describes the
 * value fill writes at that index, so adding or moving a row means changing all three together.
 * values needs room for at least eight entries, or fill throws.
 */
package app.base.weather.module.detail;

import android.content.Context;

import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.utils.WeatherUnits;

import weather.local.weather.forecast.channel.R;

/**
 * Detail rows of the current weather from WeatherBit, and from WorldWeatherOnline (WoDetails).
 * icons, titles and the filled values line up by index.
 */
public class BitDetails {

    public static final int[] icons = {R.drawable.ic_feels_like_temperature_anim, R.drawable.ic_humidity,
            R.drawable.ic_precipitation, R.drawable.ic_wind_still, R.drawable.ic_precipitation_still,
            R.drawable.ic_visibility_still, R.drawable.ic_pressure, R.drawable.ic_precipitation_probability};
    public static final int[] titles = {R.string.feel_temperature_2, R.string.humidity,
            R.string.precipitation, R.string.wind, R.string.uv_index,
            R.string.visibility, R.string.pressure, R.string.cloud_cover};

    public static void fill(Context context, CurrentWeather weather, String[] values) {
        WeatherUnits units = WeatherUnits.getInstance();
        values[0] = units.formatTemperature(weather.getFeelTemperature(), false);
        // Humidity and cloud cover both go through the percent_format string resource.
        values[1] = context.getString(R.string.percent_format, weather.getRelativeHumidity());
        values[2] = units.formatPrecipitation(weather.getPrecipitation());
        values[3] = units.formatWindSpeed(weather.getWindSpeed(), true);
        // The UV index is shown as the bare number, with no unit or category.
        values[4] = String.valueOf(weather.getUVIndexValue());
        values[5] = units.formatVisibilityWithUnit(weather.getVisibility());
        values[6] = units.formatPressure(weather.getPressure());
        values[7] = context.getString(R.string.percent_format, weather.getCloudCover());
    }
}
