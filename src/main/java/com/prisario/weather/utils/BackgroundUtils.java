/*
 * Picks the background drawable or colour for weather screen views from two inputs: whether
 * TempRemindSwitch is enabled and whether the given city's current weather is daytime. Each setter
 * checks the switch first. When it is on, the setter applies one fixed dark variant without
 * looking at the city. Otherwise it chooses a day or night variant through isDaytime. The colour
 * setters also consult ModeChecks.currentMode. Each setter does nothing when given a null view.
 */
package com.prisario.weather.utils;

import android.view.View;

import com.prisario.weather.entity.City;
import com.prisario.weather.view.HorizontalRadioLayout;

import app.city.manager.CityManager;
import app.city.manager.TempRemindSwitch;

import weather.local.weather.forecast.channel.R;

public class BackgroundUtils {

    public static void setAlertBackground(City city, View view) {
        if (TempRemindSwitch.getInstance().getEnabled()) {
            if (view != null) {
                // Returns right after applying the black drawable, so the day or night choice
                // below is never evaluated while the switch is on.
                view.setBackgroundResource(R.drawable.bg_main_alert_black);
                return;
            }
            return;
        }
        // A null city or missing weather picks the day drawable, per isDaytime.
        int i = isDaytime(city) ? R.drawable.bg_main_alert_day : R.drawable.bg_main_alert_night;
        if (view != null) {
            view.setBackgroundResource(i);
        }
    }

    public static void setLayoutBackground(City city, HorizontalRadioLayout horizontalRadioLayout) {
        int i;
        if (TempRemindSwitch.getInstance().getEnabled()) {
            if (horizontalRadioLayout != null) {
                // Same value that the night branch below uses for modes 0, 3, 4 and 5.
                horizontalRadioLayout.setBackgroundColor(872415231);
                return;
            }
            return;
        }
        boolean isDaytime = isDaytime(city);
        int currentMode = ModeChecks.currentMode();
        // Only modes 0, 3, 4 and 5 switch between day and night; any other mode gets the day
        // value, so a night city in mode 1 still gets 855638016.
        if (currentMode == 0 || currentMode == 3 || currentMode == 4 || (currentMode == 5)) {
            i = isDaytime ? 855638016 : 872415231;
        } else {
            i = 855638016;
        }
        if (horizontalRadioLayout != null) {
            horizontalRadioLayout.setBackgroundColor(i);
        }
    }

    public static void setNotificationSelectBackground(View view) {
        if (TempRemindSwitch.getInstance().getEnabled()) {
            if (view != null) {
                view.setBackgroundResource(R.drawable.shape_notification_select_bg_1_night);
                return;
            }
            return;
        }
        // Uses CityManager's current city, since this setter takes no city argument.
        boolean isDaytime = isDaytime(CityManager.getInstance().getCurrentCity());
        int i = isDaytime ? R.drawable.shape_notification_select_bg_1_day : R.drawable.shape_notification_select_bg_1_night;
        if (view != null) {
            view.setBackgroundResource(i);
        }
    }

    public static void setRoundBackground(City city, View view) {
        if (TempRemindSwitch.getInstance().getEnabled()) {
            if (view != null) {
                view.setBackgroundResource(R.drawable.bg_main_round_black);
                return;
            }
            return;
        }
        boolean isDaytime = isDaytime(city);
        int i = isDaytime ? R.drawable.bg_main_round_day : R.drawable.bg_main_round_night;
        if (view != null) {
            view.setBackgroundResource(i);
        }
    }

    public static void setTrendingBackground(City city, View view) {
        if (TempRemindSwitch.getInstance().getEnabled()) {
            if (view != null) {
                view.setBackgroundResource(R.drawable.bg_trending_conditions_black);
                return;
            }
            return;
        }
        boolean isDaytime = isDaytime(city);
        int i = isDaytime ? R.drawable.bg_trending_conditions_day : R.drawable.bg_trending_conditions_night;
        if (view != null) {
            view.setBackgroundResource(i);
        }
    }

    public static void setViewBackgroundColor(City city, View view) {
        int i;
        if (TempRemindSwitch.getInstance().getEnabled()) {
            if (view != null) {
                // Matches the night colour chosen below for modes 0, 3, 4 and 5.
                view.setBackgroundColor(268435455);
                return;
            }
            return;
        }
        boolean isDaytime = isDaytime(city);
        int currentMode = ModeChecks.currentMode();
        if (currentMode == 0 || currentMode == 3 || currentMode == 4 || (currentMode == 5)) {
            i = isDaytime ? 436207616 : 268435455;
        } else {
            // Outside modes 0, 3, 4 and 5 the day colour is used for night cities too.
            i = 436207616;
        }
        if (view != null) {
            view.setBackgroundColor(i);
        }
    }

    public static void setModuleBackground(City city, View view) {
        if (TempRemindSwitch.getInstance().getEnabled()) {
            if (view != null) {
                view.setBackgroundResource(R.drawable.bg_main_module_black);
                return;
            }
            return;
        }
        boolean isDaytime = isDaytime(city);
        int i = isDaytime ? R.drawable.bg_main_module_day : R.drawable.bg_main_module_night;
        if (view != null) {
            view.setBackgroundResource(i);
        }
    }

    public static void setModuleTitleBackground(City city, View view) {
        if (TempRemindSwitch.getInstance().getEnabled()) {
            if (view != null) {
                view.setBackgroundResource(R.drawable.bg_main_module_title_black);
                return;
            }
            return;
        }
        boolean isDaytime = isDaytime(city);
        int i = isDaytime ? R.drawable.bg_main_module_title_day : R.drawable.bg_main_module_title_night;
        if (view != null) {
            view.setBackgroundResource(i);
        }
    }

    public static void setModuleColorBackground(City city, View view) {
        int i;
        if (TempRemindSwitch.getInstance().getEnabled()) {
            if (view != null) {
                view.setBackgroundColor(268435455);
                return;
            }
            return;
        }
        boolean isDaytime = isDaytime(city);
        int currentMode = ModeChecks.currentMode();
        if (currentMode == 0 || currentMode == 3 || currentMode == 4 || (currentMode == 5)) {
            i = isDaytime ? 436207616 : 452984831;
        } else {
            // Unlike the other colour setters, modes outside 0, 3, 4 and 5 still vary with
            // daytime, using their own pair of colours.
            i = isDaytime ? 637534208 : 855638016;
        }
        if (view != null) {
            view.setBackgroundColor(i);
        }
    }

    /** Treats a missing city or missing weather as daytime. */
    public static boolean isDaytime(City city) {
        // Short-circuit order matters: the city is checked for null before getCurrentWeather is
        // called, and the weather before isDaytime, so neither call runs on null.
        return city == null || city.getCurrentWeather() == null || city.getCurrentWeather().isDaytime();
    }
}
