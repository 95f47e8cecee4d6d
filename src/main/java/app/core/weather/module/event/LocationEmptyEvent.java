package app.core.weather.module.event;

/**
 * A location attempt ended: the key is the fix as "latitude,longitude", or null when no fix came.
 */
public class LocationEmptyEvent {
    private final String key;

    public LocationEmptyEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
