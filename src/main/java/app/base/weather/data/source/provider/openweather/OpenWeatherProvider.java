/*
 * Fetches one One Call response for the city's coordinates and splits it into the current weather,
 * up to 24 coming hours, up to 8 days and the alerts, which fetchWeather stores on the city. The
 * hours are parsed before the current weather because the current chance of precipitation is
 * copied from the first kept hour. Each parser fills one entity per JSON item through the shared
 * helpers condition, setCondition, setWind, precipitation and percent, so every period takes its
 * sky, wind and amounts the same way. A missing hourly, daily or alerts section gives an empty
 * list, while a missing current object throws JSONException.
 */
package app.base.weather.data.source.provider.openweather;

import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeatherOpen;
import com.prisario.weather.entity.DayNightWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneDayWeatherOpen;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.entity.OneHoursWeatherOpen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.base.weather.data.source.provider.BaseProvider;
import app.base.weather.data.source.provider.Conditions;

/**
 * The OpenWeather source: one One Call request (metric units) gives the current weather, the
 * hours, 8 days and the alerts, parsed into CurrentWeatherOpen, OneHoursWeatherOpen and
 * OneDayWeatherOpen. OpenWeather gives wind in m/s, visibility in m and times in epoch seconds.
 * The key is the system property openweather.key.
 */
public class OpenWeatherProvider extends BaseProvider {
    public static final String SOURCE_KEY = "OpenWeatherSource";
    private static final String SERVICE_URL = "https://api.openweathermap.org";
    /**
     * These are caps on kept entries: parseHours stops after 24 hours that are not yet over, and
     * parseDays stops after 8 days; any further items in the response are not read.
     */
    static final int HOURS = 24;
    static final int DAYS = 8;

    @Override
    public String getSourceKey() {
        return SOURCE_KEY;
    }

    @Override
    protected void fetchWeather(City city, String language) throws IOException, JSONException {
        // The coordinates go out with four decimals through coordinate, and minutely data is
        // excluded. A failing request or an unparsable body throws before any city field is set,
        // so the city keeps its previous weather.
        String json = request(SERVICE_URL, "/data/3.0/onecall",
                "lat", coordinate(city.getLatitude()), "lon", coordinate(city.getLongitude()),
                "exclude", "minutely", "units", "metric", "lang", language,
                "appid", apiKey("openweather.key"));
        JSONObject root = new JSONObject(json);
        // One clock reading is taken so that every hour is judged against the same instant.
        long now = System.currentTimeMillis();
        List<OneHoursWeather> hours = parseHours(root.optJSONArray("hourly"), now);
        CurrentWeatherOpen current = parseCurrent(root.getJSONObject("current"));
        // The current weather carries no chance of precipitation: the coming hour's is shown.
        if (!hours.isEmpty()) {
            current.setPrecipitationProbability(hours.get(0).getPrecipitationProbability());
        }
        city.setCurrentWeather(current);
        city.setM24HoursWeather(hours);
        city.setM10DayWeather(parseDays(root.optJSONArray("daily")));
        city.setAlerts(parseAlerts(root.optJSONArray("alerts")));
    }

    /**
     * Locale.ENGLISH keeps the decimal separator a dot whatever the device locale, so 48.856613
     * becomes "48.8566".
     */
    static String coordinate(double degrees) {
        return String.format(Locale.ENGLISH, "%.4f", degrees);
    }

    private static CurrentWeatherOpen parseCurrent(JSONObject item) {
        CurrentWeatherOpen weather = new CurrentWeatherOpen();
        long time = item.optLong("dt");
        long sunrise = item.optLong("sunrise");
        long sunset = item.optLong("sunset");
        JSONObject condition = condition(item);
        String icon = condition == null ? "" : condition.optString("icon");
        // The icon ends in "d" by day and "n" by night; without it, sunrise and sunset decide.
        boolean day = !icon.isEmpty() ? !icon.endsWith("n") : sunrise == 0 || (time >= sunrise && time < sunset);
        weather.setDaytime(day);
        setCondition(weather, condition, day);
        weather.setTemperature(item.optDouble("temp", 0));
        weather.setFeelTemperature(item.optDouble("feels_like", 0));
        weather.setPressure((int) Math.round(item.optDouble("pressure", 0)));
        weather.setRelativeHumidity(item.optInt("humidity"));
        weather.setCloudCover(item.optInt("clouds"));
        weather.setUVIndexValue((int) Math.round(item.optDouble("uvi", 0)));
        // Visibility arrives in metres and is stored in km, so 10000 becomes 10.0.
        weather.setVisibility(item.optDouble("visibility", 0) / 1000d);
        weather.setPrecipitation(precipitation(item, "1h"));
        setWind(weather, item);
        return weather;
    }

    private static List<OneHoursWeather> parseHours(JSONArray array, long now) throws JSONException {
        List<OneHoursWeather> hours = new ArrayList<>();
        // The loop ends at the array's end or once 24 hours are kept; a null array gives an empty
        // list.
        for (int i = 0; array != null && i < array.length() && hours.size() < HOURS; i++) {
            JSONObject item = array.getJSONObject(i);
            // dt is in epoch seconds and becomes ms here. An hour is kept while it has not ended:
            // at 10:30, the 09:00 hour ends at 10:00 and is skipped, while the 10:00 hour ends at
            // 11:00 and becomes the first entry.
            long date = item.optLong("dt") * 1000L;
            // Hours from the current one on.
            if (date + 3600000L <= now) {
                continue;
            }
            OneHoursWeatherOpen hour = new OneHoursWeatherOpen();
            hour.setDate(date);
            JSONObject condition = condition(item);
            // The hour's day flag comes from its icon alone; no condition, or an icon not ending
            // in "n", counts as day.
            setCondition(hour, condition, condition == null || !condition.optString("icon").endsWith("n"));
            hour.setTemperature(item.optDouble("temp", 0));
            hour.setFeelTemperature(item.optDouble("feels_like", 0));
            hour.setPressure((int) Math.round(item.optDouble("pressure", 0)));
            hour.setRelativeHumidity(item.optInt("humidity"));
            hour.setVisibility(item.optDouble("visibility", 0) / 1000d);
            // The category is taken from the unrounded index and the stored value from the rounded
            // one.
            double uv = item.optDouble("uvi", 0);
            hour.setUVIndexValue((int) Math.round(uv));
            hour.setUVIndexCategory(Conditions.uvCategory(uv));
            hour.setPrecipitationProbability(percent(item.optDouble("pop", 0)));
            hour.setPrecipitation(precipitation(item, "1h"));
            setWind(hour, item);
            hours.add(hour);
        }
        return hours;
    }

    private static List<OneDayWeather> parseDays(JSONArray array) throws JSONException {
        List<OneDayWeather> days = new ArrayList<>();
        // A null array gives an empty list; days are taken from the first item on, with no check
        // against the current time.
        for (int i = 0; array != null && i < array.length() && days.size() < DAYS; i++) {
            JSONObject item = array.getJSONObject(i);
            OneDayWeatherOpen day = new OneDayWeatherOpen();
            // dt is midday of the day in the city's zone.
            day.setDate(item.optLong("dt") * 1000L);
            day.setSunRise(item.optLong("sunrise") * 1000L);
            day.setSunSet(item.optLong("sunset") * 1000L);
            day.setMoonRise(item.optLong("moonrise") * 1000L);
            day.setMoonSet(item.optLong("moonset") * 1000L);
            // Both moon phase values are set only when the field is present, so an absent field
            // leaves them unset rather than storing 0.
            if (item.has("moon_phase")) {
                double phase = item.optDouble("moon_phase", 0);
                day.setMoonPhaseNumber(phase);
                day.setMoonPhaseDescribe(Conditions.moonPhaseName(phase));
            }
            JSONObject temperature = item.optJSONObject("temp");
            if (temperature != null) {
                day.setMinTemperature(temperature.optDouble("min", 0));
                day.setMaxTemperature(temperature.optDouble("max", 0));
            }
            JSONObject feel = item.optJSONObject("feels_like");
            if (feel != null) {
                // The feel range covers whichever of the four parts exist: morn 12, day 20, eve 17
                // and night 10 give max 20 and min 10. With no part present, max stays below min
                // and nothing is set; a non-numeric part yields NaN, which also fails max >= min.
                double max = -Double.MAX_VALUE;
                double min = Double.MAX_VALUE;
                for (String part : new String[]{"morn", "day", "eve", "night"}) {
                    if (feel.has(part)) {
                        max = Math.max(max, feel.optDouble(part));
                        min = Math.min(min, feel.optDouble(part));
                    }
                }
                if (max >= min) {
                    day.setMaxFeelTemperature(max);
                    day.setMinFeelTemperature(min);
                }
            }
            double uv = item.optDouble("uvi", 0);
            day.setUVIndexValue((int) Math.round(uv));
            day.setUVIndexCategory(Conditions.uvCategory(uv));
            JSONObject condition = condition(item);
            // Days always take the day icon.
            setCondition(day, condition, true);
            day.setPrecipitationProbability(percent(item.optDouble("pop", 0)));
            // Daily rain and snow are plain mm numbers, not {"1h": mm} objects, so they are added
            // directly: rain 2.5 and snow 0.4 give 2.9, and a missing one counts as 0.
            day.setPrecipitation(item.optDouble("rain", 0) + item.optDouble("snow", 0));
            setWind(day, item);
            String summary = item.optString("summary");
            // The fallback tip is the phrase, so setCondition must run before this line.
            day.setWeatherTip(summary.isEmpty() ? day.getWeatherPhrase() : summary);
            // The day comes whole: both halves have its sky, the night with the night icon.
            day.setDaytimeWeather(half(day, condition, true));
            day.setEveningWeather(half(day, condition, false));
            days.add(day);
        }
        return days;
    }

    private static DayNightWeather half(OneDayWeather day, JSONObject condition, boolean daytime) {
        // Conditions.half receives the finished day, so parseDays calls this only after all the
        // day's fields are set.
        DayNightWeather half = Conditions.half(day);
        setCondition(half, condition, daytime);
        return half;
    }

    private static List<Alert> parseAlerts(JSONArray array) throws JSONException {
        List<Alert> alerts = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Alert alert = new Alert();
            String event = item.optString("event");
            long start = item.optLong("start") * 1000L;
            // The id XORs the event name's hash, shifted 20 bits left, with the start in ms, so
            // the same event with the same start gets the same id on each fetch.
            alert.setAlertId(((long) event.hashCode() << 20) ^ start);
            alert.setDescription(event);
            // The event name serves as both description and summary, the long text goes to text,
            // and sender_name fills both source and area.
            alert.setSummery(event);
            alert.setText(item.optString("description"));
            alert.setSource(item.optString("sender_name"));
            alert.setArea(item.optString("sender_name"));
            alert.setStartTime(start);
            alert.setEndTime(item.optLong("end") * 1000L);
            // OpenWeather gives no severity: alerts are shown in orange.
            alert.setColorRed(255);
            alert.setColorGreen(165);
            alert.setColorBlue(0);
            alerts.add(alert);
        }
        return alerts;
    }

    private static JSONObject condition(JSONObject item) {
        JSONArray weather = item.optJSONArray("weather");
        // Only the first entry of the weather array is used; a missing or empty array gives null.
        return weather == null ? null : weather.optJSONObject(0);
    }

    private static void setCondition(BaseWeather weather, JSONObject condition, boolean day) {
        if (condition != null) {
            // A missing id falls back to 800. With no condition, the icon and phrase are left as
            // they were.
            weather.setWeatherIcon(Conditions.iconOfCode(condition.optInt("id", 800), day));
            weather.setWeatherPhrase(Conditions.capitalize(condition.optString("description")));
        }
    }

    /** Wind in m/s and degrees; speeds are stored in km/h. */
    private static void setWind(BaseWeather weather, JSONObject item) {
        // For example, 5 m/s becomes 18 km/h; a missing wind_gust gives 0.
        weather.setWindSpeed(item.optDouble("wind_speed", 0) * 3.6);
        weather.setWindGust(item.optDouble("wind_gust", 0) * 3.6);
        double direction = item.optDouble("wind_deg", 0);
        weather.setWindDirection(direction);
        weather.setWindDirectionName(Conditions.compass(direction));
    }

    /** Rain plus snow of the period ({"1h": mm}), in mm. */
    private static double precipitation(JSONObject item, String period) {
        double total = 0;
        for (String kind : new String[]{"rain", "snow"}) {
            JSONObject amount = item.optJSONObject(kind);
            if (amount != null) {
                // For example, {"rain": {"1h": 0.4}, "snow": {"1h": 0.2}} gives 0.6; a kind that
                // is missing or lacks the period adds 0.
                total += amount.optDouble(period, 0);
            }
        }
        return total;
    }

    private static int percent(double fraction) {
        // pop is a fraction from 0 to 1: 0.37 gives 37, and 0.125 rounds to 13.
        return (int) Math.round(fraction * 100);
    }
}
