package app.base.weather.module.api.request;

/**
 * Tags of weather requests made by the detail screens (see WeatherRepository.requestWeather).
 */
public class RequestSource {
    /** A detail screen the user opened. */
    public static final String USER = "RequestSource.USER";

    private RequestSource() {
    }
}
