/*
 * Turns numeric codes into localized display text. A pollutant type code from 0 to 5 plus a
 * concentration value picks one of six shared level titles using thresholds set for that
 * pollutant. The same code also picks the pollutant's name, and a UV index picks one of five UV
 * level texts. Every string comes from the given Context's resources, and an unrecognised
 * pollutant code yields an empty string.
 */
package com.prisario.weather.utils;

import android.content.Context;

import weather.local.weather.forecast.channel.R;

public class AqiTextUtil {

    /**
     * AQI/AirQualityLevel
     * Pm25/Pm10/So2/No2/O3/Co
     */
    public static String getAqiLevelTitle(Context context, int pollutantType, int pollutantValue) {
        // Stays empty when pollutantType is outside 0–5, because the switch has no default branch.
        String aqiTitle = "";
        // Each case checks inclusive upper bounds in ascending order, and the first match wins, so
        // a value above the last bound falls through to title6. Only upper bounds are tested, so
        // zero and negative values always get title1. The codes line up with getPollutantTitle: 0
        // is pm_25_title, 1 pm_10_title, 2 so2_title, 3 no2_title, 4 o3_title and 5 co_title.
        switch (pollutantType) {
            // Bounds are 50/100/150/200/250. For example, 120 fails the 100 check and passes the
            // 150 check, giving title3.
            case 0:
                if (pollutantValue <= 50) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title1);
                } else if (pollutantValue <= 100) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title2);
                } else if (pollutantValue <= 150) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title3);
                } else if (pollutantValue <= 200) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title4);
                } else if (pollutantValue <= 250) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title5);
                } else {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title6);
                }
                break;
            // Bounds are 50/150/250/350/450. For example, 300 passes only from the 350 check
            // onward, giving title4.
            case 1:
                if (pollutantValue <= 50) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title1);
                } else if (pollutantValue <= 150) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title2);
                } else if (pollutantValue <= 250) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title3);
                } else if (pollutantValue <= 350) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title4);
                } else if (pollutantValue <= 450) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title5);
                } else {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title6);
                }
                break;
            // Bounds are 150/500/650/800/1600, so the first band is much wider than the others.
            // For example, 151 already gives title2 and 700 gives title4.
            case 2:
                if (pollutantValue <= 150) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title1);
                } else if (pollutantValue <= 500) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title2);
                } else if (pollutantValue <= 650) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title3);
                } else if (pollutantValue <= 800) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title4);
                } else if (pollutantValue <= 1600) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title5);
                } else {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title6);
                }
                break;

            // Bounds are 100/200/700/1200/2340. For example, 1500 exceeds 1200 but not 2340,
            // giving title5.
            case 3:
                if (pollutantValue <= 100) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title1);
                } else if (pollutantValue <= 200) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title2);
                } else if (pollutantValue <= 700) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title3);
                } else if (pollutantValue <= 1200) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title4);
                } else if (pollutantValue <= 2340) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title5);
                } else {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title6);
                }
                break;
            // Bounds are 160/200/300/400/800, so title1 covers everything up to 160. For example,
            // 250 gives title3.
            case 4:
                if (pollutantValue <= 160) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title1);
                } else if (pollutantValue <= 200) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title2);
                } else if (pollutantValue <= 300) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title3);
                } else if (pollutantValue <= 400) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title4);
                } else if (pollutantValue <= 800) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title5);
                } else {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title6);
                }
                break;
            // This case uses far smaller bounds of 5/10/35/60/90. For example, 7 gives title2 and
            // 91 gives title6.
            case 5:
                if (pollutantValue <= 5) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title1);
                } else if (pollutantValue <= 10) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title2);
                } else if (pollutantValue <= 35) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title3);
                } else if (pollutantValue <= 60) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title4);
                } else if (pollutantValue <= 90) {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title5);
                } else {
                    aqiTitle = context.getResources().getString(R.string.aqi_map_title6);
                }
                break;
        }
        return aqiTitle;
    }


    /**
     * Returns only the pollutant's name, and pairs with getAqiLevelTitle through the same type
     * code.
     */
    public static String getPollutantTitle(Context context, int pollutantType) {
        // Returned unchanged for any code other than 0–5.
        String pollutantTitle = "";
        switch (pollutantType) {
            case 0:
                pollutantTitle = context.getResources().getString(R.string.pm_25_title);
                break;
            case 1:
                pollutantTitle = context.getResources().getString(R.string.pm_10_title);
                break;
            case 2:
                pollutantTitle = context.getResources().getString(R.string.so2_title);
                break;
            case 3:
                pollutantTitle = context.getResources().getString(R.string.no2_title);
                break;
            case 4:
                pollutantTitle = context.getResources().getString(R.string.o3_title);
                break;
            case 5:
                pollutantTitle = context.getResources().getString(R.string.co_title);
                break;
        }
        return pollutantTitle;
    }

    /*
    Uviindex
    * */
    public static String getUviLevelText(Context context, int uviIndex) {
        // This initial value is always overwritten, because the final else catches every index not
        // matched above.
        String uviText = "";
        // The ranges cover every integer from 0 to 10 with no gaps. Anything above 10 and any
        // negative index both reach the extreme-danger text. For example, 7 gives high, 8 gives
        // very high and -1 gives extreme danger.
        if (uviIndex >= 0 && uviIndex <= 2) {
            uviText = context.getResources().getString(R.string.uvi_level_low);
        } else if (uviIndex >= 3 && uviIndex <= 5) {
            uviText = context.getResources().getString(R.string.uvi_level_Moderate);
        } else if (uviIndex >= 6 && uviIndex <= 7) {
            uviText = context.getResources().getString(R.string.uvi_level_high);
        } else if (uviIndex >= 8 && uviIndex <= 10) {
            uviText = context.getResources().getString(R.string.uvi_level_very_high);
        } else {
            uviText = context.getResources().getString(R.string.uvi_level_extreme_danger);
        }
        return uviText;
    }
}
