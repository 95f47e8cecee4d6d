package app.base.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * The weather of a city was updated by a request made through WeatherUpdater.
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
