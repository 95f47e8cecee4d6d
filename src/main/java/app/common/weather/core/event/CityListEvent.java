package app.common.weather.core.event;

/**
 * The saved cities or the current city changed (a city was located, or a widget switched the
 * city); listeners reload their city list and current city.
 */
public class CityListEvent {
    private final int index;
    private final boolean located;

    public CityListEvent() {
        this(0, false);
    }

    public CityListEvent(int index, boolean located) {
        this.index = index;
        this.located = located;
    }
}
