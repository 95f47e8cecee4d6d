package app.core.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * The hourly (24-hour) weather of a city was loaded. Posted by the weather data layer under the requester's tag; subscribers keep only events
 * with their own tag and city.
 */
public class HourlyWeatherEvent extends CityWeatherEvent {

    public HourlyWeatherEvent(String tag, City city, boolean force) {
        super(tag, city, force);
    }
}
