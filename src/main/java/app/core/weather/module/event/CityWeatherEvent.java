package app.core.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * What the weather load events carry (CurrentWeatherEvent, HourlyWeatherEvent, DailyWeatherEvent,
 * AlertEvent, ForecastEvent, WeatherEvent): the requester's tag, the city and whether to redraw
 * regardless. Subscribers keep only events with their own tag and city. Nothing subscribes to this
 * type itself.
 */
public abstract class CityWeatherEvent {
    private final String tag;
    private final City city;
    private final boolean force;

    protected CityWeatherEvent(String tag, City city, boolean force) {
        this.tag = tag;
        this.city = city;
        this.force = force;
    }

    public String getTag() {
        return tag;
    }

    public City getCity() {
        return city;
    }

    /** True when the subscriber should redraw even if the data's language is still current. */
    public boolean isForce() {
        return force;
    }
}
