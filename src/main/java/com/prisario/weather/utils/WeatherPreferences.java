/*
 * Lazily created singleton over the private SharedPreferences file "weather_preference", with one
 * typed getter and setter per stored setting. Getters return a built-in default when a key is
 * absent, and some of those defaults come from ModeChecks or CardSortOrder. Per-city and
 * per-address values use keys built by string concatenation. Every write uses apply(), so the
 * in-memory value changes at once and the disk write happens later.
 */
package com.prisario.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.city.manager.CityManager;
import com.lb.library.AppContextHolder;

public class WeatherPreferences {
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile WeatherPreferences instance;
    private final SharedPreferences prefs;
    private WeatherPreferences() {
        // AppContextHolder must already hold a context before the first getInstance call, because
        // the preferences file is opened here once and reused.
        prefs = AppContextHolder.getInstance().getContext().getSharedPreferences("weather_preference", Context.MODE_PRIVATE);
    }

    public static WeatherPreferences getInstance() {
        if (instance == null) {
            synchronized (WeatherPreferences.class) {
                if (instance == null) {
                    instance = new WeatherPreferences();
                }
            }
        }
        return instance;
    }

    public int getUnitSetting(String key) {
        int value;
        switch (key) {
            case "unit_temperature":
                // The defaults are 1 and 2 only in modes three or five, the same condition as
                // ModeChecks.isAlternateStyle(). With currentMode() returning 1, both defaults
                // resolve to 0.
                value =(ModeChecks.isModeThree() || ModeChecks.isModeFive())? 1 : 0;
                break;
            case "unit_precipitation":
                value = (ModeChecks.isModeThree() || ModeChecks.isModeFive())? 2 : 0;
                break;
            case "unit_time":
                // unit_time is the only unit key whose default is -1 rather than 0.
                value = -1;
                break;
            default:
                value = 0; // Default for others
                break;
        }
        // A stored value always wins; the switch only picks the fallback used when the key is
        // absent.
        return prefs.getInt(key, value);
    }

    public boolean isLocationFail() {
        return prefs.getBoolean("location_fail", false);
    }

    public boolean hasSetUnit() {
        return prefs.getBoolean("has_set_unit", false);
    }

    public boolean getBooleanPreference(String key) {
        return prefs.getBoolean(key, false);
    }

    public int getVersion() {
        return prefs.getInt("version", 0);
    }

    public int getMainIndex() {
        return prefs.getInt("main_index", 0);
    }

    public int getMainWeatherSortIndex(int itemIndex) {
        // The default comes from registration order. For example, itemIndex 1700 reads
        // "key_main_weather_sort_index_1700" and falls back to 2 because 1700 was registered
        // third; unregistered indices fall back to 0.
        int defOrder = CardSortOrder.getOrderOf(itemIndex);
        String key = "key_main_weather_sort_index_" + itemIndex;
        return prefs.getInt(key,defOrder);
    }

    public boolean isWidgetBackgroundEnabled(String cityKey) {
        // The city key is a suffix here but a prefix in the temp-limit and alert keys, so both
        // setters and getters must build keys the same way.
        return prefs.getBoolean("widget_bg" + cityKey, true);
    }

    public String getCityTempRemindLimit(String cityKey) {
        // Stored as a String with a default of "0". The unprefixed "temp_remind_limit" key is a
        // separate int read by getTempRemindLimit.
        return prefs.getString( cityKey + "temp_remind_limit", "0");
    }

    public long getLastCloseAlert(String address) {
        // The timestamp defaults to 0 when nothing was stored for this address, and
        // getLastShowAlert uses the same key pattern.
        return prefs.getLong( address + "last_close_alert", 0L);
    }

    public long getLastShowAlert(String address) {
        return prefs.getLong( address + "last_show_alert", 0L);
    }

    public String getDailyPushCityKey() {
        return prefs.getString( "key_daily_push_city_key", "");
    }

    public String getIndicesSort() {
        return prefs.getString( "key_indices_sort", "26.-3.25.2.3.6.39.43");
    }

    public String getRemindCity() {
        return prefs.getString( "key_remind_city", "");
    }

    public int getNotificationType() {
        return prefs.getInt("notification_type", 2);
    }

    public int getTempRemindLimit() {
        return prefs.getInt( "temp_remind_limit", 0);
    }

    public int getDailyPushHours() {
        // -1 is returned until a time has been stored.
        return prefs.getInt( "daily_push_hours", -1);
    }

    public int getDailyPushMinutes() {
        // The key is spelled "daily_push_minuts", and setDailyPushMinutes writes under the same
        // spelling, so both must change together.
        return prefs.getInt( "daily_push_minuts", -1);
    }

    public int getServerWeatherAlerts() {
        return prefs.getInt( "key_server_weather_alerts", 1);
    }

    public boolean isUseEnglish() {
        return prefs.getBoolean( "key_is_use_english", false);
    }

    public boolean isNightMode() {
        return prefs.getBoolean( "NightMode", false);
    }

    public boolean isNotificationSwitchOn() {
        return prefs.getBoolean( "notification_switch", true);
    }

    public int getWidgetStyle() {
        return prefs.getInt( "widget_style", 0);
    }

    public int getWeatherStyleIndex() {
        return prefs.getInt( "WeatherStyleIndex", 0);
    }

    public int getMainTheme() {
        return prefs.getInt("main_theme", 0);
    }

    public void setMainTheme(int mainTheme) {
        prefs.edit().putInt("main_theme", mainTheme).apply();
    }

    public void toggleWidgetBackground(String cityKey) {
        // Reads the current value and writes its inverse. With nothing stored the read gives true,
        // so the first toggle stores false.
        prefs.edit().putBoolean("widget_bg" + cityKey, !isWidgetBackgroundEnabled(cityKey)).apply();
    }

    public void markUnitSet() {
        prefs.edit().putBoolean("has_set_unit", true).apply();
    }

    public void setMainIndex(int mainIndex) {
        // CityManager receives the raw index, while the stored value is clamped. For example, -1
        // is passed to CityManager as -1 but saved as 0.
        CityManager.getInstance().setSelectedIndex(mainIndex);
        prefs.edit().putInt("main_index", Math.max(0, mainIndex)).apply();
    }

    public void setLocationFail(boolean locationFail) {
        prefs.edit().putBoolean("location_fail", locationFail).apply();
    }

    public void setBooleanPreference(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setIntPreference(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void setTempRemindLimit(int level) {
        prefs.edit().putInt( "temp_remind_limit", level).apply();
    }

    public void setCityTempRemindLimit(String cityKey, String limit) {
        prefs.edit().putString( cityKey + "temp_remind_limit", limit).apply();
    }

    public void setLastCloseAlert(String address, long timestamp) {
        prefs.edit().putLong( address + "last_close_alert", timestamp).apply();
    }

    public void setLastShowAlert(String address, long timestamp) {
        prefs.edit().putLong( address + "last_show_alert", timestamp).apply();
    }

    public void setDailyPushCityKey(String address) {
        prefs.edit().putString( "key_daily_push_city_key", address).apply();
    }

    public void setIndicesSort(String indices) {
        prefs.edit().putString( "key_indices_sort", indices).apply();
    }

    public void setRemindCity(String address) {
        prefs.edit().putString( "key_remind_city", address).apply();
    }

    public void setNotificationType(int type) {
        prefs.edit().putInt("notification_type", type).apply();
    }

    public void setDailyPushHours(int hours) {
        prefs.edit().putInt( "daily_push_hours", hours).apply();
    }

    public void setDailyPushMinutes(int minutes) {
        prefs.edit().putInt( "daily_push_minuts", minutes).apply();
    }

    public void setServerWeatherAlerts(int int_value) {
        prefs.edit().putInt( "key_server_weather_alerts", int_value).apply();
    }

    public void setUseEnglish(boolean isUseEnglish) {
        prefs.edit().putBoolean( "key_is_use_english", isUseEnglish).apply();
    }

    public void setNightMode(boolean isNightMode) {
        prefs.edit().putBoolean( "NightMode", isNightMode).apply();
    }

    public void setNotificationSwitch(boolean isOn) {
        prefs.edit().putBoolean("notification_switch", isOn).apply();
    }

    public void setWidgetStyle(int type) {
        prefs.edit().putInt("widget_style", type).apply();
    }

    public void setWeatherStyleIndex(int type) {
        prefs.edit().putInt("WeatherStyleIndex", type).apply();
    }

    public void setVersion(int position) {
        prefs.edit().putInt("version", position).apply();
    }

    public void setMainWeatherSortIndex(int itemIndex,int index) {
        prefs.edit().putInt("key_main_weather_sort_index_" + itemIndex,index).apply();
    }

    public void setLocationSuccessMode(String mode) {
        prefs.edit().putString("location_success_mode", mode).apply();
    }

    /** The key of the weather source in use; fallback when none is stored. */
    public String getWeatherSource(String fallback) {
        return prefs.getString("weather_source", fallback);
    }

    public void setWeatherSource(String sourceKey) {
        prefs.edit().putString("weather_source", sourceKey).apply();
    }
}
