package app.core.weather.module.event;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;

import java.util.List;

/**
 * The daily (10-day) weather of a city was loaded. Posted by the weather data layer under the
 * requester's tag; weathers is the list of days that was loaded.
 */
public class DailyWeatherEvent {
    private final String tag;
    private final City city;
    private final boolean force;
    public final List<OneDayWeather> weathers;

    public DailyWeatherEvent(String tag, City city, boolean force, List<OneDayWeather> weathers) {
        this.tag = tag;
        this.city = city;
        this.force = force;
        this.weathers = weathers;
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
