package app.core.weather.module.event;

/**
 * Everything shown must be redrawn (for example after the weather icon set changed).
 */
public class RefreshEvent {
}
