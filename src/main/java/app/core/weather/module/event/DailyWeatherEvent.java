package app.core.weather.module.event;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;

import java.util.List;

/**
 * The daily (10-day) weather of a city was loaded. Posted by the weather data layer under the
 * requester's tag; weathers is the list of days that was loaded.
 */
public class DailyWeatherEvent extends CityWeatherEvent {
    public final List<OneDayWeather> weathers;

    public DailyWeatherEvent(String tag, City city, boolean force, List<OneDayWeather> weathers) {
        super(tag, city, force);
        this.weathers = weathers;
    }
}
