/*
 * Gives mode predicates that all compare against currentMode(). Because currentMode() returns the
 * constant 1, isModeOne() is true and every other check, including isAlternateStyle(), is false.
 */
package com.prisario.weather.utils;

public class ModeChecks {
    /**
     * Every predicate here, and the unit defaults in WeatherPreferences, derive from this single
     * return value.
     */
    public static int currentMode() {
        return 1;
    }
    public static boolean isModeTwo() {
        return currentMode() == 2;
    }

    public static boolean isModeZero() {
        return currentMode() == 0;
    }

    public static boolean isModeOne() {
        return currentMode() == 1;
    }

    public static boolean isModeThree() {
        return currentMode() == 3;
    }

    public static boolean isModeFour() {
        return currentMode() == 4;
    }

    public static boolean isModeFive() {
        return currentMode() == 5;
    }

    public static boolean isModeSix() {
        return currentMode() == 6;
    }

    /**
     * Modes three and five share the alternate style (as in MenuPanel and WeatherPreferences).
     */
    public static boolean isAlternateStyle() {
        return isModeThree() || isModeFive();
    }
}
