package app.event;

/**
 * The main screen's theme style (simple or circle) changed.
 */
public class ThemeStyleEvent {
}
