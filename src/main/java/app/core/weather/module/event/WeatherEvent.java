package app.core.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * The current weather and the forecast of a city were loaded. Only CurrentCityPager subscribes; nothing posts it: the data layer
 * announces the same loads with CurrentWeatherEvent and DailyWeatherEvent, which the pager
 * handles alike. Subscribers keep only events with their own tag and city.
 */
public class WeatherEvent extends CityWeatherEvent {

    public WeatherEvent(String tag, City city, boolean force) {
        super(tag, city, force);
    }
}
