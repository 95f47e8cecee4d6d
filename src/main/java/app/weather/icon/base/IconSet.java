package app.weather.icon.base;

import app.weather.icon.IconManager;
import app.weather.icon.WidgetIcons;

import com.prisario.weather.entity.CurrentWeather;

/**
 * Base of the icon sets: maps a weather code to a drawable. The sets override getIconResource;
 * every other lookup goes through it. The plain base set uses the style-one widget drawables.
 */
public class IconSet {

    public int getIconResource(int code) {
        return WidgetIcons.getWidgetIconStyleOne(code);
    }

    public int getWeatherIcon(int code) {
        return getIconResource(code);
    }

    public int getWidgetIcon(int code) {
        return getIconResource(code);
    }

    /**
     * A null weather gives the icon of code 0 (the set's fallback drawable).
     */
    public int getCurrentIcon(CurrentWeather currentWeather) {
        return getIconResource(currentWeather == null ? 0 : currentWeather.getWeatherIcon());
    }

    /**
     * Asset name of the animated (SVGA) icon for a weather code.
     */
    public String getIconName(int code) {
        return "weather_icon_" + code + ".svga";
    }

    public boolean isNightSupported() {
        return false;
    }

    /**
     * True when the drawables are frame animations to be started.
     */
    public boolean isAnimated() {
        return false;
    }

    /**
     * True when this set is the one in use.
     */
    public boolean isSelected() {
        return IconManager.getInstance().getIconSet() == this;
    }
}
