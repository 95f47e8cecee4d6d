package app.core.weather.module.event;

import com.prisario.weather.entity.City;

/**
 * A unit or the city list changed; listeners redraw the given city and their unit labels.
 */
public class PanelMessage {
    private final City city;

    public PanelMessage(City city) {
        this.city = city;
    }

    public City getCity() {
        return city;
    }
}
