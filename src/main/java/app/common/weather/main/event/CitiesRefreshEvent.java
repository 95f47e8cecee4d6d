package app.common.weather.main.event;

/**
 * A city was added to the saved cities (posted by CityManager.addCity with the new city's index).
 */
public class CitiesRefreshEvent {
    private final int index;

    public CitiesRefreshEvent(int index) {
        this.index = index;
    }
}
