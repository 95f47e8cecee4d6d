package app.common.weather.module.notice;

import android.text.TextUtils;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;

import java.util.List;

import app.city.manager.CityManager;

/**
 * The city of the daily push ("notice"): the saved city whose key is the stored daily push key,
 * or, with no key, the location city, else the current city. Keeps the last clock minute the push
 * time was checked at, and whether the push setting changed since.
 */
public class CurrentCityHolder {
    private static String lastCheckedTime;
    private static City lastCheckedCity;
    private static boolean changed;

    private CurrentCityHolder() {
    }

    /** The daily push city; null when no city is saved. */
    public static City getCurrent() {
        CityManager manager = CityManager.getInstance();
        String key = WeatherPreferences.getInstance().getDailyPushCityKey();
        if (!TextUtils.isEmpty(key)) {
            City city = manager.findCity(key);
            if (city != null) {
                return city;
            }
        }
        List<City> cities = manager.getCities();
        if (cities != null && !cities.isEmpty() && cities.get(0).isLocation()) {
            return cities.get(0);
        }
        return manager.getCurrentCity();
    }

    /** Records the clock minute ("HH:mm", in the city's zone) the push time was checked at. */
    public static synchronized void setTime(String time, City city) {
        lastCheckedTime = time;
        lastCheckedCity = city;
        changed = false;
    }

    /** Marks the daily push setting as changed (true) since the last check. */
    public static synchronized void markChanged(boolean isChanged) {
        changed = isChanged;
    }
}
