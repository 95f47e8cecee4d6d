/*
 * Part of the weather services' stand-in: answers the AccuWeather API requests the app makes
 * (locations: search by name, by position, by key, top cities; current conditions; 24-hour and
 * daily forecasts; alerts; indices) in AccuWeather's JSON shape, from the cities of cities.txt and
 * the weather Weather computes for the time of the request. An empty apikey is refused (401).
 * metric=true gives metric forecast values, as the service does; otherwise imperial.
 */
package weather.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static weather.server.Json.arr;
import static weather.server.Json.obj;

/**
 * Builds AccuWeather-shaped JSON for location, current-conditions, forecast, alert and index
 * paths. answer picks a branch by path prefix and finds the city through CityData: by name,
 * position or list order for the three searches, otherwise by the last path segment. It then
 * assembles nested maps with Json.obj and arr from the values Weather gives for that city at the
 * current clock time, converting to imperial units where asked. Unlike the real service, whose
 * figures are observed and forecast, every value here is computed from the city and the time. An
 * unknown city key, an unmatched path or an unparsable position gives null.
 */
public final class AccuWeatherHandler implements WeatherServer.Handler {
    private static final String[] PREFIXES = {
            "/locations/v1/", "/currentconditions/v1/", "/forecasts/v1/", "/alerts/v1/", "/indices/v1/"};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.ENGLISH);
    private static final String LINK = "http://www.accuweather.com/en/";
    private static final long HOUR = 3600000L;
    private static final String[] INDICES = {
            "Running Forecast", "Jogging Forecast", "Hiking Forecast", "Bicycling Forecast",
            "Golf Weather Forecast", "Tennis Forecast", "Skateboarding Forecast", "Outdoor Concert Forecast",
            "Kite Flying Forecast", "Beach & Pool Forecast", "Sailing Forecast", "Stargazing Forecast",
            "Fishing Forecast", "Construction Forecast", "Ski Weather Forecast", "Healthy Heart Fitness Forecast",
            "Hunting Forecast", "Dog Walking Comfort Forecast", "Outdoor Barbecue", "Lawn Mowing Forecast",
            "Composting Forecast", "Dust & Dander Forecast", "Air Travel Forecast", "Driving Travel Index",
            "Thirst Forecast", "Mosquito Activity Forecast", "Indoor Pests Forecast", "Outdoor Pests Forecast",
            "Flu Forecast", "Arthritis Pain Forecast", "Sinus Headache Forecast", "Migraine Headache Forecast",
            "Asthma Forecast", "Common Cold Forecast", "Allergy Forecast", "Frizz Forecast",
            "Static Forecast", "Shopping Forecast", "Home Energy Efficiency Forecast", "Fuel Economy Forecast",
            "Snow Days Forecast", "School Day Forecast", "Field Readiness Forecast", "Outdoor Activity Forecast"};

    /** Registers the handler for every AccuWeather path. */
    static void register(WeatherServer server) {
        AccuWeatherHandler handler = new AccuWeatherHandler();
        for (String prefix : PREFIXES) {
            server.register(prefix, handler);
        }
    }

    @Override
    public String answer(String path, Map<String, String> query) {
        String key = query.get("apikey");
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("apikey");
        }
        long now = System.currentTimeMillis();
        boolean metric = "true".equalsIgnoreCase(query.get("metric"));
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String last = parts[parts.length - 1];
        if (path.startsWith("/locations/v1/cities/search")) {
            List<Object> found = new ArrayList<>();
            for (CityData.Row row : CityData.search(query.get("q"))) {
                found.add(location(row, now));
            }
            return Json.write(found);
        } else if (path.startsWith("/locations/v1/cities/geoposition/search")) {
            double[] position = position(query.get("q"));
            return position == null ? null : Json.write(location(CityData.nearest(position[0], position[1]), now));
        } else if (path.startsWith("/locations/v1/topcities/")) {
            int count = Integer.parseInt(last);
            List<Object> top = new ArrayList<>();
            for (CityData.Row row : CityData.all()) {
                if (top.size() < count) {
                    top.add(location(row, now));
                }
            }
            return Json.write(top);
        }
        CityData.Row row = CityData.byKey(last);
        if (row == null) {
            return null;
        }
        if (path.startsWith("/locations/v1/")) {
            return Json.write(location(row, now));
        } else if (path.startsWith("/currentconditions/v1/")) {
            return Json.write(arr(current(row, now)));
        } else if (path.startsWith("/forecasts/v1/hourly/")) {
            return Json.write(hours(row, now, count(parts[parts.length - 2], "hour"), metric));
        } else if (path.startsWith("/forecasts/v1/daily/")) {
            return Json.write(days(row, now, count(parts[parts.length - 2], "day"), metric));
        } else if (path.startsWith("/alerts/v1/")) {
            return Json.write(alerts(row, now, query.get("language")));
        } else if (path.startsWith("/indices/v1/daily/")) {
            return Json.write(indices(row, now));
        }
        return null;
    }

    /** "24hour" with unit "hour" → 24. */
    private static int count(String part, String unit) {
        return Integer.parseInt(part.replace(unit, ""));
    }

    /** "lat,lng" → {lat, lng}, or null. */
    private static double[] position(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> location(CityData.Row row, long now) {
        Instant instant = Instant.ofEpochMilli(now);
        ZoneOffset offset = row.zone.getRules().getOffset(instant);
        // Rank is always 10, PrimaryPostalCode always empty, elevation always 35 m or 115 ft and
        // NextOffsetChange always null for every city, whereas the service gives each location its
        // own values for these.
        return obj(
                "Version", 1, "Key", row.key, "Type", "City", "Rank", 10,
                "LocalizedName", row.name, "EnglishName", row.name, "PrimaryPostalCode", "",
                "Region", obj("ID", row.regionId, "LocalizedName", row.region, "EnglishName", row.region),
                "Country", obj("ID", row.countryId, "LocalizedName", row.country, "EnglishName", row.country),
                "AdministrativeArea", obj("ID", row.area.substring(0, Math.min(3, row.area.length())).toUpperCase(Locale.ROOT),
                        "LocalizedName", row.area, "EnglishName", row.area, "Level", 1,
                        "LocalizedType", "State", "EnglishType", "State", "CountryID", row.countryId),
                "TimeZone", obj("Code", row.zone.getRules().isDaylightSavings(instant)
                                ? instant.atZone(row.zone).format(DateTimeFormatter.ofPattern("zzz", Locale.ENGLISH))
                                : row.zone.getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                        "Name", row.zone.getId(), "GmtOffset", offset.getTotalSeconds() / 3600.0,
                        "IsDaylightSaving", row.zone.getRules().isDaylightSavings(instant), "NextOffsetChange", null),
                "GeoPosition", obj("Latitude", row.latitude, "Longitude", row.longitude,
                        "Elevation", obj("Metric", unit(35.0, "m", 5), "Imperial", unit(115.0, "ft", 0))),
                "IsAlias", false, "SupplementalAdminAreas", arr(),
                "DataSets", arr("AirQualityCurrentConditions", "AirQualityForecasts", "Alerts", "ForecastConfidence"));
    }

    private static Map<String, Object> current(CityData.Row row, long now) {
        Weather.Hour hour = Weather.at(row, now);
        Map<String, Object> summary = obj();
        int[] spans = {1, 3, 6, 9, 12, 18, 24};
        String[] names = {"PastHour", "Past3Hours", "Past6Hours", "Past9Hours", "Past12Hours", "Past18Hours", "Past24Hours"};
        summary.put("Precipitation", both(hour.precipitation, "mm", 3, mmToIn(hour.precipitation), "in", 1));
        for (int i = 0; i < spans.length; i++) {
            double total = 0;
            for (int back = 0; back < spans[i]; back++) {
                total += Weather.at(row, now - back * HOUR).precipitation;
            }
            total = Weather.round1(total);
            summary.put(names[i], both(total, "mm", 3, mmToIn(total), "in", 1));
        }
        boolean precipitating = hour.precipitation > 0;
        // PressureTendency is always Steady and ObstructionsToVisibility always empty here,
        // whereas the service reports the observed tendency and obstructions.
        return obj(
                "LocalObservationDateTime", iso(hour.time, row), "EpochTime", hour.time / 1000,
                "WeatherText", hour.phrase, "WeatherIcon", hour.icon, "HasPrecipitation", precipitating,
                "PrecipitationType", precipitating ? (hour.temperature <= 0 ? "Snow" : "Rain") : null,
                "IsDayTime", hour.daylight,
                "Temperature", temperatures(hour.temperature),
                "RealFeelTemperature", temperatures(hour.feelTemperature),
                "RealFeelTemperatureShade", temperatures(Weather.round1(hour.feelTemperature - 2)),
                "RelativeHumidity", hour.humidity, "IndoorRelativeHumidity", hour.humidity,
                "DewPoint", temperatures(hour.dewPoint),
                "Wind", obj("Direction", direction(hour.windDirection), "Speed", speeds(hour.windSpeed)),
                "WindGust", obj("Speed", speeds(hour.windGust)),
                "UVIndex", hour.uvIndex, "UVIndexText", uvText(hour.uvIndex),
                "Visibility", both(hour.visibility, "km", 6, Weather.round1(hour.visibility / 1.609), "mi", 2),
                "ObstructionsToVisibility", "",
                "CloudCover", hour.cloudCover,
                "Ceiling", both(ceiling(hour.cloudCover), "m", 5, Math.round(ceiling(hour.cloudCover) * 3.281), "ft", 0),
                "Pressure", both((double) hour.pressure, "mb", 14, Math.round(hour.pressure * 2.953) / 100.0, "inHg", 12),
                "PressureTendency", obj("LocalizedText", "Steady", "Code", "S"),
                "ApparentTemperature", temperatures(hour.feelTemperature),
                "WindChillTemperature", temperatures(Math.min(hour.temperature, hour.feelTemperature)),
                "Precip1hr", both(hour.precipitation, "mm", 3, mmToIn(hour.precipitation), "in", 1),
                "PrecipitationSummary", summary,
                "MobileLink", LINK, "Link", LINK);
    }

    private static List<Object> hours(CityData.Row row, long now, int count, boolean metric) {
        List<Object> list = new ArrayList<>();
        long first = (now / HOUR + 1) * HOUR;
        for (int i = 0; i < count; i++) {
            Weather.Hour hour = Weather.at(row, first + i * HOUR);
            boolean precipitating = hour.precipitation > 0;
            boolean snow = hour.temperature <= 0;
            Map<String, Object> item = obj(
                    "DateTime", iso(hour.time, row), "EpochDateTime", hour.time / 1000,
                    "WeatherIcon", hour.icon, "IconPhrase", hour.phrase, "HasPrecipitation", precipitating);
            if (precipitating) {
                item.put("PrecipitationType", snow ? "Snow" : "Rain");
                item.put("PrecipitationIntensity", hour.precipitation >= 2 ? "Heavy" : "Light");
            }
            item.put("IsDaylight", hour.daylight);
            item.put("Temperature", temperature(hour.temperature, metric));
            item.put("RealFeelTemperature", temperature(hour.feelTemperature, metric));
            item.put("DewPoint", temperature(hour.dewPoint, metric));
            item.put("Wind", obj("Speed", speed(hour.windSpeed, metric), "Direction", direction(hour.windDirection)));
            item.put("WindGust", obj("Speed", speed(hour.windGust, metric)));
            item.put("RelativeHumidity", hour.humidity);
            item.put("IndoorRelativeHumidity", hour.humidity);
            item.put("Visibility", metric ? unit(hour.visibility, "km", 6) : unit(Weather.round1(hour.visibility / 1.609), "mi", 2));
            item.put("Ceiling", metric ? unit(ceiling(hour.cloudCover), "m", 5) : unit((double) Math.round(ceiling(hour.cloudCover) * 3.281), "ft", 0));
            item.put("UVIndex", hour.uvIndex);
            item.put("UVIndexText", uvText(hour.uvIndex));
            item.put("PrecipitationProbability", hour.precipitationProbability);
            // Thunderstorm and ice probabilities are always 0 here, and rain and snow split the
            // whole precipitation chance by temperature alone, whereas the service forecasts each
            // kind separately.
            item.put("ThunderstormProbability", 0);
            item.put("RainProbability", snow ? 0 : hour.precipitationProbability);
            item.put("SnowProbability", snow ? hour.precipitationProbability : 0);
            item.put("IceProbability", 0);
            item.put("TotalLiquid", precipitation(hour.precipitation, metric));
            item.put("Rain", precipitation(snow ? 0 : hour.precipitation, metric));
            item.put("Snow", metric ? unit(snow ? hour.precipitation : 0, "cm", 4) : unit(snow ? mmToIn(hour.precipitation) : 0, "in", 1));
            item.put("Ice", precipitation(0, metric));
            item.put("CloudCover", hour.cloudCover);
            item.put("MobileLink", LINK);
            item.put("Link", LINK);
            list.add(item);
        }
        return list;
    }

    private static Map<String, Object> days(CityData.Row row, long now, int count, boolean metric) {
        LocalDate today = Weather.dateAt(row, now);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Weather.Day day = Weather.day(row, today.plusDays(i));
            long date = day.start + 7 * HOUR;
            int aqi = Weather.aqiDay(row, day.date);
            list.add(obj(
                    "Date", iso(date, row), "EpochDate", date / 1000,
                    "Sun", obj("Rise", iso(day.sunrise, row), "EpochRise", day.sunrise / 1000,
                            "Set", iso(day.sunset, row), "EpochSet", day.sunset / 1000),
                    "Moon", obj("Rise", iso(day.moonrise, row), "EpochRise", day.moonrise / 1000,
                            "Set", iso(day.moonset, row), "EpochSet", day.moonset / 1000,
                            "Phase", day.moonPhase, "Age", (int) Math.round(day.moonAge)),
                    "Temperature", obj("Minimum", temperature(day.minTemperature, metric),
                            "Maximum", temperature(day.maxTemperature, metric)),
                    "RealFeelTemperature", obj("Minimum", temperature(day.minFeelTemperature, metric),
                            "Maximum", temperature(day.maxFeelTemperature, metric)),
                    "HoursOfSun", Weather.round1((day.sunset - day.sunrise) / (double) HOUR * (1 - day.dayCloudCover / 100.0)),
                    "AirAndPollen", arr(
                            obj("Name", "AirQuality", "Value", aqi, "Category", aqiCategory(aqi), "CategoryValue", aqiLevel(aqi), "Type", "Ozone"),
                            obj("Name", "UVIndex", "Value", day.uvIndex, "Category", uvText(day.uvIndex), "CategoryValue", uvLevel(day.uvIndex))),
                    "Day", half(day.dayIcon, day.dayPhrase, day.dayPrecipitationProbability, day.dayPrecipitation,
                            day.dayCloudCover, day.windSpeed, day.windGust, day.windDirection, day.maxTemperature, metric),
                    "Night", half(day.nightIcon, day.nightPhrase, day.nightPrecipitationProbability, day.nightPrecipitation,
                            day.nightCloudCover, Weather.round1(day.windSpeed * 0.7), Weather.round1(day.windGust * 0.7),
                            (day.windDirection + 20) % 360, day.minTemperature, metric),
                    "Sources", arr("AccuWeather"), "MobileLink", LINK, "Link", LINK));
        }
        Weather.Day first = Weather.day(row, today);
        long effective = first.start + 7 * HOUR;
        // Severity is always 4 here, and Category is either rain or empty, whereas the service
        // sets both from its own forecast.
        Map<String, Object> headline = obj(
                "EffectiveDate", iso(effective, row), "EffectiveEpochDate", effective / 1000, "Severity", 4,
                "Text", first.dayPhrase + " today, with a high of " + first.maxTemperature + " °C",
                "Category", first.dayPrecipitationProbability >= 60 ? "rain" : "", "EndDate", null, "EndEpochDate", null,
                "MobileLink", LINK, "Link", LINK);
        return obj("Headline", headline, "DailyForecasts", list);
    }

    private static Map<String, Object> half(int icon, String phrase, int chance, double precipitation, int cloudCover,
                                            double wind, double gust, int direction, double temperature, boolean metric) {
        boolean snow = temperature <= 0;
        return obj(
                "Icon", icon, "IconPhrase", phrase, "HasPrecipitation", precipitation > 0,
                "ShortPhrase", phrase,
                "LongPhrase", phrase + " with a " + chance + "% chance of " + (snow ? "snow" : "rain"),
                "PrecipitationProbability", chance, "ThunderstormProbability", 0,
                "RainProbability", snow ? 0 : chance, "SnowProbability", snow ? chance : 0, "IceProbability", 0,
                "Wind", obj("Speed", speed(wind, metric), "Direction", direction(direction)),
                "WindGust", obj("Speed", speed(gust, metric), "Direction", direction(direction)),
                "TotalLiquid", precipitation(precipitation, metric),
                "Rain", precipitation(snow ? 0 : precipitation, metric),
                "Snow", metric ? unit(snow ? precipitation : 0, "cm", 4) : unit(snow ? mmToIn(precipitation) : 0, "in", 1),
                "Ice", precipitation(0, metric),
                "HoursOfPrecipitation", precipitation > 0 ? Weather.round1(precipitation / 0.5) : 0.0,
                "HoursOfRain", precipitation > 0 && !snow ? Weather.round1(precipitation / 0.5) : 0.0,
                "CloudCover", cloudCover);
    }

    private static List<Object> alerts(CityData.Row row, long now, String language) {
        List<Object> list = new ArrayList<>();
        String[] levels = {"", "Minor", "Moderate", "Severe"};
        for (Weather.Alert alert : Weather.alerts(row, now)) {
            // Source is always National Weather Service with SourceId 1 and LastAction always New,
            // in any country, whereas the service names the agency that issued each alert and its
            // real last action.
            list.add(obj(
                    "CountryCode", row.countryId, "AlertID", alert.id,
                    "Description", obj("Localized", alert.title, "English", alert.title),
                    "Category", alert.type.toUpperCase(Locale.ROOT), "Priority", 4 - alert.level,
                    "Type", alert.title, "TypeID", alert.type.substring(0, 2).toUpperCase(Locale.ROOT), "Class", null,
                    "Level", levels[alert.level],
                    "Color", obj("Name", colorName(alert), "Red", alert.red, "Green", alert.green, "Blue", alert.blue,
                            "Hex", String.format("#%02X%02X%02X", alert.red, alert.green, alert.blue)),
                    "Source", "National Weather Service", "SourceId", 1, "Disclaimer", null,
                    "Area", arr(obj("Name", row.area, "StartTime", iso(alert.start, row), "EpochStartTime", alert.start / 1000,
                            "EndTime", iso(alert.end, row), "EpochEndTime", alert.end / 1000,
                            "LastAction", obj("Localized", "New", "English", "New"),
                            "Text", alert.text, "LanguageCode", language == null ? "en" : language,
                            "Summary", alert.summary)),
                    "HaveReadyStatements", false, "MobileLink", LINK, "Link", LINK));
        }
        return list;
    }

    private static List<Object> indices(CityData.Row row, long now) {
        LocalDate today = Weather.dateAt(row, now);
        Weather.Day day = Weather.day(row, today);
        long time = day.start + 7 * HOUR;
        // Good outdoor weather: mild, dry and calm.
        double outdoor = 10 - day.dayPrecipitationProbability / 15.0
                - Math.abs((day.minTemperature + day.maxTemperature) / 2 - 20) / 4 - day.windSpeed / 15;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < INDICES.length; i++) {
            int id = i + 1;
            double value = Weather.round1(Math.max(0, Math.min(10, outdoor + (row.noise(today.toEpochDay() * 100 + id) - 0.5) * 2)));
            int level = Math.min(5, (int) (value / 2) + 1);
            String[] categories = {"Poor", "Fair", "Good", "Very Good", "Excellent"};
            list.add(obj("Name", INDICES[i], "ID", id, "Ascending", true, "LocalDateTime", iso(time, row),
                    "EpochDateTime", time / 1000, "Value", value, "Category", categories[level - 1],
                    "CategoryValue", level, "MobileLink", LINK, "Link", LINK));
        }
        return list;
    }

    private static String iso(long time, CityData.Row row) {
        ZonedDateTime local = Instant.ofEpochMilli(time).atZone(row.zone);
        return local.format(ISO);
    }

    private static Map<String, Object> unit(double value, String unit, int type) {
        return obj("Value", value, "Unit", unit, "UnitType", type);
    }

    private static Map<String, Object> both(double metric, String metricUnit, int metricType,
                                            double imperial, String imperialUnit, int imperialType) {
        return obj("Metric", unit(metric, metricUnit, metricType), "Imperial", unit(imperial, imperialUnit, imperialType));
    }

    private static Map<String, Object> temperatures(double celsius) {
        return both(celsius, "C", 17, (double) Math.round(celsius * 9 / 5 + 32), "F", 18);
    }

    private static Map<String, Object> temperature(double celsius, boolean metric) {
        return metric ? unit(celsius, "C", 17) : unit((double) Math.round(celsius * 9 / 5 + 32), "F", 18);
    }

    private static Map<String, Object> speeds(double kmh) {
        return both(kmh, "km/h", 7, Weather.round1(kmh / 1.609), "mi/h", 9);
    }

    private static Map<String, Object> speed(double kmh, boolean metric) {
        return metric ? unit(kmh, "km/h", 7) : unit(Weather.round1(kmh / 1.609), "mi/h", 9);
    }

    private static Map<String, Object> precipitation(double mm, boolean metric) {
        return metric ? unit(mm, "mm", 3) : unit(mmToIn(mm), "in", 1);
    }

    private static double mmToIn(double mm) {
        return Math.round(mm / 25.4 * 100) / 100.0;
    }

    private static Map<String, Object> direction(int degrees) {
        String[] names = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        String name = names[(int) Math.round(degrees / 22.5) % 16];
        return obj("Degrees", degrees, "Localized", name, "English", name);
    }

    /** Cloud base in m: low under heavy cloud, high otherwise. */
    private static double ceiling(int cloudCover) {
        return cloudCover >= 60 ? 900 + (100 - cloudCover) * 50 : 12000;
    }

    private static String uvText(int uv) {
        if (uv <= 2) {
            return "Low";
        } else if (uv <= 5) {
            return "Moderate";
        } else if (uv <= 7) {
            return "High";
        } else if (uv <= 10) {
            return "Very High";
        }
        return "Extreme";
    }

    private static int uvLevel(int uv) {
        return uv <= 2 ? 1 : uv <= 5 ? 2 : uv <= 7 ? 3 : uv <= 10 ? 4 : 5;
    }

    private static String aqiCategory(int aqi) {
        String[] names = {"Good", "Moderate", "Unhealthy (Sensitive)", "Unhealthy", "Very Unhealthy", "Hazardous"};
        return names[aqiLevel(aqi) - 1];
    }

    private static int aqiLevel(int aqi) {
        return aqi <= 50 ? 1 : aqi <= 100 ? 2 : aqi <= 150 ? 3 : aqi <= 200 ? 4 : aqi <= 300 ? 5 : 6;
    }

    private static String colorName(Weather.Alert alert) {
        switch (alert.type) {
            case "Heat":
                return "Red";
            case "Rain":
                return "Orange";
            case "Wind":
                return "Yellow";
            default:
                return "Blue";
        }
    }
}
