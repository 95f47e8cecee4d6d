/*
 * Part of the weather services' stand-in: WorldWeatherOnline's premium local weather API (GET
 * /premium/v1/weather.ashx with key, q = "lat,lon" or a city name, format=json, num_of_days (at
 * most 14), tp (hours per step: 1, 3, 6, 12 or 24), showlocaltime, lang), answered in its JSON
 * shape for the city of cities.txt nearest to the position (or named), from Weather's values at
 * the time of the request. Values are strings, as the service writes them; a refused request
 * answers status 200 with data.error, as the service does.
 */
package weather.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static weather.server.Json.arr;
import static weather.server.Json.obj;

public final class WorldWeatherService implements WeatherServer.Handler {
    private static final long HOUR = 3600000L;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    @Override
    public String answer(String path, Map<String, String> query) {
        if (!path.equals("/premium/v1/weather.ashx")) {
            return null;
        }
        // Any key that is not blank is accepted here, whereas WorldWeatherOnline refuses a key it
        // does not know. The refusal still comes back as status 200 with data.error, not as the
        // 401 that WeatherServer sends for an IllegalArgumentException.
        String key = query.get("key");
        if (key == null || key.trim().isEmpty()) {
            return error("Parameter key is missing from the request URL.");
        }
        // Only json is answered in this stub. WorldWeatherOnline also answers format=xml, csv and
        // tab.
        if (query.containsKey("format") && !"json".equalsIgnoreCase(query.get("format"))) {
            return error("Only the json format is available here.");
        }
        String q = query.containsKey("q") ? query.get("q").trim() : "";
        Map<String, Object> request;
        CityData.Row row;
        String[] parts = q.split(",");
        double[] position = parts.length == 2 ? OpenWeatherService.position(parts[0].trim(), parts[1].trim()) : null;
        if (position != null) {
            row = CityData.nearest(position[0], position[1]);
            request = obj("type", "LatLon", "query", String.format(Locale.ENGLISH, "Lat %.2f and Lon %.2f", position[0], position[1]));
        } else {
            // Anything other than a "lat,lon" pair is looked up only as a city name from
            // cities.txt. WorldWeatherOnline's q also takes postcodes, airport codes and IP
            // addresses, which this stub reports as not found. For an input like "Paris, FR", only
            // "Paris" is searched and the country is dropped.
            List<CityData.Row> found = CityData.search(parts[0]);
            if (found.isEmpty()) {
                return error("Unable to find any matching weather location to the query submitted!");
            }
            row = found.get(0);
            request = obj("type", "City", "query", row.name + ", " + row.country);
        }
        int days = number(query.get("num_of_days"), 1, 14);
        int step = number(query.get("tp"), 3, 24);
        if (24 % step != 0) {
            step = 3;
        }
        long now = System.currentTimeMillis();

        Map<String, Object> data = obj("request", arr(request));
        if ("yes".equals(query.get("showlocaltime"))) {
            ZonedDateTime local = Instant.ofEpochMilli(now).atZone(row.zone);
            data.put("time_zone", arr(obj(
                    "localtime", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(local),
                    "utcOffset", String.valueOf(local.getOffset().getTotalSeconds() / 3600.0),
                    "zone", row.zone.getId())));
        }
        if (!"no".equals(query.get("cc"))) {
            data.put("current_condition", arr(current(row, now)));
        }
        if (!"no".equals(query.get("fx"))) {
            List<Object> weather = new ArrayList<>();
            LocalDate today = Weather.dateAt(row, now);
            for (int i = 0; i < days; i++) {
                weather.add(day(row, today.plusDays(i), step));
            }
            data.put("weather", weather);
        }
        return Json.write(obj("data", data));
    }

    private static String error(String message) {
        return Json.write(obj("data", obj("error", arr(obj("msg", message)))));
    }

    private static Map<String, Object> current(CityData.Row row, long now) {
        Weather.Hour hour = Weather.at(row, now);
        Map<String, Object> item = obj(
                "observation_time", TIME.withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(now - now % HOUR)),
                "temp_C", whole(hour.temperature), "temp_F", whole(fahrenheit(hour.temperature)));
        condition(item, hour.icon, hour.daylight);
        wind(item, hour);
        readings(item, hour, hour.precipitation);
        item.put("FeelsLikeC", whole(hour.feelTemperature));
        item.put("FeelsLikeF", whole(fahrenheit(hour.feelTemperature)));
        item.put("uvIndex", String.valueOf(hour.uvIndex));
        item.put("isdaytime", hour.daylight ? "yes" : "no");
        return item;
    }

    private static Map<String, Object> day(CityData.Row row, LocalDate date, int step) {
        Weather.Day day = Weather.day(row, date);
        Map<String, Object> item = obj(
                "date", date.toString(),
                "astronomy", arr(obj(
                        "sunrise", time(row, date, day.sunrise, "No sunrise"),
                        "sunset", time(row, date, day.sunset, "No sunset"),
                        "moonrise", time(row, date, day.moonrise, "No moonrise"),
                        "moonset", time(row, date, day.moonset, "No moonset"),
                        "moon_phase", moonPhase(day.moonPhase),
                        "moon_illumination", String.valueOf(Math.round(
                                (1 - Math.cos(2 * Math.PI * day.moonAge / 29.530588)) / 2 * 100)))),
                "maxtempC", whole(day.maxTemperature), "maxtempF", whole(fahrenheit(day.maxTemperature)),
                "mintempC", whole(day.minTemperature), "mintempF", whole(fahrenheit(day.minTemperature)),
                "avgtempC", whole((day.maxTemperature + day.minTemperature) / 2),
                "avgtempF", whole(fahrenheit((day.maxTemperature + day.minTemperature) / 2)),
                "totalSnow_cm", tenth(isSnow(day.dayIcon) ? (day.dayPrecipitation + day.nightPrecipitation) : 0),
                "sunHour", tenth((day.sunset - day.sunrise) / (double) HOUR * (1 - day.dayCloudCover / 100.0)),
                "uvIndex", String.valueOf(day.uvIndex));
        List<Object> hours = new ArrayList<>();
        for (int h = 0; h < 24; h += step) {
            hours.add(hour(row, day.start, h, step));
        }
        item.put("hourly", hours);
        return item;
    }

    /** The step from the local hour h on: the values at its start, the precipitation of the step. */
    private static Map<String, Object> hour(CityData.Row row, long dayStart, int h, int step) {
        Weather.Hour hour = Weather.at(row, dayStart + h * HOUR);
        double precipitation = 0;
        for (int i = 0; i < step; i++) {
            precipitation += i == 0 ? hour.precipitation : Weather.at(row, dayStart + (h + i) * HOUR).precipitation;
        }
        boolean snow = isSnow(hour.icon);
        Map<String, Object> item = obj(
                "time", String.valueOf(h * 100),
                "tempC", whole(hour.temperature), "tempF", whole(fahrenheit(hour.temperature)));
        wind(item, hour);
        condition(item, hour.icon, hour.daylight);
        readings(item, hour, precipitation);
        item.put("DewPointC", whole(hour.dewPoint));
        item.put("DewPointF", whole(fahrenheit(hour.dewPoint)));
        item.put("WindGustMiles", whole(hour.windGust / 1.609344));
        item.put("WindGustKmph", whole(hour.windGust));
        item.put("FeelsLikeC", whole(hour.feelTemperature));
        item.put("FeelsLikeF", whole(fahrenheit(hour.feelTemperature)));
        item.put("chanceofrain", String.valueOf(snow ? 0 : hour.precipitationProbability));
        item.put("chanceofsnow", String.valueOf(snow ? hour.precipitationProbability : 0));
        item.put("chanceofovercast", String.valueOf(hour.cloudCover));
        item.put("chanceofsunshine", String.valueOf(hour.daylight ? 100 - hour.cloudCover : 0));
        item.put("uvIndex", String.valueOf(hour.uvIndex));
        item.put("isdaytime", hour.daylight ? "yes" : "no");
        return item;
    }

    /** The readings the current condition and an hourly step both give, with the precipitation in mm. */
    private static void readings(Map<String, Object> item, Weather.Hour hour, double precipitation) {
        item.put("precipMM", tenth(precipitation));
        item.put("precipInches", tenth(precipitation / 25.4));
        item.put("humidity", String.valueOf(hour.humidity));
        item.put("visibility", whole(hour.visibility));
        item.put("visibilityMiles", whole(hour.visibility / 1.609344));
        item.put("pressure", String.valueOf(hour.pressure));
        item.put("pressureInches", whole(hour.pressure * 0.02953));
        item.put("cloudcover", String.valueOf(hour.cloudCover));
    }

    private static void wind(Map<String, Object> item, Weather.Hour hour) {
        item.put("windspeedMiles", whole(hour.windSpeed / 1.609344));
        item.put("windspeedKmph", whole(hour.windSpeed));
        item.put("winddirDegree", String.valueOf(hour.windDirection));
        item.put("winddir16Point", WeatherBitService.compassName(hour.windDirection));
    }

    /** WorldWeatherOnline's weather code and text of an AccuWeather icon number. */
    private static void condition(Map<String, Object> item, int icon, boolean daylight) {
        int code;
        String text;
        switch (icon) {
            case 2:
            case 3:
            case 34:
            case 35:
                code = 116;
                text = "Partly cloudy";
                break;
            case 6:
            case 38:
                code = 119;
                text = "Cloudy";
                break;
            case 7:
            case 8:
                code = 122;
                text = "Overcast";
                break;
            case 12:
            case 40:
                code = 353;
                text = "Light rain shower";
                break;
            case 18:
                code = 302;
                text = "Moderate rain";
                break;
            case 19:
            case 43:
                code = 326;
                text = "Light snow";
                break;
            case 22:
                code = 332;
                text = "Moderate snow";
                break;
            default:
                code = 113;
                text = daylight ? "Sunny" : "Clear";
                break;
        }
        item.put("weatherCode", String.valueOf(code));
        item.put("weatherIconUrl", arr(obj("value",
                "https://cdn.worldweatheronline.com/images/wsymbols01_png_64/wsymbol_" + code + (daylight ? "_day" : "_night") + ".png")));
        // The lang parameter is ignored in this stub, so descriptions are always English and no
        // lang_xx field is added. WorldWeatherOnline adds a translated description for a requested
        // language.
        item.put("weatherDesc", arr(obj("value", text)));
    }

    private static boolean isSnow(int icon) {
        return icon == 19 || icon == 22 || icon == 43;
    }

    /** A local time of the date ("06:40 AM"), or the "No ..." text when it falls on another day. */
    private static String time(CityData.Row row, LocalDate date, long time, String none) {
        ZonedDateTime local = Instant.ofEpochMilli(time).atZone(row.zone);
        return local.toLocalDate().equals(date) ? TIME.format(local) : none;
    }

    /** AccuWeather's phase name ("WaxingCrescent") as WorldWeatherOnline writes it. */
    private static String moonPhase(String phase) {
        switch (phase) {
            case "New":
                return "New Moon";
            case "First":
                return "First Quarter";
            case "Full":
                return "Full Moon";
            case "Last":
                return "Last Quarter";
            default:
                return phase.replaceAll("([a-z])([A-Z])", "$1 $2");
        }
    }

    private static double fahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    private static String whole(double value) {
        return String.valueOf(Math.round(value));
    }

    private static String tenth(double value) {
        return String.format(Locale.ENGLISH, "%.1f", value);
    }

    /** A count parameter: the default when missing or not a number, 1 to max. */
    private static int number(String text, int fallback, int max) {
        try {
            return Math.max(1, Math.min(max, Integer.parseInt(text)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
