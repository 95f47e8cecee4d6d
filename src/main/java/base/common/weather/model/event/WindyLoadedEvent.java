package base.common.weather.model.event;

import com.prisario.weather.entity.City;

/**
 * The windy map page finished loading for a city.
 */
public class WindyLoadedEvent {
    private final City city;

    public WindyLoadedEvent(City city) {
        this.city = city;
    }

    public City getCity() {
        return city;
    }
}
