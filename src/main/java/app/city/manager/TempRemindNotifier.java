/*
 * Posts the temperature-change reminder notification. A singleton holds the system
 * NotificationManager, taken from the application context. showTempRemind registers a
 * high-importance channel on Android 8 and later. It then builds a notification that opens the
 * launcher intent and shows the configured limit plus 4 as formatted degree text. The fixed
 * notification id means a later reminder replaces the earlier one instead of adding a second.
 */
package app.city.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.AppContextHolder;

import weather.local.weather.forecast.channel.R;

public class TempRemindNotifier {
    private static volatile TempRemindNotifier instance;

    private NotificationManager notificationManager;

    private TempRemindNotifier() {
        this.notificationManager =
            (NotificationManager) AppContextHolder.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Uses double-checked locking. The volatile field makes sure other threads see a fully built
     * instance.
     */
    public static TempRemindNotifier getInstance() {
        if (instance == null) {
            synchronized (TempRemindNotifier.class) {
                if (instance == null) {
                    instance = new TempRemindNotifier();
                }
            }
        }
        return instance;
    }

    public void showTempRemind(Context context) {
        // If the manager was null at construction, it is fetched again here and this call returns
        // without posting. Only a later call shows the reminder.
        if (this.notificationManager == null) {
            this.notificationManager =
                (NotificationManager) AppContextHolder.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed, so running this on every
            // reminder does not fail.
            NotificationChannel channel =
                new NotificationChannel("weather_channel_id", "weather_channel_name",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setLightColor(Color.TRANSPARENT);
            channel.setShowBadge(false);
            this.notificationManager.createNotificationChannel(channel);
        }
        PendingIntent pendingIntent = PendingIntentFactory.createLauncherPendingIntent(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "weather_channel_id");
        builder.setSmallIcon(R.drawable.ic_notify).setShowWhen(true).setContentIntent(pendingIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.weather_temp_remind));
        builder.setNumber(0);
        // The +4 matches the threshold in WeatherRefreshManager.checkTempChange. For example, a
        // limit of 2 shows 6 degrees in the text.
        builder.setContentText(context.getString(R.string.temp_remind_message,
            WeatherUnits.getInstance().formatTemperatureDegree(
                WeatherPreferences.getInstance().getTempRemindLimit() + 4)));
        notificationManager.notify(20200608, builder.build());
    }
}
