package app.weather.event;

/**
 * The radar map asks to be shown full screen (true, tap on the radar card) or to leave full
 * screen (false, the narrow button of the full-screen map).
 */
public class RadarRefreshEvent {
    private final boolean visible;

    public RadarRefreshEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
