package app.common.weather.main.event;

import com.prisario.weather.entity.City;

import java.util.List;

/**
 * A city search finished; cities is null or empty when nothing was found.
 */
public class SearchResultEvent {
    public final List<City> cities;

    public SearchResultEvent(List<City> cities) {
        this.cities = cities;
    }
}
