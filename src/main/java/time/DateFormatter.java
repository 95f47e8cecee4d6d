package time;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import app.common.locale.LanguageManager;

/**
 * Date formatting for the moon screens.
 */
public class DateFormatter {

    /**
     * Formats millis with pattern in the given zone. english forces English names; otherwise the
     * app's language is used. A null zone formats in the device's zone.
     */
    public static String format(long millis, String pattern, TimeZone timeZone, boolean english) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, english ? Locale.ENGLISH : LanguageManager.getLocale());
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(millis);
    }

    /**
     * The city's clock time, as DateUtils.formatHourMinute.
     */
    public static String formatTime(long millis, City city, boolean amPm, boolean shortForm, boolean english) {
        return DateUtils.formatHourMinute(millis, city, amPm, shortForm, english);
    }
}
