package testsupport;

import com.prisario.weather.entity.City;

import java.util.ArrayList;

import app.city.manager.CityManager;
import app.core.weather.module.data.WeatherRepository;
import app.weather.pager.CurrentCityPager;
import weather.server.CityData;

/**
 * Saves cities of the stand-in's data file as the only saved cities, with the source in use set,
 * and waits until the data layer has loaded their weather (StandIn must be running).
 */
public final class SavedCity {
    private SavedCity() {
    }

    /** Replaces the saved cities with the given keys' cities, in that order, with their weather. */
    public static City[] save(String source, String... keys) {
        CityManager manager = CityManager.getInstance();
        for (City old : new ArrayList<>(manager.getCities())) {
            manager.removeCity(old);
        }
        WeatherRepository repository = WeatherRepository.getInstance();
        repository.setCurrentSource(source);
        City[] cities = new City[keys.length];
        for (int i = keys.length - 1; i >= 0; i--) {
            // addCity puts each new city first, so adding backwards keeps the given order.
            cities[i] = city(CityData.byKey(keys[i]));
            manager.addCity(cities[i]);
        }
        // The main page shows the first city.
        manager.setSelectedIndex(0);
        for (City city : cities) {
            StandIn.idleUntil(() -> city.getCurrentWeather() != null
                    && !repository.isRequestPending(CurrentCityPager.TAG, city), "weather of " + city.getCityName());
        }
        return cities;
    }

    /** The row's city as a city search gives it. */
    public static City city(CityData.Row row) {
        City city = new City();
        city.setCityKey(row.key);
        city.setEnCityName(row.name);
        city.setCountryId(row.countryId);
        city.setLatitude(row.latitude);
        city.setLongitude(row.longitude);
        city.setTimeZoneName(row.zone.getId());
        return city;
    }
}
