package app.common.weather.main.event;

/**
 * A city was removed from the saved cities (posted by CityManager.removeCity with the removed
 * city's former index).
 */
public class CityRefreshEvent2 {
    private final int index;

    private CityRefreshEvent2(int index) {
        this.index = index;
    }

    public static CityRefreshEvent2 create(int index) {
        return new CityRefreshEvent2(index);
    }
}
