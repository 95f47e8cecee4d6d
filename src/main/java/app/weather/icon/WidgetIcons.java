/*
 * Static helpers that pick drawable resources for widgets, keeping no state of their own.
 * getAqiIcon turns an air-quality number into one of six band icons. getWidgetBackground chooses
 * between a transparent shape and the icon that the shared IconManager gives for a city's current
 * weather. Four style methods each map a numeric weather code to a widget drawable in one fixed
 * style. Only getWidgetBackground reads outside state, namely WeatherPreferences and the
 * IconManager singleton; the other results depend on the argument alone.
 */
package app.weather.icon;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;

import weather.local.weather.forecast.channel.R;

public class WidgetIcons {

    /**
     * Bands use inclusive upper bounds checked in rising order, so the first bound not exceeded
     * wins: 50 gives vector_aqi_1, 51 and 100 give vector_aqi_2, 150 gives 3, 200 gives 4, 300
     * gives 5, and 301 or more gives vector_aqi_6.
     */
    public static int getAqiIcon(int aqi) {
        // No lower bound is checked, so zero and negative values also return vector_aqi_1.
        if (aqi <= 50) return R.drawable.vector_aqi_1;
        else if (aqi <= 100) return R.drawable.vector_aqi_2;
        else if (aqi <= 150) return R.drawable.vector_aqi_3;
        else if (aqi <= 200) return R.drawable.vector_aqi_4;
        else if (aqi <= 300) return R.drawable.vector_aqi_5;
        else return R.drawable.vector_aqi_6;
    }

    /**
     * widgetKey selects which widget's background preference is read; city may be null.
     */
    public static int getWidgetBackground(String widgetKey, City city) {
        // When the preference reports true for this key, the method returns the transparent shape
        // and skips the weather lookup entirely, so city is not read at all.
        if(WeatherPreferences.getInstance().isWidgetBackgroundEnabled(widgetKey)) return R.drawable.shape_widget_bg_transparent;
        // Otherwise the result comes from the current IconSet through IconManager, so a call to
        // setIconSet changes what later widget backgrounds show. A null city is passed on as a
        // null CurrentWeather instead of failing here, leaving its handling to the IconSet's
        // getCurrentIcon.
        return IconManager.getInstance().getCurrentIcon(city == null ? null : city.getCurrentWeather());
    }

    /**
     * Widget style one: listed codes return the ic_weather_widget_01 drawable with the same
     * three-digit number, for example 7 gives ic_weather_widget_01_007. This lookup does not go
     * through IconManager, so setIconSet has no effect on it.
     */
    public static int getWidgetIconStyleOne(int code) {
        // Codes 9, 10, 27 and 28, and anything below 2 or above 44, fall through to the default.
        switch (code) {
            case 2:
                return R.drawable.ic_weather_widget_01_002;
            case 3:
                return R.drawable.ic_weather_widget_01_003;
            case 4:
                return R.drawable.ic_weather_widget_01_004;
            case 5:
                return R.drawable.ic_weather_widget_01_005;
            case 6:
                return R.drawable.ic_weather_widget_01_006;
            case 7:
                return R.drawable.ic_weather_widget_01_007;
            case 8:
                return R.drawable.ic_weather_widget_01_008;
            case 11:
                return R.drawable.ic_weather_widget_01_011;
            case 12:
                return R.drawable.ic_weather_widget_01_012;
            case 13:
                return R.drawable.ic_weather_widget_01_013;
            case 14:
                return R.drawable.ic_weather_widget_01_014;
            case 15:
                return R.drawable.ic_weather_widget_01_015;
            case 16:
                return R.drawable.ic_weather_widget_01_016;
            case 17:
                return R.drawable.ic_weather_widget_01_017;
            case 18:
                return R.drawable.ic_weather_widget_01_018;
            case 19:
                return R.drawable.ic_weather_widget_01_019;
            case 20:
                return R.drawable.ic_weather_widget_01_020;
            case 21:
                return R.drawable.ic_weather_widget_01_021;
            case 22:
                return R.drawable.ic_weather_widget_01_022;
            case 23:
                return R.drawable.ic_weather_widget_01_023;
            case 24:
                return R.drawable.ic_weather_widget_01_024;
            case 25:
                return R.drawable.ic_weather_widget_01_025;
            case 26:
                return R.drawable.ic_weather_widget_01_026;
            case 29:
                return R.drawable.ic_weather_widget_01_029;
            case 30:
                return R.drawable.ic_weather_widget_01_030;
            case 31:
                return R.drawable.ic_weather_widget_01_031;
            case 32:
                return R.drawable.ic_weather_widget_01_032;
            case 33:
                return R.drawable.ic_weather_widget_01_033;
            case 34:
                return R.drawable.ic_weather_widget_01_034;
            case 35:
                return R.drawable.ic_weather_widget_01_035;
            case 36:
                return R.drawable.ic_weather_widget_01_036;
            case 37:
                return R.drawable.ic_weather_widget_01_037;
            case 38:
                return R.drawable.ic_weather_widget_01_038;
            case 39:
                return R.drawable.ic_weather_widget_01_039;
            case 40:
                return R.drawable.ic_weather_widget_01_040;
            // 41 and 42 trade numbers: 41 gives widget_01_042 and 42 gives widget_01_041.
            case 41:
                return R.drawable.ic_weather_widget_01_042;
            case 42:
                return R.drawable.ic_weather_widget_01_041;
            case 43:
                return R.drawable.ic_weather_widget_01_043;
            case 44:
                return R.drawable.ic_weather_widget_01_044;
            // Code 1 and every unmatched value return widget_01_001, so the method yields a
            // drawable for any int.
            default:
                return R.drawable.ic_weather_widget_01_001;
        }
    }

    /**
     * Widget style two follows the same case list as style one but returns ic_weather_widget_02
     * drawables; for example, 22 gives ic_weather_widget_02_022. The four style methods share one
     * case list, so a new code needs a case in each of them, or that style silently shows its 001
     * drawable.
     */
    public static int getWidgetIconStyleTwo(int code) {
        // Unlisted codes such as 27 or 45 reach the default below.
        switch (code) {
            case 2:
                return R.drawable.ic_weather_widget_02_002;
            case 3:
                return R.drawable.ic_weather_widget_02_003;
            case 4:
                return R.drawable.ic_weather_widget_02_004;
            case 5:
                return R.drawable.ic_weather_widget_02_005;
            case 6:
                return R.drawable.ic_weather_widget_02_006;
            case 7:
                return R.drawable.ic_weather_widget_02_007;
            case 8:
                return R.drawable.ic_weather_widget_02_008;
            case 11:
                return R.drawable.ic_weather_widget_02_011;
            case 12:
                return R.drawable.ic_weather_widget_02_012;
            case 13:
                return R.drawable.ic_weather_widget_02_013;
            case 14:
                return R.drawable.ic_weather_widget_02_014;
            case 15:
                return R.drawable.ic_weather_widget_02_015;
            case 16:
                return R.drawable.ic_weather_widget_02_016;
            case 17:
                return R.drawable.ic_weather_widget_02_017;
            case 18:
                return R.drawable.ic_weather_widget_02_018;
            case 19:
                return R.drawable.ic_weather_widget_02_019;
            case 20:
                return R.drawable.ic_weather_widget_02_020;
            case 21:
                return R.drawable.ic_weather_widget_02_021;
            case 22:
                return R.drawable.ic_weather_widget_02_022;
            case 23:
                return R.drawable.ic_weather_widget_02_023;
            case 24:
                return R.drawable.ic_weather_widget_02_024;
            case 25:
                return R.drawable.ic_weather_widget_02_025;
            case 26:
                return R.drawable.ic_weather_widget_02_026;
            case 29:
                return R.drawable.ic_weather_widget_02_029;
            case 30:
                return R.drawable.ic_weather_widget_02_030;
            case 31:
                return R.drawable.ic_weather_widget_02_031;
            case 32:
                return R.drawable.ic_weather_widget_02_032;
            case 33:
                return R.drawable.ic_weather_widget_02_033;
            case 34:
                return R.drawable.ic_weather_widget_02_034;
            case 35:
                return R.drawable.ic_weather_widget_02_035;
            case 36:
                return R.drawable.ic_weather_widget_02_036;
            case 37:
                return R.drawable.ic_weather_widget_02_037;
            case 38:
                return R.drawable.ic_weather_widget_02_038;
            case 39:
                return R.drawable.ic_weather_widget_02_039;
            case 40:
                return R.drawable.ic_weather_widget_02_040;
            // Crossed pair again: 41 returns widget_02_042 and 42 returns widget_02_041.
            case 41:
                return R.drawable.ic_weather_widget_02_042;
            case 42:
                return R.drawable.ic_weather_widget_02_041;
            case 43:
                return R.drawable.ic_weather_widget_02_043;
            case 44:
                return R.drawable.ic_weather_widget_02_044;
            // Fallback for code 1 and any code without a case.
            default:
                return R.drawable.ic_weather_widget_02_001;
        }
    }

    /**
     * Metal widget style: the same switch shape, returning ic_weather_widget_metal drawables
     * numbered like the code, for example 33 gives ic_weather_widget_metal_033. It is static and
     * independent of the IconSet held by IconManager.
     */
    public static int getWidgetIconStyleMetal(int code) {
        // Gaps at 9, 10, 27 and 28, and values outside 2 to 44, end in the default case.
        switch (code) {
            case 2:
                return R.drawable.ic_weather_widget_metal_002;
            case 3:
                return R.drawable.ic_weather_widget_metal_003;
            case 4:
                return R.drawable.ic_weather_widget_metal_004;
            case 5:
                return R.drawable.ic_weather_widget_metal_005;
            case 6:
                return R.drawable.ic_weather_widget_metal_006;
            case 7:
                return R.drawable.ic_weather_widget_metal_007;
            case 8:
                return R.drawable.ic_weather_widget_metal_008;
            case 11:
                return R.drawable.ic_weather_widget_metal_011;
            case 12:
                return R.drawable.ic_weather_widget_metal_012;
            case 13:
                return R.drawable.ic_weather_widget_metal_013;
            case 14:
                return R.drawable.ic_weather_widget_metal_014;
            case 15:
                return R.drawable.ic_weather_widget_metal_015;
            case 16:
                return R.drawable.ic_weather_widget_metal_016;
            case 17:
                return R.drawable.ic_weather_widget_metal_017;
            case 18:
                return R.drawable.ic_weather_widget_metal_018;
            case 19:
                return R.drawable.ic_weather_widget_metal_019;
            case 20:
                return R.drawable.ic_weather_widget_metal_020;
            case 21:
                return R.drawable.ic_weather_widget_metal_021;
            case 22:
                return R.drawable.ic_weather_widget_metal_022;
            case 23:
                return R.drawable.ic_weather_widget_metal_023;
            case 24:
                return R.drawable.ic_weather_widget_metal_024;
            case 25:
                return R.drawable.ic_weather_widget_metal_025;
            case 26:
                return R.drawable.ic_weather_widget_metal_026;
            case 29:
                return R.drawable.ic_weather_widget_metal_029;
            case 30:
                return R.drawable.ic_weather_widget_metal_030;
            case 31:
                return R.drawable.ic_weather_widget_metal_031;
            case 32:
                return R.drawable.ic_weather_widget_metal_032;
            case 33:
                return R.drawable.ic_weather_widget_metal_033;
            case 34:
                return R.drawable.ic_weather_widget_metal_034;
            case 35:
                return R.drawable.ic_weather_widget_metal_035;
            case 36:
                return R.drawable.ic_weather_widget_metal_036;
            case 37:
                return R.drawable.ic_weather_widget_metal_037;
            case 38:
                return R.drawable.ic_weather_widget_metal_038;
            case 39:
                return R.drawable.ic_weather_widget_metal_039;
            case 40:
                return R.drawable.ic_weather_widget_metal_040;
            // 41 maps to metal_042 and 42 to metal_041, as in the other widget styles.
            case 41:
                return R.drawable.ic_weather_widget_metal_042;
            case 42:
                return R.drawable.ic_weather_widget_metal_041;
            case 43:
                return R.drawable.ic_weather_widget_metal_043;
            case 44:
                return R.drawable.ic_weather_widget_metal_044;
            // Code 1 and all unmatched codes return metal_001.
            default:
                return R.drawable.ic_weather_widget_metal_001;
        }
    }

    /**
     * Realistic widget style: listed codes return the ic_weather_widget_realistic drawable with
     * the matching three-digit number, for example 18 gives ic_weather_widget_realistic_018. Like
     * the other three style methods, it reads no preference and no IconSet.
     */
    public static int getWidgetIconStyleRealistic(int code) {
        // As in the other styles, 9, 10, 27, 28 and any value outside 2 to 44 have no case and
        // take the default.
        switch (code) {
            case 2:
                return R.drawable.ic_weather_widget_realistic_002;
            case 3:
                return R.drawable.ic_weather_widget_realistic_003;
            case 4:
                return R.drawable.ic_weather_widget_realistic_004;
            case 5:
                return R.drawable.ic_weather_widget_realistic_005;
            case 6:
                return R.drawable.ic_weather_widget_realistic_006;
            case 7:
                return R.drawable.ic_weather_widget_realistic_007;
            case 8:
                return R.drawable.ic_weather_widget_realistic_008;
            case 11:
                return R.drawable.ic_weather_widget_realistic_011;
            case 12:
                return R.drawable.ic_weather_widget_realistic_012;
            case 13:
                return R.drawable.ic_weather_widget_realistic_013;
            case 14:
                return R.drawable.ic_weather_widget_realistic_014;
            case 15:
                return R.drawable.ic_weather_widget_realistic_015;
            case 16:
                return R.drawable.ic_weather_widget_realistic_016;
            case 17:
                return R.drawable.ic_weather_widget_realistic_017;
            case 18:
                return R.drawable.ic_weather_widget_realistic_018;
            case 19:
                return R.drawable.ic_weather_widget_realistic_019;
            case 20:
                return R.drawable.ic_weather_widget_realistic_020;
            case 21:
                return R.drawable.ic_weather_widget_realistic_021;
            case 22:
                return R.drawable.ic_weather_widget_realistic_022;
            case 23:
                return R.drawable.ic_weather_widget_realistic_023;
            case 24:
                return R.drawable.ic_weather_widget_realistic_024;
            case 25:
                return R.drawable.ic_weather_widget_realistic_025;
            case 26:
                return R.drawable.ic_weather_widget_realistic_026;
            case 29:
                return R.drawable.ic_weather_widget_realistic_029;
            case 30:
                return R.drawable.ic_weather_widget_realistic_030;
            case 31:
                return R.drawable.ic_weather_widget_realistic_031;
            case 32:
                return R.drawable.ic_weather_widget_realistic_032;
            case 33:
                return R.drawable.ic_weather_widget_realistic_033;
            case 34:
                return R.drawable.ic_weather_widget_realistic_034;
            case 35:
                return R.drawable.ic_weather_widget_realistic_035;
            case 36:
                return R.drawable.ic_weather_widget_realistic_036;
            case 37:
                return R.drawable.ic_weather_widget_realistic_037;
            case 38:
                return R.drawable.ic_weather_widget_realistic_038;
            case 39:
                return R.drawable.ic_weather_widget_realistic_039;
            case 40:
                return R.drawable.ic_weather_widget_realistic_040;
            // Swapped pair: 41 returns realistic_042 and 42 returns realistic_041, keeping this
            // style aligned with the other widget styles.
            case 41:
                return R.drawable.ic_weather_widget_realistic_042;
            case 42:
                return R.drawable.ic_weather_widget_realistic_041;
            case 43:
                return R.drawable.ic_weather_widget_realistic_043;
            case 44:
                return R.drawable.ic_weather_widget_realistic_044;
            // Code 1 and every unmatched value share realistic_001, so any int produces a
            // drawable.
            default:
                return R.drawable.ic_weather_widget_realistic_001;
        }
    }
}
