package app.core.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * The forecast of a city was loaded. Only CurrentCityPager subscribes; nothing posts it: the data layer
 * announces the same loads with CurrentWeatherEvent and DailyWeatherEvent, which the pager
 * handles alike. Subscribers keep only events with their own tag and city.
 */
public class ForecastEvent {
    private final String tag;
    private final City city;
    private final boolean force;

    public ForecastEvent(String tag, City city, boolean force) {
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
