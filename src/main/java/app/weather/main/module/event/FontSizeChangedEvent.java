package app.weather.main.module.event;

/**
 * The font size setting changed.
 */
public class FontSizeChangedEvent {
}
