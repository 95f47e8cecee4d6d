package app.event;

/**
 * The settings screen must be recreated.
 */
public class RecreateEvent {
}
