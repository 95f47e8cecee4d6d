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
    private static final String[] numericDatePatterns = {
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd/MM/yyyy"
    };

    /**
     * Epoch milliseconds do not depend on a zone, so both branches return the current instant; the
     * city's zone only matters once the value is formatted.
     */
    public static long getCityTime(City city) {
        if (city == null) {
            return System.currentTimeMillis();
        } else {
            return Calendar.getInstance(city.getTimeZone()).getTimeInMillis();
        }
    }

    public static String formatWithPattern(long j, String str, City city) {
        return formatWithPatternLocale(j, str, city, false);
    }

    /**
     * A null pattern falls back to "yyyy-MM-dd HH:mm". Passing true for z forces English names and
     * AM/PM markers whatever the app language. A null city formats in the device's default zone. A
     * new SimpleDateFormat per call is needed because the class is not thread-safe.
     */
    public static String formatWithPatternLocale(long j, String str, City city, boolean z) {
        if (str == null) {
            str = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(str, z ? Locale.ENGLISH : LanguageManager.getLocale());
        if (city != null) {
            simpleDateFormat.setTimeZone(city.getTimeZone());
        }
        return simpleDateFormat.format(j);
    }

    /**
     * unit_date 2 selects "dd/MM/yyyy", 1 selects "yyyy/MM/dd", and any other value, 0 included,
     * selects "MM/dd/yyyy".
     */
    public static String formatDateByUnit(long j, City city) {
        return formatWithPattern(j, WeatherPreferences.getInstance().getUnitSetting("unit_date") == 2 ? numericDatePatterns[2] : (WeatherPreferences.getInstance().getUnitSetting("unit_date") != 1) ? numericDatePatterns[0] : numericDatePatterns[1], city);
    }

    public static String formatTimeDefault(long j, City city) {
        return formatTimeShort(j, city, false);
    }

    public static String formatTimeShort(long j, City city, boolean z) {
        return formatTimeWithAmPm(j, city, z, false);
    }

    public static String formatTimeWithAmPm(long j, City city, boolean z, boolean z2) {
        return formatTimeOfDay(j, city, z, z2, true);
    }

    /**
     * A time of 0 is treated as "no time" and yields "". In 12-hour mode, z adds the AM/PM marker
     * and z2 drops minutes and padding. For 15:05 the outputs are "03:05 PM", "3 PM" or "03:05";
     * 24-hour mode gives "15:05".
     */
    public static String formatTimeOfDay(long j, City city, boolean z, boolean z2, boolean z3) {
        if (j == 0) {
            return "";
        }
        String string = WeatherUnits.getInstance().is12HourClock() ? z ? z2 ? "h aa" : "hh:mm aa" : "hh:mm" : "HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(string, z3 ? Locale.ENGLISH : LanguageManager.getLocale());
        if (city != null) {
            simpleDateFormat.setTimeZone(city.getTimeZone());
        }
        return simpleDateFormat.format(j);
    }


    /**
     * Same choices as formatTimeOfDay, except z2 keeps the minutes unpadded: 15:05 gives "3:05
     * PM".
     */
    public static String formatHourMinute(long j, City city, boolean z, boolean z2, boolean z3) {
        if (j == 0) {
            return "";
        }
        String string = WeatherUnits.getInstance().is12HourClock() ? z ? z2 ? "h:mm aa" : "hh:mm aa" : "hh:mm" : "HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(string, z3 ? Locale.ENGLISH : LanguageManager.getLocale());
        if (city != null) {
            simpleDateFormat.setTimeZone(city.getTimeZone());
        }
        return simpleDateFormat.format(j);
    }


    /**
     * Only unit_date 2 puts the day first; 7 March gives "07/03" there and "03/07" otherwise.
     */
    public static String formatDayMonthSlash(long j, City city) {
        return formatWithPattern(j, WeatherPreferences.getInstance().getUnitSetting("unit_date") == 2 ? numericMonthDayPatterns[1] : numericMonthDayPatterns[0], city);
    }

    public static String formatWeekday(long j, City city) {
        return formatWithPattern(j, "EE", city);
    }

    public static String formatDateSlashWeek(long j, City city) {
        return formatWithPattern(j, WeatherPreferences.getInstance().getUnitSetting("unit_date") == 2 ? numericMonthDayWeekdayPatterns[1] : numericMonthDayWeekdayPatterns[0], city);
    }

    public static String formatDateSlashWeekLong(long j, City city) {
        return formatWithPattern(j, WeatherPreferences.getInstance().getUnitSetting("unit_date") == 2 ? numericMonthDayFullWeekdayPatterns[1] : numericMonthDayFullWeekdayPatterns[0], city);
    }

    public static String formatWeekMonthDay(long j, City city) {
        return formatWithPattern(j, WeatherPreferences.getInstance().getUnitSetting("unit_date") == 2 ? fullWeekdayNumericMonthDayPatterns[1] : fullWeekdayNumericMonthDayPatterns[0], city);
    }

    // Checks whether the current time lies between the two hours; the range may span midnight.
    public static boolean isInHourRange(int i, int i2) {
        long currentTimeMillis = System.currentTimeMillis();
        Time time = new Time();
        time.set(currentTimeMillis);
        Time time3 = new Time();
        time3.set(currentTimeMillis);
        time3.hour = i;
        time3.minute = 0;
        Time time4 = new Time();
        time4.set(currentTimeMillis);
        time4.hour = i2;
        time4.minute = 0;
        // The end hour is matched at minute 0, so with 8 and 20, 20:30 is outside the range.
        if (time3.before(time4)) {
            return !time.before(time3) && !time.after(time4);
        } else {
            // The range wraps midnight, so the start moves back one day. With 22 and 6: 03:00
            // falls between yesterday 22:00 and today 06:00. 23:00 passes the second check because
            // the end moves to today 22:00. 12:00 fails. Equal hours cover the whole day.
            time3.set(time3.toMillis(true) - 86400000);
            if (time.before(time3) || time.after(time4)) {
                time4.set(time3.toMillis(true) + 86400000);
                if (time.before(time4)) {
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean isSameDay(long j, City city) {
        long currentTimeMillis = System.currentTimeMillis();
        // The English locale keeps the digits comparable; only the calendar day in the city's zone
        // is compared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        if (city != null) {
            simpleDateFormat.setTimeZone(city.getTimeZone());
        }
        return simpleDateFormat.format(currentTimeMillis).equals(simpleDateFormat.format(j));
    }

    public static boolean isMidnight(long j, City city) {
        // Seconds are ignored, so any instant within the first minute of the day counts.
        return formatWithPattern(j, "HH:mm", city).equals("00:00");
    }

    public static String getTimeZoneId(String str) {
        // Strings shorter than 19 characters fall back to the device zone. Otherwise everything
        // from index 19 on is appended, so a tail of "+05:30" gives "GMT+05:30".
        if (TextUtils.isEmpty(str) || str.length() < 19) {
            return TimeZone.getDefault().getID();
        }
        return "GMT" + str.substring(19);
    }
}
