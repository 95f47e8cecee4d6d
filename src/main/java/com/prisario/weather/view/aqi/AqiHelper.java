/*
 * Static lookups that turn an air-quality reading or a UV index into a display band, returned as a
 * level number, a resolved color or a localized string. Each method tests thresholds from the
 * highest band down, and the first match wins. The two AQI color methods return gray when no band
 * matches. No state is shared: each call reads only its arguments and the Context's Resources.
 */
package com.prisario.weather.view.aqi;

import android.content.Context;
import android.content.res.Resources;

import weather.local.weather.forecast.channel.R;

public class AqiHelper {

    /**
     * Boundaries are strict, so a value exactly on a threshold stays in the lower band: 100 gives
     * 1, while 100.5 gives 2. Negative values and NaN fail every comparison and return 0.
     */
    public static int getAqiLevel(double aqi) {
        if (aqi > 300) {
            return 5;
        } else if (aqi > 200) {
            return 4;
        } else if (aqi > 150) {
            return 3;
        } else if (aqi > 100) {
            return 2;
        } else if (aqi > 50) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Uses the same thresholds as getAqiLevel, with color index equal to level plus one; for
     * example, 175 gives aqi_color4. Unlike getAqiLevel, negative or NaN input keeps the gray
     * default, because the last branch requires aqi >= 0.
     */
    public static int getAqiColor(Context context, double aqi) {
        int color = context.getResources().getColor(R.color.gray);
        if (aqi > 300) {
            color = context.getResources().getColor(R.color.aqi_color6);
        } else if (aqi > 200) {
            color = context.getResources().getColor(R.color.aqi_color5);
        } else if (aqi > 150) {
            color = context.getResources().getColor(R.color.aqi_color4);
        } else if (aqi > 100) {
            color = context.getResources().getColor(R.color.aqi_color3);
        } else if (aqi > 50) {
            color = context.getResources().getColor(R.color.aqi_color2);
        } else if (aqi >= 0) {
            color = context.getResources().getColor(R.color.aqi_color1);
        }
        return color;
    }

    /**
     * standard picks one of six threshold tables (0 to 5), and any other value returns gray. Each
     * table maps six strict-greater bands onto aqi_color1 to aqi_color6. Table 0 matches
     * getAqiColor except that color6 starts above 250 instead of 300.
     */
    public static int getAqiColorForStandard(Context context, int standard, double aqi) {
        int color = context.getResources().getColor(R.color.gray);
        if (standard == 0) {
            if (aqi > 250) {
                color = context.getResources().getColor(R.color.aqi_color6);
            } else if (aqi > 200) {
                color = context.getResources().getColor(R.color.aqi_color5);
            } else if (aqi > 150) {
                color = context.getResources().getColor(R.color.aqi_color4);
            } else if (aqi > 100) {
                color = context.getResources().getColor(R.color.aqi_color3);
            } else if (aqi > 50) {
                color = context.getResources().getColor(R.color.aqi_color2);
            } else if (aqi >= 0) {
                color = context.getResources().getColor(R.color.aqi_color1);
            }
        } else if (standard == 1) {
            if (aqi > 450) {
                color = context.getResources().getColor(R.color.aqi_color6);
            } else if (aqi > 350) {
                color = context.getResources().getColor(R.color.aqi_color5);
            } else if (aqi > 250) {
                color = context.getResources().getColor(R.color.aqi_color4);
            } else if (aqi > 150) {
                color = context.getResources().getColor(R.color.aqi_color3);
            } else if (aqi > 50) {
                color = context.getResources().getColor(R.color.aqi_color2);
            } else if (aqi >= 0) {
                color = context.getResources().getColor(R.color.aqi_color1);
            }
        } else if (standard == 2) {
            if (aqi > 1600) {
                color = context.getResources().getColor(R.color.aqi_color6);
            } else if (aqi > 800) {
                color = context.getResources().getColor(R.color.aqi_color5);
            } else if (aqi > 650) {
                color = context.getResources().getColor(R.color.aqi_color4);
            } else if (aqi > 500) {
                color = context.getResources().getColor(R.color.aqi_color3);
            } else if (aqi > 150) {
                color = context.getResources().getColor(R.color.aqi_color2);
            } else if (aqi >= 0) {
                color = context.getResources().getColor(R.color.aqi_color1);
            }
        } else if (standard == 3) {
            if (aqi > 2340) {
                color = context.getResources().getColor(R.color.aqi_color6);
            } else if (aqi > 1200) {
                color = context.getResources().getColor(R.color.aqi_color5);
            } else if (aqi > 700) {
                color = context.getResources().getColor(R.color.aqi_color4);
            } else if (aqi > 200) {
                color = context.getResources().getColor(R.color.aqi_color3);
            } else if (aqi > 100) {
                color = context.getResources().getColor(R.color.aqi_color2);
            } else if (aqi >= 0) {
                color = context.getResources().getColor(R.color.aqi_color1);
            }
        } else if (standard == 4) {
            if (aqi > 800) {
                color = context.getResources().getColor(R.color.aqi_color6);
            } else if (aqi > 400) {
                color = context.getResources().getColor(R.color.aqi_color5);
            } else if (aqi > 300) {
                color = context.getResources().getColor(R.color.aqi_color4);
            } else if (aqi > 200) {
                color = context.getResources().getColor(R.color.aqi_color3);
            } else if (aqi > 160) {
                color = context.getResources().getColor(R.color.aqi_color2);
            } else if (aqi >= 0) {
                color = context.getResources().getColor(R.color.aqi_color1);
            }
        } else if (standard == 5) {
            // This table has the smallest scale, so bands change within single digits: 12 falls in
            // the "> 10" branch and gives aqi_color3, while 36 gives aqi_color4.
            if (aqi > 90) {
                color = context.getResources().getColor(R.color.aqi_color6);
            } else if (aqi > 60) {
                color = context.getResources().getColor(R.color.aqi_color5);
            } else if (aqi > 35) {
                color = context.getResources().getColor(R.color.aqi_color4);
            } else if (aqi > 10) {
                color = context.getResources().getColor(R.color.aqi_color3);
            } else if (aqi > 5) {
                color = context.getResources().getColor(R.color.aqi_color2);
            } else if (aqi >= 0) {
                color = context.getResources().getColor(R.color.aqi_color1);
            }
        }
        return color;
    }

    /**
     * Here the lower bounds are inclusive, unlike the AQI methods: 3 gives uiv_2, 6 gives uiv_3, 8
     * gives uiv_4, and 11 or more gives uiv_5. Any negative index falls into uiv_1.
     */
    public static int getUvColor(Context context, int uvIndex) {
        int colorResId;
        if (uvIndex < 3) {
            colorResId = R.color.uiv_1;
        } else if (uvIndex < 6) {
            colorResId = R.color.uiv_2;
        } else if (uvIndex < 8) {
            colorResId = R.color.uiv_3;
        } else if (uvIndex < 11) {
            colorResId = R.color.uiv_4;
        } else {
            colorResId = R.color.uiv_5;
        }
        return context.getResources().getColor(colorResId);
    }

    /**
     * Takes an int, and the ranges are inclusive at both ends and leave no gap, so 50 is in the
     * first band and 51 in the second. isTitle chooses between the title string and the tip string
     * of the same band. Values above 300 and all negative values fall through to the sixth pair,
     * so -1 shows the same text as 301.
     */
    public static String getAqiText(Context context, int aqi, boolean isTitle) {
        String result;
        if (aqi >= 0 && aqi <= 50) {
            result = context.getResources().getString(isTitle ? R.string.aqi_title1 : R.string.aqi_tip1);
        } else if (aqi >= 51 && aqi <= 100) {
            result = context.getResources().getString(isTitle ? R.string.aqi_title2 : R.string.aqi_tip2);
        } else if (aqi >= 101 && aqi <= 150) {
            result = context.getResources().getString(isTitle ? R.string.aqi_title3 : R.string.aqi_tip3);
        } else if (aqi >= 151 && aqi <= 200) {
            result = context.getResources().getString(isTitle ? R.string.aqi_title4 : R.string.aqi_tip4);
        } else if (aqi >= 201 && aqi <= 300) {
            result = context.getResources().getString(isTitle ? R.string.aqi_title5 : R.string.aqi_tip5);
        } else {
            result = context.getResources().getString(isTitle ? R.string.aqi_title6 : R.string.aqi_tip6);
        }
        return result;
    }
}
