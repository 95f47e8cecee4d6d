/*
 * Daytime rain, identical to the night scene (cloud included) except that isNight is false.
 */
package app.weather.scene.rain;

public class DayRainScene extends NightRainScene {
    @Override
    protected boolean isNight() {
        return false;
    }
}
