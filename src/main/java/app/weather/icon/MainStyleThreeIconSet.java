/*
 * Supplies the third main-screen icon style by overriding getIconResource, which turns a numeric
 * code into one of the ic_weather_main_03 drawables; every other lookup is inherited from IconSet.
 * Most listed codes map to the drawable with the same three-digit number, and any unmatched code
 * lands on the 001 drawable.
 */
package app.weather.icon;

import app.weather.icon.base.IconSet;

import weather.local.weather.forecast.channel.R;

/**
 * Because it extends IconSet, an instance can be passed to IconManager.setIconSet, and from then
 * on the manager's getIconForCode answers with this style.
 */
public class MainStyleThreeIconSet extends IconSet {

    @Override
    public int getIconResource(int code) {
        // Codes 9, 10, 27 and 28 have no case, and neither do values under 2 or over 44. For
        // example, 27 or -1 reaches the default and returns ic_weather_main_03_001, the same
        // drawable that code 1 gets.
        switch (code) {
            case 2:
                return R.drawable.ic_weather_main_03_002;
            case 3:
                return R.drawable.ic_weather_main_03_003;
            case 4:
                return R.drawable.ic_weather_main_03_004;
            case 5:
                return R.drawable.ic_weather_main_03_005;
            case 6:
                return R.drawable.ic_weather_main_03_006;
            case 7:
                return R.drawable.ic_weather_main_03_007;
            case 8:
                return R.drawable.ic_weather_main_03_008;
            case 11:
                return R.drawable.ic_weather_main_03_011;
            case 12:
                return R.drawable.ic_weather_main_03_012;
            case 13:
                return R.drawable.ic_weather_main_03_013;
            case 14:
                return R.drawable.ic_weather_main_03_014;
            case 15:
                return R.drawable.ic_weather_main_03_015;
            case 16:
                return R.drawable.ic_weather_main_03_016;
            case 17:
                return R.drawable.ic_weather_main_03_017;
            case 18:
                return R.drawable.ic_weather_main_03_018;
            case 19:
                return R.drawable.ic_weather_main_03_019;
            case 20:
                return R.drawable.ic_weather_main_03_020;
            case 21:
                return R.drawable.ic_weather_main_03_021;
            case 22:
                return R.drawable.ic_weather_main_03_022;
            case 23:
                return R.drawable.ic_weather_main_03_023;
            case 24:
                return R.drawable.ic_weather_main_03_024;
            case 25:
                return R.drawable.ic_weather_main_03_025;
            case 26:
                return R.drawable.ic_weather_main_03_026;
            case 29:
                return R.drawable.ic_weather_main_03_029;
            case 30:
                return R.drawable.ic_weather_main_03_030;
            case 31:
                return R.drawable.ic_weather_main_03_031;
            case 32:
                return R.drawable.ic_weather_main_03_032;
            case 33:
                return R.drawable.ic_weather_main_03_033;
            case 34:
                return R.drawable.ic_weather_main_03_034;
            case 35:
                return R.drawable.ic_weather_main_03_035;
            case 36:
                return R.drawable.ic_weather_main_03_036;
            case 37:
                return R.drawable.ic_weather_main_03_037;
            case 38:
                return R.drawable.ic_weather_main_03_038;
            case 39:
                return R.drawable.ic_weather_main_03_039;
            case 40:
                return R.drawable.ic_weather_main_03_040;
            // Codes 41 and 42 map crosswise: 41 returns the 042 drawable and 42 returns 041. The
            // main style two set and the four widget styles pair them the same way, so keep them
            // matched when editing.
            case 41:
                return R.drawable.ic_weather_main_03_042;
            case 42:
                return R.drawable.ic_weather_main_03_041;
            case 43:
                return R.drawable.ic_weather_main_03_043;
            case 44:
                return R.drawable.ic_weather_main_03_044;
            // Catch-all for code 1 and for every unlisted value, so every int input yields one of
            // this style's drawables and no lookup is left without a resource id.
            default:
                return R.drawable.ic_weather_main_03_001;
        }
    }
}
