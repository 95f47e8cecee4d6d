/*
 * Keeps one shared IconManager that forwards every icon lookup, whether by numeric code or by
 * current weather, to a single IconSet held in a field. That field is built on first use, and
 * setIconSet can replace it so that later lookups use the new set.
 */
package app.weather.icon;

import app.weather.icon.base.IconSet;

import com.prisario.weather.entity.CurrentWeather;

public class IconManager {

    private static volatile IconManager instance;

    /**
     * Double-checked locking: because the field is volatile, the unlocked first check sees only a
     * fully built instance, and the lock is taken only while the instance is still null.
     */
    public static IconManager getInstance() {
        if (instance == null) {
            synchronized (IconManager.class) {
                if (instance == null) {
                    instance = new IconManager();
                }
            }
        }
        return instance;
    }

    private IconSet iconSet;

    public IconSet getIconSet() {
        if (iconSet == null) {
            iconSet = new IconSet();
        }
        return iconSet;
    }

    public int getIconResource(int code) {
        return getIconSet().getWeatherIcon(code);
    }

    public int getWidgetIconResource(int code) {
        return getIconSet().getWidgetIcon(code);
    }

    public int getCurrentIcon(CurrentWeather currentWeather) {
        return getIconSet().getCurrentIcon(currentWeather);
    }

    public int getIconForCode(int code) {
        return getIconSet().getIconResource(code);
    }

    public String getIconName(int code) {
        return getIconSet().getIconName(code);
    }

    public void setIconSet(IconSet iconSet) {
        this.iconSet = iconSet;
    }
}
