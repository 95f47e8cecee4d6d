package com.prisario.weather.utils;

public class ClickThrottle {
    private static long lastTimeMillis;
    private static int lastValue;

    /** Returns true when the same value is passed again within one second. */
    public static boolean isRapidRepeat(int i) {
        long currentTimeMillis = System.currentTimeMillis();
        // Math.abs keeps a small backwards clock change inside the one-second window.
        if (Math.abs(currentTimeMillis - lastTimeMillis) < 1000 && i == lastValue) {
            return true;
        }
        // A rejected repeat does not move the window, so it counts from the last accepted call. A
        // different value always passes.
        lastTimeMillis = currentTimeMillis;
        lastValue = i;
        return false;
    }
}
