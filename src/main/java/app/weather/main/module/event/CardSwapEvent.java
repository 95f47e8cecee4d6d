package app.weather.main.module.event;

import com.prisario.weather.entity.City;

/**
 * Two weather cards of a city's page were swapped by drag.
 */
public class CardSwapEvent {
    private final City city;
    private final int fromPosition;
    private final int toPosition;

    public CardSwapEvent(City city, int fromPosition, int toPosition) {
        this.city = city;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    /** The city of the page where the cards were swapped. */
    public City getCity() {
        return city;
    }
}
