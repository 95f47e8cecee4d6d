package app.common.weather.core.loader.impl.data;

import com.prisario.weather.entity.City;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.core.weather.module.data.WeatherRepository;

/**
 * Loads cities' weather from the source in use through WeatherRepository, for one owner
 * (WeatherRefreshManager), and can drop the loads it started.
 */
public class WeatherLoader {
    /** The loads this loader started: tag and city. */
    private final List<Object[]> started = new ArrayList<>();

    /** Loads the city's weather with the tag: cache first unless forced. */
    public synchronized void load(String tag, City city, boolean force) {
        if (city == null) {
            return;
        }
        // The key is kept apart: the owner's City may be given another city later.
        City key = new City();
        key.setCityKey(city.getCityKey());
        Iterator<Object[]> it = started.iterator();
        while (it.hasNext()) {
            Object[] load = it.next();
            if (Objects.equals(load[0], tag)
                    && Objects.equals(((City) load[1]).getCityKey(), key.getCityKey())) {
                it.remove();
            }
        }
        started.add(new Object[]{tag, key});
        WeatherRepository.getInstance().requestWeather(tag, city, force);
    }

    /** Applies the cached weather to the city at once. */
    public void loadCache(City city) {
        WeatherRepository.getInstance().loadCityWeather(city);
    }

    public boolean isLoading(String tag, City city) {
        return WeatherRepository.getInstance().isRequestPending(tag, city);
    }

    /** Drops the load with the tag for the city: its result is not applied nor announced. */
    public synchronized void cancel(String tag, City city) {
        WeatherRepository.getInstance().removeCity(tag, city);
    }

    /** Drops every load this loader started. */
    public synchronized void cancelAll() {
        for (Object[] load : started) {
            cancel((String) load[0], (City) load[1]);
        }
        started.clear();
    }
}
