package app.event;

/**
 * The style of the ongoing weather notification changed (posted by NotificationStylePage after the
 * new type is stored).
 */
public class NotificationStyleEvent {

    private NotificationStyleEvent() {
    }

    public static NotificationStyleEvent create() {
        return new NotificationStyleEvent();
    }
}
