/*
 * Part of the weather services' stand-in: answers the World Air Quality Index feed
 * (/feed/geo:LAT;LNG/, /feed/@IDX/, /feed/NAME/) in its JSON shape, for the station of
 * cities.txt nearest to the position: the AQI and the pollutants' sub-indices from the city's AQI
 * and the time of the request, the weather readings, and daily forecasts of PM2.5, PM10, O3 and
 * UV. An empty token gets the feed's error answer.
 */
package weather.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static weather.server.Json.arr;
import static weather.server.Json.obj;

public final class WaqiHandler implements WeatherServer.Handler {
    /** Each pollutant's sub-index as a share of the AQI (PM2.5 leads). */
    private static final String[] POLLUTANTS = {"pm25", "pm10", "o3", "no2", "so2", "co"};
    private static final double[] SHARES = {1.0, 0.6, 0.45, 0.3, 0.1, 0.05};

    static void register(WeatherServer server) {
        server.register("/feed/", new WaqiHandler());
    }

    @Override
    public String answer(String path, Map<String, String> query) {
        String token = query.get("token");
        if (token == null || token.isEmpty()) {
            return Json.write(obj("status", "error", "data", "Invalid key"));
        }
        String place = path.substring("/feed/".length()).replaceAll("/+$", "");
        CityData.Row row = station(place);
        if (row == null) {
            return Json.write(obj("status", "error", "data", "Unknown station"));
        }
        long now = System.currentTimeMillis();
        return Json.write(obj("status", "ok", "data", feed(row, now)));
    }

    /** The station for "geo:LAT;LNG", "@IDX" or a city name. */
    private static CityData.Row station(String place) {
        if (place.startsWith("geo:")) {
            String[] parts = place.substring(4).split(";");
            try {
                return CityData.nearest(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
            } catch (RuntimeException e) {
                return null;
            }
        }
        for (CityData.Row row : CityData.all()) {
            if (place.equals("@" + index(row)) || place.equalsIgnoreCase(row.name)) {
                return row;
            }
        }
        return null;
    }

    /** The station's number. */
    static int index(CityData.Row row) {
        return 1000 + Math.abs(row.key.hashCode() % 9000);
    }

    private static Map<String, Object> feed(CityData.Row row, long now) {
        int aqi = Weather.aqi(row, now);
        Weather.Hour hour = Weather.at(row, now);
        Map<String, Object> iaqi = obj();
        for (int i = 0; i < POLLUTANTS.length; i++) {
            iaqi.put(POLLUTANTS[i], obj("v", subIndex(aqi, i)));
        }
        iaqi.put("h", obj("v", hour.humidity));
        iaqi.put("p", obj("v", hour.pressure));
        iaqi.put("t", obj("v", hour.temperature));
        iaqi.put("w", obj("v", Weather.round1(hour.windSpeed / 3.6)));

        ZonedDateTime local = Instant.ofEpochMilli(now).atZone(row.zone);
        String offset = local.format(DateTimeFormatter.ofPattern("xxx", Locale.ENGLISH));
        Map<String, Object> time = obj(
                "s", local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)),
                "tz", offset,
                "v", now / 1000 + local.getOffset().getTotalSeconds(),
                "iso", local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.ENGLISH)));

        LocalDate today = local.toLocalDate();
        List<Object> pm25 = new ArrayList<>();
        List<Object> pm10 = new ArrayList<>();
        List<Object> o3 = new ArrayList<>();
        List<Object> uvi = new ArrayList<>();
        for (int i = -1; i <= 6; i++) {
            LocalDate date = today.plusDays(i);
            int average = Weather.aqiDay(row, date);
            pm25.add(daily(date, subIndex(average, 0), 8));
            pm10.add(daily(date, subIndex(average, 1), 5));
            o3.add(daily(date, subIndex(average, 2), 4));
            int uv = Weather.day(row, date).uvIndex;
            uvi.add(obj("avg", (uv + 1) / 2, "day", date.toString(), "max", uv, "min", 0));
        }

        String name = row.name + ", " + row.country;
        return obj(
                "aqi", aqi, "idx", index(row),
                "attributions", arr(obj("url", "https://waqi.info/", "name", "World Air Quality Index Project")),
                "city", obj("geo", arr(row.latitude, row.longitude), "name", name,
                        "url", "https://aqicn.org/city/" + row.name.toLowerCase(Locale.ROOT).replace(' ', '-'), "location", ""),
                "dominentpol", "pm25",
                "iaqi", iaqi,
                "time", time,
                "forecast", obj("daily", obj("o3", o3, "pm10", pm10, "pm25", pm25, "uvi", uvi)),
                "debug", obj("sync", time.get("iso")));
    }

    private static int subIndex(int aqi, int pollutant) {
        return Math.max(1, (int) Math.round(aqi * SHARES[pollutant]));
    }

    private static Map<String, Object> daily(LocalDate date, int average, int spread) {
        return obj("avg", average, "day", date.toString(), "max", average + spread, "min", Math.max(1, average - spread));
    }
}
