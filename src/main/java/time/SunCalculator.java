package time;

import com.prisario.weather.utils.WeatherUtils;

import java.util.Calendar;

/**
 * Helpers for the sun and moon arcs and the moon-phase screen.
 */
public class SunCalculator {

    /** Mean length of a lunar month in days. */
    private static final double SYNODIC_MONTH = 29.530588853;

    /**
     * Share of the way from start to end that now has reached, clamped to 0..1. An empty or
     * reversed span gives 0 before start and 1 from then on.
     */
    public static float getProgress(long start, long end, long now) {
        if (end <= start) {
            return now < start ? 0f : 1f;
        }
        if (now <= start) {
            return 0f;
        }
        if (now >= end) {
            return 1f;
        }
        return (float) ((now - start) / (double) (end - start));
    }

    /**
     * True when both calendars show the same date, each read in its own zone.
     */
    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Gives target the clock time (hour, minute, second, millisecond) of source, keeping target's
     * date.
     */
    public static void copyTimeOfDay(Calendar target, Calendar source) {
        target.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
        target.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
        target.set(Calendar.SECOND, source.get(Calendar.SECOND));
        target.set(Calendar.MILLISECOND, source.get(Calendar.MILLISECOND));
    }

    /**
     * String resource naming a phase state 1..8 (1 new moon, 5 full moon), as
     * x4.LunarCalendar.getPhaseState gives it.
     */
    public static int getPhaseDescription(int state) {
        return WeatherUtils.getMoonPhaseStringRes(state);
    }

    /**
     * Lit share of the moon's disc, in percent, on a lunar day (day 1 is the new moon).
     */
    public static float getLuminance(int lunarDay) {
        double age = lunarDay - 1;
        return (float) ((1 - Math.cos(2 * Math.PI * age / SYNODIC_MONTH)) / 2 * 100);
    }
}
