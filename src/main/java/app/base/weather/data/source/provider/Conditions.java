package app.base.weather.data.source.provider;

import android.text.TextUtils;

import com.prisario.weather.entity.DayNightWeather;
import com.prisario.weather.entity.OneDayWeather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * What the OpenWeather, WeatherBit and WorldWeatherOnline providers share when they turn a
 * service's answer into the entities: the AccuWeather icon number of an OpenWeather-style condition
 * code (WeatherBit numbers its conditions the same way), the compass name of a direction, the UV
 * category, the moon phase name, a parsed time, and the halves of a day that comes whole.
 */
public final class Conditions {
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private Conditions() {
    }

    /**
     * The AccuWeather icon (1-44, night icons 33-44) of an OpenWeather / WeatherBit condition code:
     * 2xx thunderstorm, 3xx drizzle, 5xx rain, 6xx snow, 7xx haze and fog, 800 clear, 801-804
     * clouds, 900 unknown precipitation.
     */
    public static int iconOfCode(int code, boolean day) {
        if (code >= 200 && code < 300) {
            // Light thunderstorms come with some sun or clear sky.
            boolean light = code == 200 || code == 210 || code == 230 || code == 231;
            return light ? (day ? 17 : 41) : (day ? 15 : 42);
        }
        if (code >= 300 && code < 400) {
            return day ? 12 : 40;
        }
        if (code == 500) {
            return day ? 14 : 39;
        }
        if (code == 511) {
            return 26;
        }
        if (code >= 520 && code < 600) {
            return day ? 12 : 40;
        }
        if (code >= 500 && code < 600) {
            return 18;
        }
        switch (code) {
            case 600:
            case 623:
                return day ? 19 : 43;
            case 611:
            case 612:
            case 613:
                return 25;
            case 610:
            case 615:
            case 616:
                return 29;
            case 620:
                return day ? 21 : 43;
            case 621:
            case 622:
                return day ? 23 : 44;
            case 700:
            case 701:
            case 741:
            case 751:
                // 751 is sand for OpenWeather and freezing fog for WeatherBit: fog for both.
                return 11;
            case 771:
            case 781:
                return 32;
            case 800:
                return day ? 1 : 33;
            case 801:
                return day ? 2 : 34;
            case 802:
                return day ? 3 : 35;
            case 803:
                return day ? 6 : 38;
            case 804:
                return 8;
            case 900:
                return 18;
            default:
                break;
        }
        if (code >= 600 && code < 700) {
            return 22;
        }
        if (code >= 700 && code < 800) {
            return day ? 5 : 37;
        }
        return day ? 1 : 33;
    }

    /** The 16-point compass name of a direction in degrees, e.g. "NNE". */
    public static String compass(double degrees) {
        int index = (int) Math.round(((degrees % 360) + 360) % 360 / 22.5) % 16;
        return COMPASS[index];
    }

    /** The UV category of an index value, as AccuWeather names them. */
    public static String uvCategory(double uv) {
        if (uv < 3) {
            return "Low";
        } else if (uv < 6) {
            return "Moderate";
        } else if (uv < 8) {
            return "High";
        } else if (uv < 11) {
            return "Very High";
        }
        return "Extreme";
    }

    /**
     * The app's name of a moon phase given as a fraction of the cycle (0 and 1 new, 0.25 first
     * quarter, 0.5 full, 0.75 last quarter): the quarters take a day of the cycle around them.
     */
    public static String moonPhaseName(double fraction) {
        if (fraction < 0) {
            return "";
        }
        double f = fraction % 1;
        double day = 1 / 29.53 / 2;
        if (f < day || f > 1 - day) {
            return "New Moon";
        } else if (f < 0.25 - day) {
            return "Waxing Crescent";
        } else if (f <= 0.25 + day) {
            return "First Quarter";
        } else if (f < 0.5 - day) {
            return "Waxing Gibbous";
        } else if (f <= 0.5 + day) {
            return "Full Moon";
        } else if (f < 0.75 - day) {
            return "Waning Gibbous";
        } else if (f <= 0.75 + day) {
            return "Last Quarter";
        }
        return "Waning Crescent";
    }

    /** The time the text gives in the format, epoch ms; 0 when it does not parse. */
    public static long time(SimpleDateFormat format, String text) {
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A day or night half of a day that the source gives whole (OpenWeather, WeatherBit): the
     * day's tip as its long text, and the day's precipitation and wind. The caller sets its sky.
     */
    public static DayNightWeather half(OneDayWeather day) {
        DayNightWeather half = new DayNightWeather();
        half.setWeatherDescribeLong(day.getWeatherTip());
        half.setPrecipitationProbability(day.getPrecipitationProbability());
        half.setPrecipitation(day.getPrecipitation());
        half.setWindSpeed(day.getWindSpeed());
        half.setWindGust(day.getWindGust());
        half.setWindDirection(day.getWindDirection());
        half.setWindDirectionName(day.getWindDirectionName());
        return half;
    }

    /** The text with its first letter in upper case (OpenWeather writes "light rain"). */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
