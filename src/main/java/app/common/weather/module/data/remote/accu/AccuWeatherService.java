package app.common.weather.module.data.remote.accu;

import java.io.IOException;

import app.base.weather.data.source.provider.BaseProvider;

/**
 * The AccuWeather API: one method per request the app makes, each returning the JSON text of the
 * answer (IOException when the service can't be reached or refuses). Units are metric; texts come
 * in the given language. The key is the system property accuweather.key; without it API_KEY_1 is
 * empty, the service refuses, and the top cities are not offered.
 */
public class AccuWeatherService {
    public static String API_KEY_1 = System.getProperty("accuweather.key", "");
    public static final String SERVICE_URL = "https://dataservice.accuweather.com";

    private AccuWeatherService() {
    }

    /** The key: the system property as it is now, else API_KEY_1. */
    public static String getKey() {
        return System.getProperty("accuweather.key", API_KEY_1);
    }

    /** Cities whose name matches the query: a JSON array of locations. */
    public static String searchCities(String query, String language) throws IOException {
        return BaseProvider.request(SERVICE_URL, "/locations/v1/cities/search",
                "apikey", getKey(), "q", query, "language", language, "details", "true");
    }

    /** The city at a position given as "latitude,longitude": one location. */
    public static String searchByPosition(String position, String language) throws IOException {
        return BaseProvider.request(SERVICE_URL, "/locations/v1/cities/geoposition/search",
                "apikey", getKey(), "q", position, "language", language, "details", "true");
    }

    /** The city with the key: one location. */
    public static String getLocation(String key, String language) throws IOException {
        return BaseProvider.request(SERVICE_URL, "/locations/v1/" + key,
                "apikey", getKey(), "language", language, "details", "true");
    }

    /** The current conditions: a JSON array of one observation. */
    public static String getCurrentConditions(String key, String language) throws IOException {
        return BaseProvider.request(SERVICE_URL, "/currentconditions/v1/" + key,
                "apikey", getKey(), "language", language, "details", "true");
    }

    /** The next 24 hours: a JSON array of hours. */
    public static String getHourlyForecast(String key, String language) throws IOException {
        return BaseProvider.request(SERVICE_URL, "/forecasts/v1/hourly/24hour/" + key,
                "apikey", getKey(), "language", language, "details", "true", "metric", "true");
    }

    /** The next 10 days: an object with Headline and DailyForecasts. */
    public static String getDailyForecast(String key, String language) throws IOException {
        return BaseProvider.request(SERVICE_URL, "/forecasts/v1/daily/10day/" + key,
                "apikey", getKey(), "language", language, "details", "true", "metric", "true");
    }

    /** The alerts in force: a JSON array. */
    public static String getAlerts(String key, String language) throws IOException {
        return BaseProvider.request(SERVICE_URL, "/alerts/v1/" + key,
                "apikey", getKey(), "language", language, "details", "true");
    }

    /** Today's indices, requested with apiKey: a JSON array. */
    public static String getIndices(String key, String language, String apiKey) throws IOException {
        return BaseProvider.request(SERVICE_URL, "/indices/v1/daily/1day/" + key,
                "apikey", apiKey, "language", language, "details", "true");
    }
}
