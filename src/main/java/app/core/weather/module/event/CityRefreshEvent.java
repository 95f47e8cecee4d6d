package app.core.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * A refresh of a city's air quality and hourly data finished, successfully or not. Posted by the
 * weather data layer under the requester's tag.
 */
public class CityRefreshEvent {
    private final String tag;
    private final City city;
    private final boolean success;

    public CityRefreshEvent(String tag, City city, boolean success) {
        this.tag = tag;
        this.city = city;
        this.success = success;
    }

    public String getTag() {
        return tag;
    }

    public City getCity() {
        return city;
    }

    public boolean isSuccess() {
        return success;
    }
}
