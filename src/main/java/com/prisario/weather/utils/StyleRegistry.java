/*
 * Keeps the fixed, ordered list of icon sets and applies to IconManager the one whose index is
 * stored in WeatherPreferences.
 */
package com.prisario.weather.utils;

import app.weather.icon.IconManager;
import app.weather.icon.MainStyleThreeIconSet;
import app.weather.icon.MainStyleTwoIconSet;
import app.weather.icon.PlainIconSet;
import app.weather.icon.base.IconSet;

import java.util.ArrayList;
import java.util.List;

public class StyleRegistry {
    private static final List<IconSet> styles = new ArrayList();

    static {
        List<IconSet> list = styles;
        list.add(new PlainIconSet());
        List<IconSet> list2 = styles;
        list2.add(new MainStyleTwoIconSet());
        styles.add(new MainStyleThreeIconSet());
    }

    public static List<IconSet> getStyles() {
        return styles;
    }

    /** Applies the stored style index, clamped to the available styles. */
    public static void applySelectedStyle() {
        // With three styles the stored index is clamped to the range 0 to 2, so 7 picks index 2
        // and -1 picks index 0; getStyles returns this same list, so its order defines the
        // indexes.
        IconManager.getInstance().setIconSet(styles.get(Math.min(styles.size() - 1, Math.max(0, WeatherPreferences.getInstance().getWeatherStyleIndex()))));
    }
}
