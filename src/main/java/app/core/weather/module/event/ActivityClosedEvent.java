package app.core.weather.module.event;

/**
 * A detail screen (IndicesActivity) was left with the back key.
 */
public class ActivityClosedEvent {
}
