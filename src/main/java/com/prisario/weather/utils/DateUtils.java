/*
 * Formats epoch milliseconds for display in a city's time zone, or the device zone when the city
 * is null, using the app language unless English is asked for. Date layouts come from the pattern
 * tables, picked by the "unit_date" preference, and time layouts switch between 12- and 24-hour
 * forms through WeatherUnits.is12HourClock, which is read on every call. Most formatters funnel
 * into formatWithPatternLocale, and the time formatters build their own SimpleDateFormat the same
 * way. A few checks (same day, midnight, hour range) and an offset-to-zone-id helper sit
 * alongside.
 */
package com.prisario.weather.utils;

import android.text.TextUtils;
import android.text.format.Time;

import com.prisario.weather.entity.City;

import app.common.locale.LanguageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static final String[] longDatePatterns = {
            "MMMM dd,yyyy",
            "yyyy,MMMM dd",
            "dd MMMM,yyyy"
    };
    private static final String[] shortMonthDayPatterns = {
            "MMM dd",
            "dd MMM"
    };

    private static final String[] weekdayMonthDayPatterns = {
            "EE,MMM dd",
            "EE,dd MMM"
    };
    /**
     * In the two-entry tables, entry 0 is month-first and entry 1 is day-first; the callers below
     * take entry 1 only when "unit_date" is 2.
     */
    private static final String[] numericMonthDayPatterns = {
            "MM/dd",
            "dd/MM"
    };
    private static final String[] numericMonthDayWeekdayPatterns = new String[]{
            "MM/dd EE",
            "dd/MM EE"};
    private static final String[] numericMonthDayFullWeekdayPatterns = {
            "MM/dd EEEE",
            "dd/MM EEEE"};
    private static final String[] fullWeekdayNumericMonthDayPatterns = new String[]{
            "EEEE MM/dd",
            "EEEE dd/MM"};
    /**
     * Indexed by formatDateByUnit: "unit_date" 2 picks entry 2 (day-first), 1 picks entry 1
     * (year-first) and any other value picks entry 0 (month-first).
     */
    private static final String[] numericDatePatterns = {
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd/MM/yyyy"
    };

    /**
     * Epoch milliseconds carry no zone, so both branches give the current instant; the city only
     * matters once the value is formatted in that city's zone.
     */
    public static long getCityTime(City city) {
        if (city == null) {
            return System.currentTimeMillis();
        } else {
            return Calendar.getInstance(city.getTimeZone()).getTimeInMillis();
        }
    }

    /**
     * Always formats with the app language from LanguageManager, never forced English.
     */
    public static String formatWithPattern(long timeMillis, String pattern, City city) {
        return formatWithPatternLocale(timeMillis, pattern, city, false);
    }

    /**
     * A null pattern falls back to "yyyy-MM-dd HH:mm". Passing true for useEnglish forces English names and
     * AM/PM markers whatever the app language. A null city formats in the device's default zone. A
     * new SimpleDateFormat per call is needed because the class is not thread-safe.
     */
    public static String formatWithPatternLocale(long timeMillis, String pattern, City city, boolean useEnglish) {
        if (pattern == null) {
            pattern = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, useEnglish ? Locale.ENGLISH : LanguageManager.getLocale());
        if (city != null) {
            simpleDateFormat.setTimeZone(city.getTimeZone());
        }
        return simpleDateFormat.format(timeMillis);
    }

    public static String formatDateByUnit(long timeMillis, City city) {
        // Reads the preference up to twice: 2 gives "dd/MM/yyyy", 1 gives "yyyy/MM/dd", anything
        // else, including unset values, gives "MM/dd/yyyy".
        return formatWithPattern(timeMillis, WeatherPreferences.getInstance().getUnitSetting("unit_date") == 2 ? numericDatePatterns[2] : (WeatherPreferences.getInstance().getUnitSetting("unit_date") != 1) ? numericDatePatterns[0] : numericDatePatterns[1], city);
    }

    public static String formatTimeDefault(long timeMillis, City city) {
        return formatTimeShort(timeMillis, city, false);
    }

    public static String formatTimeShort(long timeMillis, City city, boolean withAmPm) {
        return formatTimeWithAmPm(timeMillis, city, withAmPm, false);
    }

    public static String formatTimeWithAmPm(long timeMillis, City city, boolean withAmPm, boolean compact) {
        return formatTimeOfDay(timeMillis, city, withAmPm, compact, true);
    }

    /**
     * A time of 0 is treated as "no time" and yields "". In 12-hour mode, withAmPm adds the AM/PM marker
     * and compact drops minutes and padding. For 15:05 the outputs are "03:05 PM", "3 PM" or "03:05";
     * 24-hour mode gives "15:05".
     */
    public static String formatTimeOfDay(long timeMillis, City city, boolean withAmPm, boolean compact, boolean useEnglish) {
        if (timeMillis == 0) {
            return "";
        }
        // The clock setting is looked up on each call, so a changed "unit_time" takes effect at
        // once without rebuilding anything.
        String pattern = WeatherUnits.getInstance().is12HourClock() ? withAmPm ? compact ? "h aa" : "hh:mm aa" : "hh:mm" : "HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, useEnglish ? Locale.ENGLISH : LanguageManager.getLocale());
        if (city != null) {
            simpleDateFormat.setTimeZone(city.getTimeZone());
        }
        return simpleDateFormat.format(timeMillis);
    }


    /**
     * Same choices as formatTimeOfDay, except compact keeps the minutes unpadded: 15:05 gives "3:05
     * PM".
     */
    public static String formatHourMinute(long timeMillis, City city, boolean withAmPm, boolean compact, boolean useEnglish) {
        if (timeMillis == 0) {
            return "";
        }
        String pattern = WeatherUnits.getInstance().is12HourClock() ? withAmPm ? compact ? "h:mm aa" : "hh:mm aa" : "hh:mm" : "HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, useEnglish ? Locale.ENGLISH : LanguageManager.getLocale());
        if (city != null) {
            simpleDateFormat.setTimeZone(city.getTimeZone());
        }
        return simpleDateFormat.format(timeMillis);
    }


    public static String formatDayMonthSlash(long timeMillis, City city) {
        // Day 5 of month 3 gives "03/05", or "05/03" when "unit_date" is 2.
        return formatWithPattern(timeMillis, WeatherPreferences.getInstance().getUnitSetting("unit_date") == 2 ? numericMonthDayPatterns[1] : numericMonthDayPatterns[0], city);
    }

    public static String formatWeekday(long timeMillis, City city) {
        // "EE" yields the abbreviated weekday name in the app language.
        return formatWithPattern(timeMillis, "EE", city);
    }

    public static String formatDateSlashWeek(long timeMillis, City city) {
        // Adds the abbreviated weekday after the numeric day, for example "03/05 Fri"; the "EEEE"
        // variants below use the full weekday name instead.
        return formatWithPattern(timeMillis, WeatherPreferences.getInstance().getUnitSetting("unit_date") == 2 ? numericMonthDayWeekdayPatterns[1] : numericMonthDayWeekdayPatterns[0], city);
    }

    public static String formatDateSlashWeekLong(long timeMillis, City city) {
        return formatWithPattern(timeMillis, WeatherPreferences.getInstance().getUnitSetting("unit_date") == 2 ? numericMonthDayFullWeekdayPatterns[1] : numericMonthDayFullWeekdayPatterns[0], city);
    }

    public static String formatWeekMonthDay(long timeMillis, City city) {
        return formatWithPattern(timeMillis, WeatherPreferences.getInstance().getUnitSetting("unit_date") == 2 ? fullWeekdayNumericMonthDayPatterns[1] : fullWeekdayNumericMonthDayPatterns[0], city);
    }

    // Checks whether the current time lies between the two hours; the range may span midnight.
    public static boolean isInHourRange(int startHour, int endHour) {
        long currentTimeMillis = System.currentTimeMillis();
        // All three Time objects start from the same instant in the device's zone, so start and
        // end fall on today's date with only hour and minute replaced.
        Time now = new Time();
        now.set(currentTimeMillis);
        Time start = new Time();
        start.set(currentTimeMillis);
        start.hour = startHour;
        start.minute = 0;
        Time end = new Time();
        end.set(currentTimeMillis);
        end.hour = endHour;
        end.minute = 0;
        // A normal range such as 8 to 18 is inclusive at both ends.
        if (start.before(end)) {
            return !now.before(start) && !now.after(end);
        } else {
            // When the range wraps midnight (start not before end), start moves back a day. With
            // 22 to 6, at 03:00 now lies between yesterday 22:00 and today 06:00, so the result is
            // true. At 12:00 it is outside, so end becomes today 22:00 and now is before it,
            // giving false. At 23:00 now is past today 22:00, giving true. Equal hours land here
            // and yield true at any time.
            start.set(start.toMillis(true) - 86400000);
            if (now.before(start) || now.after(end)) {
                end.set(start.toMillis(true) + 86400000);
                if (now.before(end)) {
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean isSameDay(long timeMillis, City city) {
        long currentTimeMillis = System.currentTimeMillis();
        // English keeps the digits fixed, so both strings compare by calendar day in the chosen
        // zone, whatever the app language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        if (city != null) {
            simpleDateFormat.setTimeZone(city.getTimeZone());
        }
        return simpleDateFormat.format(currentTimeMillis).equals(simpleDateFormat.format(timeMillis));
    }

    public static boolean isMidnight(long timeMillis, City city) {
        // The 24-hour "HH:mm" pattern makes this independent of the 12-hour setting; seconds are
        // ignored, so any time within the first minute after midnight matches.
        return formatWithPattern(timeMillis, "HH:mm", city).equals("00:00");
    }

    public static String getTimeZoneId(String dateTime) {
        // Strings shorter than 19 characters, null or empty fall back to the device zone id.
        if (TextUtils.isEmpty(dateTime) || dateTime.length() < 19) {
            return TimeZone.getDefault().getID();
        }
        // Skips a 19-character date-time prefix, such as yyyy-MM-ddTHH:mm:ss, and keeps the rest,
        // so a trailing "+05:30" gives "GMT+05:30"; a string of exactly 19 characters gives just
        // "GMT".
        return "GMT" + dateTime.substring(19);
    }
}
