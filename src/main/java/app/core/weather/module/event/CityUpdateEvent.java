package app.core.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * A weather load for a city finished (the requester tells success from the city's data). Posted
 * by the weather data layer under the requester's tag, with the key of the source that loaded it.
 */
public class CityUpdateEvent {
    private final String tag;
    private final City city;
    private final String sourceKey;

    public CityUpdateEvent(String tag, City city, String sourceKey) {
        this.tag = tag;
        this.city = city;
        this.sourceKey = sourceKey;
    }

    public String getTag() {
        return tag;
    }

    public City getCity() {
        return city;
    }

    public String getSourceKey() {
        return sourceKey;
    }
}
