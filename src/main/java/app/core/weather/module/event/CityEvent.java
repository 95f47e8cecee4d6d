package app.core.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * A setting that changes how a city is drawn (the dark theme) changed; listeners redraw the city.
 */
public class CityEvent {
    private final City city;

    public CityEvent(City city) {
        this.city = city;
    }

    public City getCity() {
        return city;
    }
}
