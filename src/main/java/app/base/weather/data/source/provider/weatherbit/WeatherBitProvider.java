/*
 * Makes four WeatherBit requests for the city's coordinates (current, hourly, daily and alerts),
 * and only then parses the responses and stores the results on the city. The hours are parsed
 * before the current observation because the observation's chance of precipitation is copied from
 * the first kept hour, and the daily list is parsed in the zone that the daily response names.
 * Every period shares setCondition and setWind, which read the same field names across endpoints
 * except for the gust field, which the caller passes in. A missing hourly, daily or alerts array
 * gives an empty list, but a missing or empty current data array throws JSONException.
 */
package app.base.weather.data.source.provider.weatherbit;

import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeatherBit;
import com.prisario.weather.entity.DayNightWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneDayWeatherBit;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.entity.OneHoursWeatherBit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.base.weather.data.source.provider.BaseProvider;
import app.base.weather.data.source.provider.Conditions;

/**
 * The WeatherBit source (API v2.0, metric units): the current observation, 24 hours, 16 days and
 * the alerts, parsed into CurrentWeatherBit, OneHoursWeatherBit and OneDayWeatherBit. WeatherBit
 * gives wind in m/s, visibility in km, pressure in mb and times in epoch seconds. The key is the
 * system property weatherbit.key.
 */
public class WeatherBitProvider extends BaseProvider {
    public static final String SOURCE_KEY = "WeatherBitSource";
    private static final String SERVICE_URL = "https://api.weatherbit.io";
    /**
     * These are sent as the hour and day counts of the forecast requests and are reused as caps in
     * the parsers, so longer responses are still trimmed.
     */
    static final int HOURS = 24;
    static final int DAYS = 16;

    @Override
    public String getSourceKey() {
        return SOURCE_KEY;
    }

    @Override
    protected void fetchWeather(City city, String language) throws IOException, JSONException {
        // Locale.ENGLISH keeps a dot separator, so -33.868820 becomes "-33.8688".
        String lat = String.format(Locale.ENGLISH, "%.4f", city.getLatitude());
        String lon = String.format(Locale.ENGLISH, "%.4f", city.getLongitude());
        String key = apiKey("weatherbit.key");
        // The four requests run one after another with the same coordinates and key, and any
        // failing one throws before a city field is set. The alerts request sends no units or
        // language.
        JSONObject current = new JSONObject(request(SERVICE_URL, "/v2.0/current",
                "lat", lat, "lon", lon, "units", "M", "lang", language, "key", key));
        JSONObject hourly = new JSONObject(request(SERVICE_URL, "/v2.0/forecast/hourly",
                "lat", lat, "lon", lon, "hours", String.valueOf(HOURS), "units", "M", "lang", language, "key", key));
        JSONObject daily = new JSONObject(request(SERVICE_URL, "/v2.0/forecast/daily",
                "lat", lat, "lon", lon, "days", String.valueOf(DAYS), "units", "M", "lang", language, "key", key));
        JSONObject alerts = new JSONObject(request(SERVICE_URL, "/v2.0/alerts",
                "lat", lat, "lon", lon, "key", key));

        // One clock reading is taken so that every hour is judged against the same instant.
        long now = System.currentTimeMillis();
        List<OneHoursWeather> hours = parseHours(hourly.optJSONArray("data"), now);
        CurrentWeatherBit weather = parseCurrent(current.getJSONArray("data").getJSONObject(0));
        // The observation carries no chance of precipitation: the coming hour's is shown.
        if (!hours.isEmpty()) {
            weather.setPrecipitationProbability(hours.get(0).getPrecipitationProbability());
        }
        // The daily response's timezone name sets the zone for its dates, and an empty name falls
        // back to the city's zone. TimeZone.getTimeZone turns an unknown name into GMT.
        String zone = daily.optString("timezone");
        city.setCurrentWeather(weather);
        city.setM24HoursWeather(hours);
        city.setM10DayWeather(parseDays(daily.optJSONArray("data"),
                zone.isEmpty() ? city.getTimeZone() : TimeZone.getTimeZone(zone)));
        city.setAlerts(parseAlerts(alerts.optJSONArray("alerts")));
    }

    private static CurrentWeatherBit parseCurrent(JSONObject item) {
        CurrentWeatherBit weather = new CurrentWeatherBit();
        // Only "n" gives night; a missing or other value counts as day.
        boolean day = !"n".equals(item.optString("pod"));
        weather.setDaytime(day);
        setCondition(weather, item, day);
        weather.setTemperature(item.optDouble("temp", 0));
        weather.setFeelTemperature(item.optDouble("app_temp", 0));
        weather.setPressure((int) Math.round(item.optDouble("pres", 0)));
        weather.setRelativeHumidity((int) Math.round(item.optDouble("rh", 0)));
        weather.setCloudCover(item.optInt("clouds"));
        weather.setUVIndexValue((int) Math.round(item.optDouble("uv", 0)));
        // Visibility and precipitation are stored as given, in km and mm, with no conversion.
        weather.setVisibility(item.optDouble("vis", 0));
        weather.setPrecipitation(item.optDouble("precip", 0));
        // The observation names its gust field "gust", while the forecasts use "wind_gust_spd".
        setWind(weather, item, "gust");
        return weather;
    }

    private static List<OneHoursWeather> parseHours(JSONArray array, long now) throws JSONException {
        List<OneHoursWeather> hours = new ArrayList<>();
        for (int i = 0; array != null && i < array.length() && hours.size() < HOURS; i++) {
            JSONObject item = array.getJSONObject(i);
            // ts is in epoch seconds. An hour that has ended by now is skipped: at 10:30 the 09:00
            // hour goes, and the 10:00 hour becomes the first entry.
            long date = item.optLong("ts") * 1000L;
            if (date + 3600000L <= now) {
                continue;
            }
            OneHoursWeatherBit hour = new OneHoursWeatherBit();
            hour.setDate(date);
            setCondition(hour, item, !"n".equals(item.optString("pod")));
            hour.setTemperature(item.optDouble("temp", 0));
            hour.setFeelTemperature(item.optDouble("app_temp", 0));
            hour.setPressure((int) Math.round(item.optDouble("pres", 0)));
            hour.setRelativeHumidity((int) Math.round(item.optDouble("rh", 0)));
            hour.setVisibility(item.optDouble("vis", 0));
            double uv = item.optDouble("uv", 0);
            hour.setUVIndexValue((int) Math.round(uv));
            hour.setUVIndexCategory(Conditions.uvCategory(uv));
            // pop arrives as a whole percent and is stored unchanged; a missing value gives 0.
            hour.setPrecipitationProbability(item.optInt("pop"));
            hour.setPrecipitation(item.optDouble("precip", 0));
            setWind(hour, item, "wind_gust_spd");
            hours.add(hour);
        }
        return hours;
    }

    private static List<OneDayWeather> parseDays(JSONArray array, TimeZone zone) throws JSONException {
        // The format runs in the response's zone, so each date parses to that zone's local
        // midnight rather than the device's.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(zone);
        List<OneDayWeather> days = new ArrayList<>();
        for (int i = 0; array != null && i < array.length() && days.size() < DAYS; i++) {
            JSONObject item = array.getJSONObject(i);
            OneDayWeatherBit day = new OneDayWeatherBit();
            try {
                // The start of the local day.
                day.setDate(format.parse(item.optString("valid_date")).getTime());
            } catch (ParseException e) {
                // A missing or unparsable valid_date throws ParseException, and the day then falls
                // back to ts, converted from seconds to ms.
                day.setDate(item.optLong("ts") * 1000L);
            }
            day.setSunRise(item.optLong("sunrise_ts") * 1000L);
            day.setSunSet(item.optLong("sunset_ts") * 1000L);
            day.setMoonRise(item.optLong("moonrise_ts") * 1000L);
            day.setMoonSet(item.optLong("moonset_ts") * 1000L);
            // Both moon phase values are set only when the field is present; otherwise they are
            // left unset.
            if (item.has("moon_phase_lunation")) {
                double phase = item.optDouble("moon_phase_lunation", 0);
                day.setMoonPhaseNumber(phase);
                day.setMoonPhaseDescribe(Conditions.moonPhaseName(phase));
            }
            day.setMaxTemperature(item.optDouble("max_temp", 0));
            day.setMinTemperature(item.optDouble("min_temp", 0));
            day.setMaxFeelTemperature(item.optDouble("app_max_temp", 0));
            day.setMinFeelTemperature(item.optDouble("app_min_temp", 0));
            double uv = item.optDouble("uv", 0);
            day.setUVIndexValue((int) Math.round(uv));
            day.setUVIndexCategory(Conditions.uvCategory(uv));
            // Days always take the day icon. The tip on the next line copies the phrase, so this
            // call must come first.
            setCondition(day, item, true);
            day.setWeatherTip(day.getWeatherPhrase());
            day.setPrecipitationProbability(item.optInt("pop"));
            day.setPrecipitation(item.optDouble("precip", 0));
            setWind(day, item, "wind_gust_spd");
            // The day comes whole: both halves have its sky, the night with the night icon.
            day.setDaytimeWeather(half(day, item, true));
            day.setEveningWeather(half(day, item, false));
            days.add(day);
        }
        return days;
    }

    private static DayNightWeather half(OneDayWeather day, JSONObject item, boolean daytime) {
        // The day's tip is its phrase (set in parseDays).
        DayNightWeather half = Conditions.half(day);
        setCondition(half, item, daytime);
        return half;
    }

    private static List<Alert> parseAlerts(JSONArray array) throws JSONException {
        // Alert times are read as UTC date-times with no offset in the string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Alert> alerts = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Alert alert = new Alert();
            String title = item.optString("title");
            // onset_utc is used when present, else effective_utc; ends_utc and expires_utc pair
            // the same way for the end time.
            long start = Conditions.time(format, item.optString("onset_utc", item.optString("effective_utc")));
            // The id XORs the title's hash, shifted 20 bits left, with the start, so the same
            // alert gets the same id on each fetch.
            alert.setAlertId(((long) title.hashCode() << 20) ^ start);
            alert.setDescription(title);
            alert.setSummery(title);
            alert.setText(item.optString("description"));
            alert.setSource(item.optString("uri"));
            JSONArray regions = item.optJSONArray("regions");
            // join quotes each region, so the quotes are stripped: regions North and Coast give
            // North, Coast. A missing array gives an empty area.
            alert.setArea(regions == null ? "" : regions.join(", ").replace("\"", ""));
            alert.setStartTime(start);
            alert.setEndTime(Conditions.time(format, item.optString("ends_utc", item.optString("expires_utc"))));
            // Severity: Advisory yellow, Watch orange, Warning red.
            String severity = item.optString("severity");
            alert.setColorRed(255);
            // Only the exact strings Warning and Watch are matched; Advisory, an empty severity or
            // any other value gets green 215.
            alert.setColorGreen("Warning".equals(severity) ? 0 : "Watch".equals(severity) ? 165 : 215);
            alert.setColorBlue(0);
            alerts.add(alert);
        }
        return alerts;
    }

    /** {"weather": {"code": 803, "description": "Broken clouds"}}. */
    private static void setCondition(BaseWeather weather, JSONObject item, boolean day) {
        JSONObject condition = item.optJSONObject("weather");
        if (condition != null) {
            // A missing code falls back to 800, and the description is used as given, without
            // capitalizing. A missing weather object leaves the icon and phrase unset.
            weather.setWeatherIcon(Conditions.iconOfCode(condition.optInt("code", 800), day));
            weather.setWeatherPhrase(condition.optString("description"));
        }
    }

    /** Wind in m/s and degrees; speeds are stored in km/h. */
    private static void setWind(BaseWeather weather, JSONObject item, String gustField) {
        // For example, 5 m/s becomes 18 km/h; a missing gust field gives 0.
        weather.setWindSpeed(item.optDouble("wind_spd", 0) * 3.6);
        weather.setWindGust(item.optDouble(gustField, 0) * 3.6);
        double direction = item.optDouble("wind_dir", 0);
        weather.setWindDirection(direction);
        String name = item.optString("wind_cdir");
        // The response's own compass name is preferred; a name is computed from the degrees only
        // when that field is empty.
        weather.setWindDirectionName(name.isEmpty() ? Conditions.compass(direction) : name);
    }
}
