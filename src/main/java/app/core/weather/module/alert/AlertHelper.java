package app.core.weather.module.alert;

import com.lb.library.AppContextHolder;
import com.lb.library.ListUtils;
import com.prisario.weather.activity.AlertActivity;
import com.prisario.weather.entity.City;

import app.city.manager.CityManager;

import java.util.List;

/**
 * Shows the alerts of the saved cities one after another: the first alert of a city, chained to
 * the next saved city that has alerts.
 */
public class AlertHelper {

    /**
     * Opens the city's first alert in a new task, since it is called after the previous alert
     * screen has closed. A city without alerts shows nothing.
     */
    public static void showAlert(City city) {
        if (city == null || ListUtils.getSize(city.getAlerts()) == 0) {
            return;
        }
        List<City> cities = CityManager.getInstance().getCities();
        City nextAlertCity = null;
        for (int i = cities.indexOf(city) + 1; i > 0 && i < cities.size(); i++) {
            if (ListUtils.getSize(cities.get(i).getAlerts()) > 0) {
                nextAlertCity = cities.get(i);
                break;
            }
        }
        AlertActivity.startAlert(AppContextHolder.getInstance().getContext(), city,
                city.getAlerts().get(0), nextAlertCity, true);
    }
}
