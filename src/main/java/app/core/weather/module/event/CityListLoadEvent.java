package app.core.weather.module.event;

import com.prisario.weather.entity.City;

import java.util.List;

/**
 * The list of cities to choose from was loaded; a null or empty list means "use the top cities".
 */
public class CityListLoadEvent {
    public final List<City> cities;

    public CityListLoadEvent(List<City> cities) {
        this.cities = cities;
    }
}
