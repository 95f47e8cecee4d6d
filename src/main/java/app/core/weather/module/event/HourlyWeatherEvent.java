package app.core.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * The hourly (24-hour) weather of a city was loaded. Posted by the weather data layer under the requester's tag; subscribers keep only events
 * with their own tag and city.
 */
public class HourlyWeatherEvent {
    private final String tag;
    private final City city;
    private final boolean force;

    public HourlyWeatherEvent(String tag, City city, boolean force) {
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
