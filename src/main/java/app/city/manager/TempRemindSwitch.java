/*
 * Keeps an in-memory on/off switch backed by the isNightMode/setNightMode preference, as a lazily
 * created singleton. While ModeChecks.isModeSix() is true, the switch always reads true and
 * ignores writes. Otherwise a real change is saved and a CityEvent for the current city is posted
 * on the EventBus.
 */
package app.city.manager;

import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherPreferences;
import app.core.event.EventBus;
import app.core.weather.module.event.CityEvent;

public class TempRemindSwitch {
    private static volatile TempRemindSwitch instance;
    private boolean enabled;

    private TempRemindSwitch() {
        this.enabled = WeatherPreferences.getInstance().isNightMode();
    }

    public static TempRemindSwitch getInstance() {
        if (instance == null) {
            synchronized (TempRemindSwitch.class) {
                if (instance == null) {
                    instance = new TempRemindSwitch();
                }
            }
        }
        return instance;
    }

    public boolean getEnabled() {
        if (ModeChecks.isModeSix()) {
            return true;
        }
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (ModeChecks.isModeSix()) {
            return;
        }
        // Returning on an unchanged value avoids a redundant preference write and event post.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        WeatherPreferences.getInstance().setNightMode(this.enabled);
        EventBus.getInstance().post(new CityEvent(CityManager.getInstance().getCurrentCity()));
    }
}
