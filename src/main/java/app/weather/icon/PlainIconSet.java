/*
 * Supplies a plain icon style: getIconResource maps each numeric code to a descriptively named
 * ic_weatherNN drawable, and isNightSupported answers true. All other lookups come from the
 * inherited IconSet, and this set can be installed through IconManager.setIconSet like the
 * numbered styles.
 */
package app.weather.icon;

import app.weather.icon.base.IconSet;

import weather.local.weather.forecast.channel.R;

public class PlainIconSet extends IconSet {

    /**
     * Returns true without looking at any state or code, overriding whatever the inherited IconSet
     * answers.
     */
    @Override
    public boolean isNightSupported() {
        return true;
    }

    /**
     * Each case returns a drawable whose leading number matches the code. Adding a code therefore
     * means adding both the drawable and its case here; otherwise the new code quietly gets the
     * default drawable.
     */
    @Override
    public int getIconResource(int code) {
        // Codes 9, 10, 27 and 28 have no case, and neither do values outside 2 to 44. For example,
        // 10 or 100 returns ic_weather01_sunny, the same drawable as code 1.
        switch (code) {
            case 2:
                return R.drawable.ic_weather02_mostly_sunny;
            case 3:
                return R.drawable.ic_weather03_partly_sunny;
            case 4:
                return R.drawable.ic_weather04_intermittent_clouds;
            case 5:
                return R.drawable.ic_weather05_hazy_sunshine;
            case 6:
                return R.drawable.ic_weather06_mostly_cloudy;
            case 7:
                return R.drawable.ic_weather07_cloudy;
            case 8:
                return R.drawable.ic_weather08_overcast;
            case 11:
                return R.drawable.ic_weather11_fog;
            case 12:
                return R.drawable.ic_weather12_showers;
            case 13:
                return R.drawable.ic_weather13_mostly_cloudy_showers;
            case 14:
                return R.drawable.ic_weather14_partly_sunny_showers;
            case 15:
                return R.drawable.ic_weather15_storms;
            case 16:
                return R.drawable.ic_weather16_mostly_cloudy_storms;
            case 17:
                return R.drawable.ic_weather17_partly_sunny_storms;
            case 18:
                return R.drawable.ic_weather18_rain;
            case 19:
                return R.drawable.ic_weather19_flurries;
            case 20:
                return R.drawable.ic_weather20_mostly_cloudy_flurries;
            case 21:
                return R.drawable.ic_weather21_partly_sunny_flurries;
            case 22:
                return R.drawable.ic_weather22_snow;
            case 23:
                return R.drawable.ic_weather23_mostly_cloudy_snow;
            case 24:
                return R.drawable.ic_weather24_ice;
            case 25:
                return R.drawable.ic_weather25_sleet;
            case 26:
                return R.drawable.ic_weather26_freezing_rain;
            case 29:
                return R.drawable.ic_weather29_rain_and_snow;
            case 30:
                return R.drawable.ic_weather30_hot;
            case 31:
                return R.drawable.ic_weather31_cold;
            case 32:
                return R.drawable.ic_weather32_windy;
            case 33:
                return R.drawable.ic_weather33_clear;
            case 34:
                return R.drawable.ic_weather34_mostly_clear;
            case 35:
                return R.drawable.ic_weather35_partly_cloudy;
            case 36:
                return R.drawable.ic_weather36_intermittent_clouds;
            case 37:
                return R.drawable.ic_weather37_hazy_moonlight;
            case 38:
                return R.drawable.ic_weather38_mostly_cloudy;
            case 39:
                return R.drawable.ic_weather39_partly_cloudy_showers;
            case 40:
                return R.drawable.ic_weather40_mostly_cloudy_showers;
            // Here 41 and 42 map straight to the drawables carrying their own numbers, unlike the
            // numbered main and widget styles, where the pair is swapped.
            case 41:
                return R.drawable.ic_weather41_partly_cloudy_storms;
            case 42:
                return R.drawable.ic_weather42_mostly_cloudy_storms;
            case 43:
                return R.drawable.ic_weather43_mostly_cloudy_flurries;
            case 44:
                return R.drawable.ic_weather44_mostly_cloudy_snow;
            // Code 1 and every unmatched value share this drawable, so any int yields a resource
            // id.
            default:
                return R.drawable.ic_weather01_sunny;
        }
    }
}
