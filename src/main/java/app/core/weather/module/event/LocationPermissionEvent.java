package app.core.weather.module.event;

/**
 * The network came back (posted by NetworkReceiver); a screen waiting for it closes its prompt.
 */
public class LocationPermissionEvent {
}
