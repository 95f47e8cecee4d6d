/*
 * Supplies the second main-screen icon style: only getIconResource is overridden, mapping a
 * numeric code to an ic_weather_main_02 drawable, and everything else comes from the inherited
 * IconSet. Listed codes mostly return the drawable with the matching three-digit number, and
 * anything else falls back to the 001 drawable.
 */
package app.weather.icon;

import app.weather.icon.base.IconSet;

import weather.local.weather.forecast.channel.R;

/**
 * Usable wherever an IconSet is expected, such as IconManager.setIconSet, after which code-based
 * lookups through the manager return these drawables.
 */
public class MainStyleTwoIconSet extends IconSet {

    @Override
    public int getIconResource(int code) {
        // Only codes 2 to 8, 11 to 26 and 29 to 44 are listed. Codes 1, 9, 10, 27 and 28, and any
        // value outside 2 to 44, reach the default; for example, 9 returns ic_weather_main_02_001.
        switch (code) {
            case 2:
                return R.drawable.ic_weather_main_02_002;
            case 3:
                return R.drawable.ic_weather_main_02_003;
            case 4:
                return R.drawable.ic_weather_main_02_004;
            case 5:
                return R.drawable.ic_weather_main_02_005;
            case 6:
                return R.drawable.ic_weather_main_02_006;
            case 7:
                return R.drawable.ic_weather_main_02_007;
            case 8:
                return R.drawable.ic_weather_main_02_008;
            case 11:
                return R.drawable.ic_weather_main_02_011;
            case 12:
                return R.drawable.ic_weather_main_02_012;
            case 13:
                return R.drawable.ic_weather_main_02_013;
            case 14:
                return R.drawable.ic_weather_main_02_014;
            case 15:
                return R.drawable.ic_weather_main_02_015;
            case 16:
                return R.drawable.ic_weather_main_02_016;
            case 17:
                return R.drawable.ic_weather_main_02_017;
            case 18:
                return R.drawable.ic_weather_main_02_018;
            case 19:
                return R.drawable.ic_weather_main_02_019;
            case 20:
                return R.drawable.ic_weather_main_02_020;
            case 21:
                return R.drawable.ic_weather_main_02_021;
            case 22:
                return R.drawable.ic_weather_main_02_022;
            case 23:
                return R.drawable.ic_weather_main_02_023;
            case 24:
                return R.drawable.ic_weather_main_02_024;
            case 25:
                return R.drawable.ic_weather_main_02_025;
            case 26:
                return R.drawable.ic_weather_main_02_026;
            case 29:
                return R.drawable.ic_weather_main_02_029;
            case 30:
                return R.drawable.ic_weather_main_02_030;
            case 31:
                return R.drawable.ic_weather_main_02_031;
            case 32:
                return R.drawable.ic_weather_main_02_032;
            case 33:
                return R.drawable.ic_weather_main_02_033;
            case 34:
                return R.drawable.ic_weather_main_02_034;
            case 35:
                return R.drawable.ic_weather_main_02_035;
            case 36:
                return R.drawable.ic_weather_main_02_036;
            case 37:
                return R.drawable.ic_weather_main_02_037;
            case 38:
                return R.drawable.ic_weather_main_02_038;
            case 39:
                return R.drawable.ic_weather_main_02_039;
            case 40:
                return R.drawable.ic_weather_main_02_040;
            // The pair 41 and 42 is crossed here: 41 gives ic_weather_main_02_042 and 42 gives
            // ic_weather_main_02_041, matching the third main style and the widget styles.
            case 41:
                return R.drawable.ic_weather_main_02_042;
            case 42:
                return R.drawable.ic_weather_main_02_041;
            case 43:
                return R.drawable.ic_weather_main_02_043;
            case 44:
                return R.drawable.ic_weather_main_02_044;
            // Shared result for code 1 and every code without a case, so the switch returns a
            // drawable for any int and never falls off the end.
            default:
                return R.drawable.ic_weather_main_02_001;
        }
    }
}
