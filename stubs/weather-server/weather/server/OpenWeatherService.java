/*
 * Part of the weather services' stand-in: OpenWeather's One Call API (GET /data/3.0/onecall with
 * lat, lon, appid, units, exclude, lang), answered in its JSON shape for the city of cities.txt
 * nearest to the position, from Weather's values at the time of the request: current, 48 hours,
 * 8 days and the alerts. units: metric (°C, m/s), imperial (°F, mph), else standard (K, m/s).
 */
package weather.server;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static weather.server.Json.arr;
import static weather.server.Json.obj;

public final class OpenWeatherService implements WeatherServer.Handler {
    private static final long HOUR = 3600000L;

    @Override
    public String answer(String path, Map<String, String> query) {
        if (!path.equals("/data/3.0/onecall") && !path.equals("/data/2.5/onecall")) {
            return null;
        }
        String key = query.get("appid");
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid API key");
        }
        double[] position = position(query.get("lat"), query.get("lon"));
        if (position == null) {
            return null;
        }
        CityData.Row row = CityData.nearest(position[0], position[1]);
        String units = query.containsKey("units") ? query.get("units") : "standard";
        List<String> exclude = Arrays.asList(query.containsKey("exclude") ? query.get("exclude").split(",") : new String[0]);
        long now = System.currentTimeMillis();

        Map<String, Object> root = obj(
                "lat", position[0], "lon", position[1],
                "timezone", row.zone.getId(),
                "timezone_offset", row.zone.getRules().getOffset(Instant.ofEpochMilli(now)).getTotalSeconds());
        if (!exclude.contains("current")) {
            root.put("current", current(row, now, units));
        }
        if (!exclude.contains("hourly")) {
            List<Object> hours = new ArrayList<>();
            long start = now - now % HOUR;
            for (int i = 0; i < 48; i++) {
                hours.add(hour(row, start + i * HOUR, units));
            }
            root.put("hourly", hours);
        }
        if (!exclude.contains("daily")) {
            List<Object> days = new ArrayList<>();
            LocalDate today = Weather.dateAt(row, now);
            for (int i = 0; i < 8; i++) {
                days.add(day(row, today.plusDays(i), units));
            }
            root.put("daily", days);
        }
        if (!exclude.contains("alerts")) {
            List<Object> alerts = new ArrayList<>();
            for (Weather.Alert alert : Weather.alerts(row, now)) {
                alerts.add(obj("sender_name", row.country + " Meteorological Service",
                        "event", alert.title, "start", alert.start / 1000, "end", alert.end / 1000,
                        "description", alert.text, "tags", arr(alert.type)));
            }
            // OpenWeather leaves the list out when no alert is in force.
            if (!alerts.isEmpty()) {
                root.put("alerts", alerts);
            }
        }
        return Json.write(root);
    }

    private static Map<String, Object> current(CityData.Row row, long now, String units) {
        Weather.Hour hour = Weather.at(row, now);
        long[] sun = Weather.sun(row, Weather.dateAt(row, now));
        Map<String, Object> item = obj("dt", now / 1000, "sunrise", sun[0] / 1000, "sunset", sun[1] / 1000);
        fill(item, hour, units);
        return item;
    }

    private static Map<String, Object> hour(CityData.Row row, long time, String units) {
        Weather.Hour hour = Weather.at(row, time);
        Map<String, Object> item = obj("dt", time / 1000);
        fill(item, hour, units);
        item.put("pop", hour.precipitationProbability / 100.0);
        return item;
    }

    private static void fill(Map<String, Object> item, Weather.Hour hour, String units) {
        item.put("temp", temperature(hour.temperature, units));
        item.put("feels_like", temperature(hour.feelTemperature, units));
        item.put("pressure", hour.pressure);
        item.put("humidity", hour.humidity);
        item.put("dew_point", temperature(hour.dewPoint, units));
        item.put("uvi", (double) hour.uvIndex);
        item.put("clouds", hour.cloudCover);
        item.put("visibility", (int) Math.min(10000, Math.round(hour.visibility * 1000)));
        item.put("wind_speed", speed(hour.windSpeed, units));
        item.put("wind_deg", hour.windDirection);
        item.put("wind_gust", speed(hour.windGust, units));
        item.put("weather", arr(condition(hour.icon, hour.daylight)));
        if (hour.precipitation > 0) {
            item.put(isSnow(hour.icon) ? "snow" : "rain", obj("1h", hour.precipitation));
        }
    }

    private static Map<String, Object> day(CityData.Row row, LocalDate date, String units) {
        Weather.Day day = Weather.day(row, date);
        Weather.Hour morning = Weather.at(row, day.start + 6 * HOUR);
        Weather.Hour noon = Weather.at(row, day.start + 12 * HOUR);
        Weather.Hour evening = Weather.at(row, day.start + 18 * HOUR);
        Weather.Hour night = Weather.at(row, day.start + 22 * HOUR);
        Map<String, Object> condition = condition(day.dayIcon, true);
        Map<String, Object> item = obj(
                "dt", (day.start + 12 * HOUR) / 1000,
                "sunrise", day.sunrise / 1000, "sunset", day.sunset / 1000,
                "moonrise", day.moonrise / 1000, "moonset", day.moonset / 1000,
                "moon_phase", Math.round(day.moonAge / 29.530588 * 100) / 100.0,
                "summary", "Expect a day of " + condition.get("description"),
                "temp", obj("day", temperature(noon.temperature, units),
                        "min", temperature(day.minTemperature, units),
                        "max", temperature(day.maxTemperature, units),
                        "night", temperature(night.temperature, units),
                        "eve", temperature(evening.temperature, units),
                        "morn", temperature(morning.temperature, units)),
                "feels_like", obj("day", temperature(noon.feelTemperature, units),
                        "night", temperature(night.feelTemperature, units),
                        "eve", temperature(evening.feelTemperature, units),
                        "morn", temperature(morning.feelTemperature, units)),
                "pressure", day.pressure, "humidity", day.humidity,
                "dew_point", temperature(noon.dewPoint, units),
                "wind_speed", speed(day.windSpeed, units), "wind_deg", day.windDirection,
                "wind_gust", speed(day.windGust, units),
                "weather", arr(condition), "clouds", day.dayCloudCover,
                "pop", Math.max(day.dayPrecipitationProbability, day.nightPrecipitationProbability) / 100.0);
        double precipitation = Weather.round1(day.dayPrecipitation + day.nightPrecipitation);
        if (precipitation > 0) {
            item.put(isSnow(day.dayIcon) ? "snow" : "rain", precipitation);
        }
        item.put("uvi", (double) day.uvIndex);
        return item;
    }

    /** OpenWeather's condition of an AccuWeather icon number: id, group, description, icon. */
    private static Map<String, Object> condition(int icon, boolean daylight) {
        Object[] c;
        switch (icon) {
            case 2:
            case 34:
                c = new Object[]{801, "Clouds", "few clouds", "02"};
                break;
            case 3:
            case 35:
                c = new Object[]{802, "Clouds", "scattered clouds", "03"};
                break;
            case 6:
            case 38:
                c = new Object[]{803, "Clouds", "broken clouds", "04"};
                break;
            case 7:
            case 8:
                c = new Object[]{804, "Clouds", "overcast clouds", "04"};
                break;
            case 12:
            case 40:
                c = new Object[]{521, "Rain", "shower rain", "09"};
                break;
            case 18:
                c = new Object[]{501, "Rain", "moderate rain", "10"};
                break;
            case 19:
            case 43:
                c = new Object[]{600, "Snow", "light snow", "13"};
                break;
            case 22:
                c = new Object[]{601, "Snow", "snow", "13"};
                break;
            default:
                c = new Object[]{800, "Clear", "clear sky", "01"};
                break;
        }
        return obj("id", c[0], "main", c[1], "description", c[2], "icon", c[3] + (daylight ? "d" : "n"));
    }

    private static boolean isSnow(int icon) {
        return icon == 19 || icon == 22 || icon == 43;
    }

    private static double temperature(double celsius, String units) {
        if ("metric".equals(units)) {
            return Weather.round1(celsius);
        } else if ("imperial".equals(units)) {
            return Weather.round1(celsius * 9 / 5 + 32);
        }
        return Math.round((celsius + 273.15) * 100) / 100.0;
    }

    /** km/h as m/s, or mph for imperial units. */
    private static double speed(double kmh, String units) {
        return Math.round(kmh / ("imperial".equals(units) ? 1.609344 : 3.6) * 100) / 100.0;
    }

    /** The position of the query, or null when it is missing or out of range. */
    static double[] position(String lat, String lon) {
        try {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lon);
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                return null;
            }
            return new double[]{latitude, longitude};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }
}
