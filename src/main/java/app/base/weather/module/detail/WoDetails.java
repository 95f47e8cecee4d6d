package app.base.weather.module.detail;

/**
 * Detail rows of the current weather from WorldWeatherOnline: the same rows as WeatherBit's
 * (BitDetails), whose icons, titles and fill it uses.
 */
public class WoDetails extends BitDetails {
}
