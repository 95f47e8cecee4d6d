/*
 * Helpers shared by the home-screen widgets. They split a temperature or time into single digits,
 * map each digit to a drawable for one of four number themes, pick the city to show, count placed
 * widgets and broadcast widget updates. A temperature is rounded, converted first when the unit
 * setting is 1, and broken into a sign plus digits that the getWidgetNumber* mappers turn into
 * images. Every refreshWidget overload ends in one method that either queues a delayed broadcast
 * under the "RefreshWidget" tag or cancels that queued task and broadcasts at once.
 */
package com.prisario.weather.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;
import com.lb.library.AppContextHolder;
import com.lb.library.executor.BackgroundExecutor;
import com.lb.library.ListUtils;
import com.lb.library.LogUtil;

import app.city.manager.CityManager;
import app.city.manager.WeatherRefreshManager;

import weather.local.weather.forecast.channel.R;

public class WidgetUtils {

    /**
     * Boolean extra on the update broadcast, carrying the reloadBitmapEnable value passed to
     * refreshWidget.
     */
    public static final String KEY_RELOAD_BITMAP_ENABLE = "key_reload_bitmap_enable";

    /**
     * Returns the sign at index 0 (1 for zero and above, -1 below zero) and then one digit per
     * slot. For example 23.6 with setting 0 rounds to 24, becomes "+24" and gives [1, 2, 4]; -5
     * becomes "-5" and gives [-1, 5].
     */
    public static int[] analysisTempString(double temperature) {
        // Setting 1 applies C × 1.8 + 32, so 20 becomes 68. Any other setting keeps the value as
        // given.
        int roundTemperature = (int) Math.round(WeatherPreferences.getInstance().getUnitSetting("unit_temperature") == 1 ? temperature * 1.8f + 32 : temperature);
        // A sign is always prefixed, zero getting "+", so the first character is always the sign
        // and the digits start at index 1.
        String tempValue = roundTemperature >= 0 ? "+" + roundTemperature : String.valueOf(roundTemperature);
        final int length = tempValue.length();
        int[] temp = new int[length];
        try {
            if ("+".equals(tempValue.substring(0, 1))) {
                // 正数
                temp[0] = 1;
            } else {
                // 负数
                temp[0] = -1;
            }
            // Length includes the sign, so 4 means three digits, 3 means two and 2 means one.
            // Longer strings reach the default branch and only the sign is filled in.
            switch (length) {
                case 4:
                    temp[1] = Integer.parseInt(tempValue.substring(1, 2));
                    temp[2] = Integer.parseInt(tempValue.substring(2, 3));
                    temp[3] = Integer.parseInt(tempValue.substring(3));
                    break;
                case 3:
                    temp[1] = Integer.parseInt(tempValue.substring(1, 2));
                    temp[2] = Integer.parseInt(tempValue.substring(2));
                    break;
                case 2:
                    temp[1] = Integer.parseInt(tempValue.substring(1));
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }

        return temp;
    }

    /**
     * A two-character string is split into tens and ones, so "09" gives [0, 9]. Any other
     * non-empty string is parsed whole into index 1, so "7" gives [0, 7]. An empty or unparseable
     * string leaves [0, 0].
     */
    public static int[] analysisTimeString(String timeString) {
        int[] time = {0, 0};
        if (!TextUtils.isEmpty(timeString)) {
            try {
                if (timeString.length() == 2) {
                    time[0] = Integer.parseInt(timeString.substring(0, 1));
                    time[1] = Integer.parseInt(timeString.substring(1));
                } else {
                    time[1] = Integer.parseInt(timeString);
                }
            } catch (Exception ignored) {
            }
        }
        return time;
    }

    /**
     * Uses CityManager's current city only when it has current weather and an activity is alive.
     * Otherwise it falls back to WeatherRefreshManager's current city.
     */
    public static City getCity() {
        City city = CityManager.getInstance().getCurrentCity();
        if (city == null || city.getCurrentWeather() == null || !isAppLiving()) {
            city = WeatherRefreshManager.getInstance().getCurrentCity();
        }
        return city;
    }

    /**
     * Digits 1–9 map to their own drawables. Every other value, including 0, negatives and numbers
     * above 9, maps to the 0 drawable.
     */
    public static int getWidgetNumberDark(int number) {
        switch (number) {
            case 1:
                return R.drawable.widget_number_02_1;
            case 2:
                return R.drawable.widget_number_02_2;
            case 3:
                return R.drawable.widget_number_02_3;
            case 4:
                return R.drawable.widget_number_02_4;
            case 5:
                return R.drawable.widget_number_02_5;
            case 6:
                return R.drawable.widget_number_02_6;
            case 7:
                return R.drawable.widget_number_02_7;
            case 8:
                return R.drawable.widget_number_02_8;
            case 9:
                return R.drawable.widget_number_02_9;
            default:
                return R.drawable.widget_number_02_0;
        }
    }

    /**
     * Same digit mapping as getWidgetNumberDark, using the 04 drawable set.
     */
    public static int getWidgetNumberTechnology(int number) {
        switch (number) {
            case 1:
                return R.drawable.widget_number_04_1;
            case 2:
                return R.drawable.widget_number_04_2;
            case 3:
                return R.drawable.widget_number_04_3;
            case 4:
                return R.drawable.widget_number_04_4;
            case 5:
                return R.drawable.widget_number_04_5;
            case 6:
                return R.drawable.widget_number_04_6;
            case 7:
                return R.drawable.widget_number_04_7;
            case 8:
                return R.drawable.widget_number_04_8;
            case 9:
                return R.drawable.widget_number_04_9;
            default:
                return R.drawable.widget_number_04_0;
        }
    }

    /**
     * Same digit mapping, using the 03 drawable set.
     */
    public static int getWidgetNumberMetal(int number) {
        switch (number) {
            case 1:
                return R.drawable.widget_number_03_1;
            case 2:
                return R.drawable.widget_number_03_2;
            case 3:
                return R.drawable.widget_number_03_3;
            case 4:
                return R.drawable.widget_number_03_4;
            case 5:
                return R.drawable.widget_number_03_5;
            case 6:
                return R.drawable.widget_number_03_6;
            case 7:
                return R.drawable.widget_number_03_7;
            case 8:
                return R.drawable.widget_number_03_8;
            case 9:
                return R.drawable.widget_number_03_9;
            default:
                return R.drawable.widget_number_03_0;
        }
    }

    /**
     * Same digit mapping, using the 01 drawable set.
     */
    public static int getWidgetNumberTime(int number) {
        switch (number) {
            case 1:
                return R.drawable.widget_number_01_1;
            case 2:
                return R.drawable.widget_number_01_2;
            case 3:
                return R.drawable.widget_number_01_3;
            case 4:
                return R.drawable.widget_number_01_4;
            case 5:
                return R.drawable.widget_number_01_5;
            case 6:
                return R.drawable.widget_number_01_6;
            case 7:
                return R.drawable.widget_number_01_7;
            case 8:
                return R.drawable.widget_number_01_8;
            case 9:
                return R.drawable.widget_number_01_9;
            default:
                return R.drawable.widget_number_01_0;
        }
    }

    /**
     * True when AppContextHolder's activity list has at least one entry.
     */
    public static boolean isAppLiving() {
        return ListUtils.getSize(AppContextHolder.getInstance().getActivityList()) > 0;
    }

    /**
     * These overloads default reloadBitmapEnable to true and the delay to 0.
     */
    public static void refreshWidget() {
        refreshWidget(AppContextHolder.getInstance().getApplication(), true, 0);
    }

    public static void refreshWidget(Context context) {
        refreshWidget(context, true, 0);
    }

    public static void refreshWidget(Context context, long delayStamp) {
        refreshWidget(context, true, delayStamp);
    }

    public static void refreshWidget(final Context context, final boolean reloadBitmapEnable) {
        refreshWidget(context, reloadBitmapEnable, 0);
    }

    /**
     * A positive delay queues the broadcast under the "RefreshWidget" tag. Zero or a negative
     * delay cancels any task queued under that tag and sends right away, so an immediate refresh
     * replaces a pending delayed one.
     */
    public static void refreshWidget(final Context context, final boolean reloadBitmapEnable, long delayStamp) {
        if (delayStamp > 0) {
            BackgroundExecutor.executeDelayed("RefreshWidget", new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(context, reloadBitmapEnable);
                }
            }, delayStamp);
        } else {
            BackgroundExecutor.cancel("RefreshWidget");
            sendBroadcast(context, reloadBitmapEnable);
        }
    }

    private static void sendBroadcast(Context context, boolean reloadBitmapEnable) {
        // setPackage keeps the update broadcast inside this app. FLAG_INCLUDE_STOPPED_PACKAGES
        // lets it reach the app's receivers even while the package is in the stopped state.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_RELOAD_BITMAP_ENABLE, reloadBitmapEnable);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * Matches the name by substring, so a fully qualified name works. Names matching none of the
     * three patterns, and empty names, give 0.
     */
    public static int getWidgetCount(String className) {
        int widgetCount = 0;
        if (!TextUtils.isEmpty(className)) {
            Application application = AppContextHolder.getInstance().getApplication();
            if (className.contains("Widget4x4")) {
                // The count is the number of widget instances placed for that provider class.
                widgetCount = AppWidgetManager.getInstance(application).getAppWidgetIds(new ComponentName(application, Widget4x4.class)).length;
            } else if (className.contains("Widget4x1")) {
                widgetCount = AppWidgetManager.getInstance(application).getAppWidgetIds(new ComponentName(application, Widget4x1.class)).length;
            } else if (className.contains("WidgetCustom4x3")) {
                widgetCount = AppWidgetManager.getInstance(application).getAppWidgetIds(new ComponentName(application, WidgetCustom4x3.class)).length;
            }
        }
        LogUtil.log("AlexLog", "WidgetCount " + className + " = " + widgetCount);
        return widgetCount;
    }
}
