/*
 * Part of the weather services' stand-in: WeatherBit's API v2.0 (GET /v2.0/current,
 * /v2.0/forecast/hourly with hours, /v2.0/forecast/daily with days, /v2.0/alerts; each with lat,
 * lon, key, units, lang), answered in its JSON shape for the city of cities.txt nearest to the
 * position, from Weather's values at the time of the request. units: M (°C, m/s, mm, km; the
 * default), I (°F, mph, in, mi), S (K, m/s, mm, km).
 */
package weather.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static weather.server.Json.obj;

public final class WeatherBitService implements WeatherServer.Handler {
    private static final long HOUR = 3600000L;
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final String[] COMPASS_FULL = {"north", "north-northeast", "northeast",
            "east-northeast", "east", "east-southeast", "southeast", "south-southeast", "south",
            "south-southwest", "southwest", "west-southwest", "west", "west-northwest", "northwest",
            "north-northwest"};
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public String answer(String path, Map<String, String> query) {
        String key = query.get("key");
        // Any key that is not blank is accepted in this stub, unlike WeatherBit, which rejects a
        // key it has not issued.
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("API key not valid, or not yet activated.");
        }
        double[] position = OpenWeatherService.position(query.get("lat"), query.get("lon"));
        if (position == null) {
            return null;
        }
        CityData.Row row = CityData.nearest(position[0], position[1]);
        // The lang parameter is never read here, so the weather descriptions always come in
        // English, unlike WeatherBit, which translates them into the language asked for.
        String units = query.containsKey("units") ? query.get("units") : "M";
        long now = System.currentTimeMillis();
        switch (path) {
            case "/v2.0/current":
                return Json.write(obj("data", Json.arr(current(row, position, now, units)), "count", 1));
            case "/v2.0/forecast/hourly": {
                int count = number(query.get("hours"), 48, 240);
                List<Object> hours = new ArrayList<>();
                long start = now - now % HOUR;
                for (int i = 0; i < count; i++) {
                    hours.add(hour(row, start + i * HOUR, units));
                }
                return Json.write(place(obj("data", hours), row, position));
            }
            case "/v2.0/forecast/daily": {
                int count = number(query.get("days"), 16, 16);
                List<Object> days = new ArrayList<>();
                LocalDate today = Weather.dateAt(row, now);
                for (int i = 0; i < count; i++) {
                    days.add(day(row, today.plusDays(i), units));
                }
                return Json.write(place(obj("data", days), row, position));
            }
            case "/v2.0/alerts": {
                List<Object> alerts = new ArrayList<>();
                for (Weather.Alert alert : Weather.alerts(row, now)) {
                    alerts.add(obj("title", alert.title, "description", alert.text,
                            "severity", alert.level >= 3 ? "Warning" : alert.level == 2 ? "Watch" : "Advisory",
                            "effective_utc", utc(alert.start), "effective_local", local(row, alert.start),
                            "expires_utc", utc(alert.end), "expires_local", local(row, alert.end),
                            "onset_utc", utc(alert.start), "onset_local", local(row, alert.start),
                            "ends_utc", utc(alert.end), "ends_local", local(row, alert.end),
                            "uri", "https://alerts.example/" + row.countryId.toLowerCase() + "/" + alert.id,
                            "regions", Json.arr(row.area)));
                }
                return Json.write(place(obj("alerts", alerts), row, position));
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> place(Map<String, Object> root, CityData.Row row, double[] position) {
        root.put("city_name", row.name);
        root.put("lat", position[0]);
        root.put("lon", position[1]);
        root.put("timezone", row.zone.getId());
        root.put("country_code", row.countryId);
        root.put("state_code", row.area);
        return root;
    }

    private static Map<String, Object> current(CityData.Row row, double[] position, long now, String units) {
        Weather.Hour hour = Weather.at(row, now);
        long[] sun = Weather.sun(row, Weather.dateAt(row, now));
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.UTC);
        Map<String, Object> item = obj(
                "lat", position[0], "lon", position[1], "city_name", row.name,
                "country_code", row.countryId, "state_code", row.area,
                "timezone", row.zone.getId(), "station", "ST" + row.key,
                "ob_time", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(now)),
                "datetime", DateTimeFormatter.ofPattern("yyyy-MM-dd:HH").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(now)),
                "ts", now / 1000,
                "sunrise", hm.format(Instant.ofEpochMilli(sun[0])), "sunset", hm.format(Instant.ofEpochMilli(sun[1])),
                "gust", speed(hour.windGust, units),
                "precip", precipitation(hour.precipitation, units),
                "snow", precipitation(isSnow(hour.icon) ? hour.precipitation * 10 : 0, units),
                "aqi", Weather.aqi(row, now));
        fill(item, hour, units);
        return item;
    }

    private static Map<String, Object> hour(CityData.Row row, long time, String units) {
        Weather.Hour hour = Weather.at(row, time);
        // snow_depth is always 0 in this stub, where WeatherBit reports the depth of snow on the
        // ground.
        Map<String, Object> item = obj(
                "timestamp_local", SECONDS.format(hour.local),
                "timestamp_utc", SECONDS.withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(time)),
                "ts", time / 1000,
                "datetime", DateTimeFormatter.ofPattern("yyyy-MM-dd:HH").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(time)),
                "wind_gust_spd", speed(hour.windGust, units),
                "pop", hour.precipitationProbability,
                "precip", precipitation(hour.precipitation, units),
                "snow", precipitation(isSnow(hour.icon) ? hour.precipitation * 10 : 0, units),
                "snow_depth", 0);
        fill(item, hour, units);
        return item;
    }

    private static void fill(Map<String, Object> item, Weather.Hour hour, String units) {
        item.put("wind_spd", speed(hour.windSpeed, units));
        item.put("wind_dir", hour.windDirection);
        item.put("wind_cdir", COMPASS[compass(hour.windDirection)]);
        item.put("wind_cdir_full", COMPASS_FULL[compass(hour.windDirection)]);
        item.put("temp", temperature(hour.temperature, units));
        item.put("app_temp", temperature(hour.feelTemperature, units));
        item.put("rh", hour.humidity);
        item.put("dewpt", temperature(hour.dewPoint, units));
        // pres and slp get the same value here, whereas WeatherBit gives station pressure in pres
        // and sea-level pressure in slp, and the two differ away from sea level.
        item.put("pres", (double) hour.pressure);
        item.put("slp", (double) hour.pressure);
        item.put("clouds", hour.cloudCover);
        item.put("pod", hour.daylight ? "d" : "n");
        item.put("weather", condition(hour.icon, hour.daylight));
        item.put("vis", distance(hour.visibility, units));
        item.put("uv", (double) hour.uvIndex);
    }

    private static Map<String, Object> day(CityData.Row row, LocalDate date, String units) {
        Weather.Day day = Weather.day(row, date);
        Weather.Hour noon = Weather.at(row, day.start + 12 * HOUR);
        double lunation = day.moonAge / 29.530588;
        double precipitation = day.dayPrecipitation + day.nightPrecipitation;
        return obj(
                "valid_date", date.toString(), "ts", day.start / 1000, "datetime", date.toString(),
                "wind_gust_spd", speed(day.windGust, units), "wind_spd", speed(day.windSpeed, units),
                "wind_dir", day.windDirection, "wind_cdir", COMPASS[compass(day.windDirection)],
                "wind_cdir_full", COMPASS_FULL[compass(day.windDirection)],
                "temp", temperature((day.minTemperature + day.maxTemperature) / 2, units),
                "max_temp", temperature(day.maxTemperature, units),
                "min_temp", temperature(day.minTemperature, units),
                "high_temp", temperature(day.maxTemperature, units),
                "low_temp", temperature(day.minTemperature, units),
                "app_max_temp", temperature(day.maxFeelTemperature, units),
                "app_min_temp", temperature(day.minFeelTemperature, units),
                "pop", Math.max(day.dayPrecipitationProbability, day.nightPrecipitationProbability),
                "precip", precipitation(precipitation, units),
                "snow", precipitation(isSnow(day.dayIcon) ? precipitation * 10 : 0, units),
                "snow_depth", 0,
                "slp", (double) day.pressure, "pres", (double) day.pressure,
                "dewpt", temperature(noon.dewPoint, units), "rh", day.humidity,
                "weather", condition(day.dayIcon, true),
                "clouds", day.dayCloudCover, "vis", distance(noon.visibility, units),
                "uv", (double) day.uvIndex,
                "moon_phase", Math.round((1 - Math.cos(2 * Math.PI * lunation)) / 2 * 100) / 100.0,
                "moon_phase_lunation", Math.round(lunation * 100) / 100.0,
                "moonrise_ts", day.moonrise / 1000, "moonset_ts", day.moonset / 1000,
                "sunrise_ts", day.sunrise / 1000, "sunset_ts", day.sunset / 1000);
    }

    /** WeatherBit's condition of an AccuWeather icon number: icon, code, description. */
    private static Map<String, Object> condition(int icon, boolean daylight) {
        Object[] c;
        switch (icon) {
            case 2:
            case 34:
                c = new Object[]{"c02", 801, "Few clouds"};
                break;
            case 3:
            case 35:
                c = new Object[]{"c02", 802, "Scattered clouds"};
                break;
            case 6:
            case 38:
                c = new Object[]{"c03", 803, "Broken clouds"};
                break;
            case 7:
            case 8:
                c = new Object[]{"c04", 804, "Overcast clouds"};
                break;
            case 12:
            case 40:
                c = new Object[]{"r05", 521, "Shower rain"};
                break;
            case 18:
                c = new Object[]{"r02", 501, "Moderate rain"};
                break;
            case 19:
            case 43:
                c = new Object[]{"s01", 600, "Light snow"};
                break;
            case 22:
                c = new Object[]{"s02", 601, "Snow"};
                break;
            default:
                c = new Object[]{"c01", 800, "Clear sky"};
                break;
        }
        return obj("icon", c[0] + (daylight ? "d" : "n"), "code", c[1], "description", c[2]);
    }

    private static boolean isSnow(int icon) {
        return icon == 19 || icon == 22 || icon == 43;
    }

    /** Index into the 16-point compass of a direction in degrees. */
    static int compass(double degrees) {
        return (int) Math.round(((degrees % 360) + 360) % 360 / 22.5) % 16;
    }

    static String compassName(double degrees) {
        return COMPASS[compass(degrees)];
    }

    private static String utc(long time) {
        return SECONDS.withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(time));
    }

    private static String local(CityData.Row row, long time) {
        return SECONDS.withZone(row.zone).format(Instant.ofEpochMilli(time));
    }

    private static double temperature(double celsius, String units) {
        if ("I".equals(units)) {
            return Weather.round1(celsius * 9 / 5 + 32);
        } else if ("S".equals(units)) {
            return Weather.round1(celsius + 273.15);
        }
        return Weather.round1(celsius);
    }

    /** km/h as m/s, or mph for imperial units. */
    private static double speed(double kmh, String units) {
        return Math.round(kmh / ("I".equals(units) ? 1.609344 : 3.6) * 100) / 100.0;
    }

    private static double precipitation(double mm, String units) {
        return "I".equals(units) ? Math.round(mm / 25.4 * 100) / 100.0 : Weather.round1(mm);
    }

    private static double distance(double km, String units) {
        return "I".equals(units) ? Weather.round1(km / 1.609344) : Weather.round1(km);
    }

    /** A count parameter: the default when missing or not a number, at most max. */
    private static int number(String text, int fallback, int max) {
        try {
            return Math.max(1, Math.min(max, Integer.parseInt(text)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
