package app.weather.client.core.description;

/**
 * Detail rows for OpenWeather data: those of WeatherBit (BitDescriptions), whose hours also carry a
 * pressure and whose days also come whole.
 */
public class OpenDescriptions extends BitDescriptions {
}
