package time;

import com.prisario.weather.utils.WeatherPreferences;

/**
 * Hands out the date pattern that the date-format setting (unit_date) selects, as
 * DateUtils.formatDateByUnit does: 2 is day first, 1 is year first, anything else month first.
 */
public class TimeZoneProvider {

    private static final TimeZoneProvider INSTANCE = new TimeZoneProvider();

    public static TimeZoneProvider getInstance() {
        return INSTANCE;
    }

    public String getDatePattern() {
        int unit = WeatherPreferences.getInstance().getUnitSetting("unit_date");
        if (unit == 2) {
            return "dd/MM/yyyy";
        }
        return unit == 1 ? "yyyy/MM/dd" : "MM/dd/yyyy";
    }
}
