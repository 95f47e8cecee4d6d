package app.weather.client.core.api.indices.config;

/**
 * The key of the indices service (AccuWeather's indices, system property accuweather.key). Empty
 * when none is set: the menu then hides the indices entry and no indices are requested.
 */
public class IndicesSource {
    public static String key = System.getProperty("accuweather.key", "");

    private IndicesSource() {
    }
}
