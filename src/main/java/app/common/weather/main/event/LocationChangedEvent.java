package app.common.weather.main.event;

import com.prisario.weather.entity.City;

/**
 * Locating the current city ended: the located city, or null when locating failed.
 */
public class LocationChangedEvent {
    private final City city;
    private final boolean located;

    private LocationChangedEvent(City city, boolean located) {
        this.city = city;
        this.located = located;
    }

    public static LocationChangedEvent create(City city, boolean located) {
        return new LocationChangedEvent(city, located);
    }

    public City getCity() {
        return city;
    }
}
