package app.base.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * The weather of a city was loaded successfully (posted by the data layer along with
 * CityUpdateEvent, whatever the tag).
 */
public class WeatherUpdatedEvent {
    private final City city;

    public WeatherUpdatedEvent(City city) {
        this.city = city;
    }

    public City getCity() {
        return city;
    }
}
