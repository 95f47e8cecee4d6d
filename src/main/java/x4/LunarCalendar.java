package x4;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The moon-phase screen's lunar calendar (package x4, as MoonPhaseLayout names it): the lunar month
 * holding an instant, its length and its first day, and the app's phase index (1..8, as
 * WeatherUtils.getMoonPhaseStringRes takes it) of a lunar day.
 *
 * A lunar month starts on the day that holds the new moon and ends the day before the next new
 * moon's day, days being counted in China's zone (GMT+8) as the Chinese calendar does. The new
 * moons are computed with the method of J. Meeus, Astronomical Algorithms, chapter 49 (to about a
 * minute).
 */
public class LunarCalendar {

    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");
    private static final long DAY_MS = 24L * 3600 * 1000;
    private static final long ZONE_OFFSET_MS = 8L * 3600 * 1000;
    private static final double SYNODIC_MONTH = 29.530588861;

    private final int day;
    private final int monthDays;
    private final int startYear;
    private final int startMonth;
    private final int startDay;

    public LunarCalendar(long millis) {
        long today = dayNumber(millis);
        // Mean lunation number near the instant, then step until the month holds today.
        long k = (long) Math.floor((toJulianDay(millis) - 2451550.09766) / SYNODIC_MONTH);
        while (dayNumber(newMoonMillis(k)) > today) {
            k--;
        }
        while (dayNumber(newMoonMillis(k + 1)) <= today) {
            k++;
        }
        long firstDay = dayNumber(newMoonMillis(k));
        long nextFirstDay = dayNumber(newMoonMillis(k + 1));
        day = (int) (today - firstDay) + 1;
        monthDays = (int) (nextFirstDay - firstDay);

        Calendar calendar = Calendar.getInstance(ZONE);
        calendar.clear();
        calendar.setTimeInMillis(firstDay * DAY_MS - ZONE_OFFSET_MS);
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** Day of the lunar month, 1 being the day of the new moon. */
    public int getDay() {
        return day;
    }

    /** Length of this lunar month: 29 or 30 days. */
    public int getMonthDays() {
        return monthDays;
    }

    /** Year of the month's first day (GMT+8). */
    public int getStartYear() {
        return startYear;
    }

    /** Month (Calendar.JANUARY based) of the month's first day (GMT+8). */
    public int getStartMonth() {
        return startMonth;
    }

    /** Day of month of the month's first day (GMT+8). */
    public int getStartDay() {
        return startDay;
    }

    /**
     * Phase state of a lunar day: 1 new moon, 2 waxing crescent, 3 first quarter, 4 waxing gibbous,
     * 5 full moon, 6 waning gibbous, 7 last quarter, 8 waning crescent.
     */
    public static int getPhaseState(int lunarDay) {
        if (lunarDay <= 1) {
            return 1;
        } else if (lunarDay <= 6) {
            return 2;
        } else if (lunarDay <= 9) {
            return 3;
        } else if (lunarDay <= 14) {
            return 4;
        } else if (lunarDay <= 17) {
            return 5;
        } else if (lunarDay <= 22) {
            return 6;
        } else if (lunarDay <= 24) {
            return 7;
        }
        return 8;
    }

    @Override
    public String toString() {
        return "LunarCalendar{day=" + day + ", monthDays=" + monthDays + ", start=" + startYear + "-"
                + (startMonth + 1) + "-" + startDay + '}';
    }

    /** Days since 1970-01-01 of the date that the instant falls on in GMT+8. */
    private static long dayNumber(long millis) {
        return Math.floorDiv(millis + ZONE_OFFSET_MS, DAY_MS);
    }

    private static double toJulianDay(long millis) {
        return millis / 86400000.0 + 2440587.5;
    }

    /** Instant of the k-th new moon after the one of 2000-01-06 (Meeus 49.1 and its corrections). */
    static long newMoonMillis(long k) {
        double t = k / 1236.85;
        double jde = 2451550.09766 + SYNODIC_MONTH * k + 0.00015437 * t * t
                - 0.000000150 * t * t * t + 0.00000000073 * t * t * t * t;
        double e = 1 - 0.002516 * t - 0.0000074 * t * t;
        double m = Math.toRadians(2.5534 + 29.10535670 * k - 0.0000014 * t * t - 0.00000011 * t * t * t);
        double mp = Math.toRadians(201.5643 + 385.81693528 * k + 0.0107582 * t * t + 0.00001238 * t * t * t
                - 0.000000058 * t * t * t * t);
        double f = Math.toRadians(160.7108 + 390.67050284 * k - 0.0016118 * t * t - 0.00000227 * t * t * t
                + 0.000000011 * t * t * t * t);
        double omega = Math.toRadians(124.7746 - 1.56375588 * k + 0.0020672 * t * t + 0.00000215 * t * t * t);
        jde += -0.40720 * Math.sin(mp)
                + 0.17241 * e * Math.sin(m)
                + 0.01608 * Math.sin(2 * mp)
                + 0.01039 * Math.sin(2 * f)
                + 0.00739 * e * Math.sin(mp - m)
                - 0.00514 * e * Math.sin(mp + m)
                + 0.00208 * e * e * Math.sin(2 * m)
                - 0.00111 * Math.sin(mp - 2 * f)
                - 0.00057 * Math.sin(mp + 2 * f)
                + 0.00056 * e * Math.sin(2 * mp + m)
                - 0.00042 * Math.sin(3 * mp)
                + 0.00042 * e * Math.sin(m + 2 * f)
                + 0.00038 * e * Math.sin(m - 2 * f)
                - 0.00024 * e * Math.sin(2 * mp - m)
                - 0.00017 * Math.sin(omega)
                - 0.00007 * Math.sin(mp + 2 * m)
                + 0.00004 * Math.sin(2 * mp - 2 * f)
                + 0.00004 * Math.sin(3 * m)
                + 0.00003 * Math.sin(mp + m - 2 * f)
                + 0.00003 * Math.sin(2 * mp + 2 * f)
                - 0.00003 * Math.sin(mp + m + 2 * f)
                + 0.00003 * Math.sin(mp - m + 2 * f)
                - 0.00002 * Math.sin(mp - m - 2 * f)
                - 0.00002 * Math.sin(3 * mp + m)
                + 0.00002 * Math.sin(4 * mp);
        // Dynamical time runs about 69 s ahead of UT in these years.
        double jdUt = jde - 69.0 / 86400.0;
        return Math.round((jdUt - 2440587.5) * 86400000.0);
    }
}
