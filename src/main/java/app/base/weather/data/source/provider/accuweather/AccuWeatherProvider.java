/*
 * Turns AccuWeather's JSON answers into the plain entity classes for one city. fetchWeather
 * requests the current conditions, the hourly and the daily forecast and the alerts with the city
 * key and language, hands each answer to its own parse method, and only then sets the four results
 * on the city. Fields are read with opt getters, so a missing field leaves 0, "" or the stated
 * default instead of failing. An answer whose top-level array or object can't be read, or a
 * failing service call, throws out of fetchWeather.
 */
package app.base.weather.data.source.provider.accuweather;

import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.DayNightWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.base.weather.data.source.provider.BaseProvider;
import app.common.weather.module.data.remote.accu.AccuWeatherService;

/**
 * The AccuWeather source: current conditions, 24 hours, 10 days and alerts from the AccuWeather
 * API (metric units), into the plain entity classes.
 */
public class AccuWeatherProvider extends BaseProvider {
    /**
     * BaseProvider uses this key to name this source's cache entries and to prefix its
     * pending-request keys.
     */
    public static final String SOURCE_KEY = "AccuWeatherSource";

    @Override
    public String getSourceKey() {
        return SOURCE_KEY;
    }

    @Override
    protected void fetchWeather(City city, String language) throws IOException, JSONException {
        String key = city.getCityKey();
        // All four calls run before anything is set on the city, so a failure in any of them
        // leaves the city without a partial result.
        CurrentWeather current = parseCurrent(AccuWeatherService.getCurrentConditions(key, language));
        List<OneHoursWeather> hours = parseHours(AccuWeatherService.getHourlyForecast(key, language));
        List<OneDayWeather> days = parseDays(AccuWeatherService.getDailyForecast(key, language));
        List<Alert> alerts = parseAlerts(AccuWeatherService.getAlerts(key, language));
        // The current conditions carry no chance of precipitation: the coming hour's is shown.
        if (!hours.isEmpty()) {
            // This takes the first hour of the list; with no hours, the probability is left unset.
            current.setPrecipitationProbability(hours.get(0).getPrecipitationProbability());
        }
        city.setCurrentWeather(current);
        city.setM24HoursWeather(hours);
        city.setM10DayWeather(days);
        city.setAlerts(alerts);
    }

    private static CurrentWeather parseCurrent(String json) throws JSONException {
        // The conditions come as an array whose first element is read; an empty array makes
        // getJSONObject throw, which fails the whole fetch.
        JSONObject observation = new JSONArray(json).getJSONObject(0);
        CurrentWeather weather = new CurrentWeather();
        weather.setWeatherIcon(observation.optInt("WeatherIcon"));
        weather.setWeatherPhrase(observation.optString("WeatherText"));
        // A missing IsDayTime counts as daytime.
        weather.setDaytime(observation.optBoolean("IsDayTime", true));
        weather.setTemperature(metric(observation.optJSONObject("Temperature")));
        weather.setFeelTemperature(metric(observation.optJSONObject("RealFeelTemperature")));
        weather.setRelativeHumidity(observation.optInt("RelativeHumidity"));
        weather.setCloudCover(observation.optInt("CloudCover"));
        weather.setUVIndexValue(observation.optInt("UVIndex"));
        weather.setVisibility(metric(observation.optJSONObject("Visibility")));
        weather.setCeiling(metric(observation.optJSONObject("Ceiling")));
        // Pressure is rounded to a whole number, e.g. 1013.6 becomes 1014.
        weather.setPressure((int) Math.round(metric(observation.optJSONObject("Pressure"))));
        JSONObject wind = observation.optJSONObject("Wind");
        if (wind != null) {
            weather.setWindSpeed(metric(wind.optJSONObject("Speed")));
            setDirection(weather, wind.optJSONObject("Direction"));
        }
        JSONObject gust = observation.optJSONObject("WindGust");
        if (gust != null) {
            weather.setWindGust(metric(gust.optJSONObject("Speed")));
        }
        JSONObject summary = observation.optJSONObject("PrecipitationSummary");
        if (summary != null) {
            // Precipitation is the amount over the past hour.
            weather.setPrecipitation(metric(summary.optJSONObject("PastHour")));
        }
        return weather;
    }

    private static List<OneHoursWeather> parseHours(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<OneHoursWeather> hours = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            OneHoursWeather hour = new OneHoursWeather();
            // Epoch seconds become milliseconds, e.g. 3600 becomes 3600000; a missing field gives
            // 0.
            hour.setDate(item.optLong("EpochDateTime") * 1000L);
            hour.setWeatherIcon(item.optInt("WeatherIcon"));
            hour.setWeatherPhrase(item.optString("IconPhrase"));
            // Hourly items hold their measures as {"Value": v} directly, so value is used here
            // instead of metric.
            hour.setTemperature(value(item.optJSONObject("Temperature")));
            hour.setFeelTemperature(value(item.optJSONObject("RealFeelTemperature")));
            hour.setRelativeHumidity(item.optInt("RelativeHumidity"));
            hour.setVisibility(value(item.optJSONObject("Visibility")));
            hour.setUVIndexValue(item.optInt("UVIndex"));
            hour.setUVIndexCategory(item.optString("UVIndexText"));
            hour.setPrecipitationProbability(item.optInt("PrecipitationProbability"));
            hour.setPrecipitation(value(item.optJSONObject("TotalLiquid")));
            setWind(hour, item);
            hours.add(hour);
        }
        return hours;
    }

    private static List<OneDayWeather> parseDays(String json) throws JSONException {
        // The days sit under DailyForecasts; getJSONArray throws when that key is missing or not
        // an array.
        JSONArray array = new JSONObject(json).getJSONArray("DailyForecasts");
        List<OneDayWeather> days = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            OneDayWeather day = new OneDayWeather();
            day.setDate(item.optLong("EpochDate") * 1000L);
            JSONObject sun = item.optJSONObject("Sun");
            if (sun != null) {
                // Sun and moon times come in epoch seconds and are stored in milliseconds; a
                // missing Sun or Moon object leaves its times unset.
                day.setSunRise(sun.optLong("EpochRise") * 1000L);
                day.setSunSet(sun.optLong("EpochSet") * 1000L);
            }
            JSONObject moon = item.optJSONObject("Moon");
            if (moon != null) {
                day.setMoonRise(moon.optLong("EpochRise") * 1000L);
                day.setMoonSet(moon.optLong("EpochSet") * 1000L);
                day.setMoonPhaseDescribe(moonPhaseName(moon.optString("Phase")));
                // The age is turned into a fraction of a 29.53-day cycle, e.g. 14.765 gives 0.5;
                // without Age the number is left unset.
                if (moon.has("Age")) {
                    day.setMoonPhaseNumber(moon.optDouble("Age") / 29.53);
                }
            }
            JSONObject temperature = item.optJSONObject("Temperature");
            if (temperature != null) {
                day.setMinTemperature(value(temperature.optJSONObject("Minimum")));
                day.setMaxTemperature(value(temperature.optJSONObject("Maximum")));
            }
            JSONObject feel = item.optJSONObject("RealFeelTemperature");
            if (feel != null) {
                day.setMinFeelTemperature(value(feel.optJSONObject("Minimum")));
                day.setMaxFeelTemperature(value(feel.optJSONObject("Maximum")));
            }
            JSONArray airAndPollen = item.optJSONArray("AirAndPollen");
            // The null check in the loop condition skips days without AirAndPollen; if there are
            // several UVIndex entries, the last one wins.
            for (int j = 0; airAndPollen != null && j < airAndPollen.length(); j++) {
                JSONObject entry = airAndPollen.getJSONObject(j);
                if ("UVIndex".equals(entry.optString("Name"))) {
                    day.setUVIndexValue(entry.optInt("Value"));
                    day.setUVIndexCategory(entry.optString("Category"));
                }
            }
            // parseHalf returns an empty half for a missing Day or Night, so the day-level lines
            // below never dereference null.
            DayNightWeather daytime = parseHalf(item.optJSONObject("Day"));
            DayNightWeather evening = parseHalf(item.optJSONObject("Night"));
            day.setDaytimeWeather(daytime);
            day.setEveningWeather(evening);
            // The day as a whole: the daytime half's sky and wind, both halves' precipitation.
            day.setWeatherIcon(daytime.getWeatherIcon());
            day.setWeatherPhrase(daytime.getWeatherPhrase());
            // The tip is the Day half's ShortPhrase, or "" when the day has no Day object.
            day.setWeatherTip(item.optJSONObject("Day") == null ? "" : item.getJSONObject("Day").optString("ShortPhrase"));
            // The chance is the higher half's, e.g. 40 by day and 70 at night give 70, while the
            // amounts add, e.g. 1.2 and 0.5 mm give 1.7.
            day.setPrecipitationProbability(Math.max(daytime.getPrecipitationProbability(), evening.getPrecipitationProbability()));
            day.setPrecipitation(daytime.getPrecipitation() + evening.getPrecipitation());
            day.setWindSpeed(daytime.getWindSpeed());
            day.setWindGust(daytime.getWindGust());
            day.setWindDirection(daytime.getWindDirection());
            day.setWindDirectionName(daytime.getWindDirectionName());
            days.add(day);
        }
        return days;
    }

    private static DayNightWeather parseHalf(JSONObject half) {
        DayNightWeather weather = new DayNightWeather();
        if (half == null) {
            return weather;
        }
        // Halves name their icon Icon, where current and hourly items say WeatherIcon.
        weather.setWeatherIcon(half.optInt("Icon"));
        weather.setWeatherPhrase(half.optString("IconPhrase"));
        weather.setWeatherDescribeLong(half.optString("LongPhrase"));
        weather.setPrecipitationProbability(half.optInt("PrecipitationProbability"));
        weather.setPrecipitation(value(half.optJSONObject("TotalLiquid")));
        setWind(weather, half);
        return weather;
    }

    private static List<Alert> parseAlerts(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Alert> alerts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Alert alert = new Alert();
            alert.setAlertId(item.optLong("AlertID"));
            JSONObject description = item.optJSONObject("Description");
            if (description != null) {
                alert.setDescription(description.optString("Localized"));
            }
            alert.setSource(item.optString("Source"));
            JSONArray areas = item.optJSONArray("Area");
            // Only the first area is read; optJSONObject(0) gives null for an empty array, leaving
            // the area, summary, text and times unset.
            JSONObject area = areas == null ? null : areas.optJSONObject(0);
            if (area != null) {
                alert.setArea(area.optString("Name"));
                alert.setSummery(area.optString("Summary"));
                alert.setText(area.optString("Text"));
                // Start and end come in epoch seconds and are stored in milliseconds.
                alert.setStartTime(area.optLong("EpochStartTime") * 1000L);
                alert.setEndTime(area.optLong("EpochEndTime") * 1000L);
            }
            JSONObject color = item.optJSONObject("Color");
            if (color != null) {
                // Each colour channel is copied as an integer; a missing Color object leaves all
                // three unset.
                alert.setColorRed(color.optInt("Red"));
                alert.setColorGreen(color.optInt("Green"));
                alert.setColorBlue(color.optInt("Blue"));
            }
            alerts.add(alert);
        }
        return alerts;
    }

    /**
     * Shared by hourly items and day halves, which carry Wind and WindGust in the same shape; a
     * missing object leaves its fields unset.
     */
    private static void setWind(BaseWeather weather, JSONObject item) {
        JSONObject wind = item.optJSONObject("Wind");
        if (wind != null) {
            weather.setWindSpeed(value(wind.optJSONObject("Speed")));
            setDirection(weather, wind.optJSONObject("Direction"));
        }
        JSONObject gust = item.optJSONObject("WindGust");
        if (gust != null) {
            weather.setWindGust(value(gust.optJSONObject("Speed")));
        }
    }

    private static void setDirection(BaseWeather weather, JSONObject direction) {
        if (direction != null) {
            // A missing Degrees gives 0.
            weather.setWindDirection(direction.optDouble("Degrees", 0));
            weather.setWindDirectionName(direction.optString("Localized"));
        }
    }

    /** {"Metric": {"Value": v}} → v. */
    private static double metric(JSONObject measure) {
        // Gives 0 when either the measure or its Metric object is missing, e.g. {"Metric":
        // {"Value": 12.5}} gives 12.5.
        return measure == null ? 0 : value(measure.optJSONObject("Metric"));
    }

    /** {"Value": v} → v. */
    private static double value(JSONObject measure) {
        return measure == null ? 0 : measure.optDouble("Value", 0);
    }

    /** AccuWeather's phase names ("WaxingCrescent", "First"...) as the app names them. */
    private static String moonPhaseName(String phase) {
        // optString yields "" for a missing Phase, which falls to the default like any unknown
        // name.
        switch (phase) {
            case "New":
                return "New Moon";
            case "WaxingCrescent":
                return "Waxing Crescent";
            case "First":
                return "First Quarter";
            case "WaxingGibbous":
                return "Waxing Gibbous";
            case "Full":
                return "Full Moon";
            case "WaningGibbous":
                return "Waning Gibbous";
            case "Last":
                return "Last Quarter";
            case "WaningCrescent":
                return "Waning Crescent";
            default:
                return "";
        }
    }
}
