package app.core.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * The weather alerts of a city were loaded. Posted by the weather data layer under the requester's tag; subscribers keep only events
 * with their own tag and city.
 */
public class AlertEvent extends CityWeatherEvent {

    public AlertEvent(String tag, City city, boolean force) {
        super(tag, city, force);
    }
}
