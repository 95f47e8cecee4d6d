/*
 * Runs a foreground service that shows, hides or adds a daily push to its ongoing weather
 * notification, depending on the action in the starting Intent. Callers use the static
 * refreshNotification, showNotification or sendAction, which go through the main-thread handler
 * and a start-service call back into onStartCommand. The two shared static runnables let a newer
 * refresh request cancel an older delayed one. onCreate calls startForeground before any action is
 * handled, so each fresh start enters the foreground first, as startForegroundService on Android O
 * and later requires.
 */
package com.prisario.weather.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;

import com.prisario.weather.utils.WeatherPreferences;
import com.lb.library.AppContextHolder;
import com.lb.library.MainHandler;
import com.lb.library.startup.Initializer;

import app.city.manager.WeatherNotifier;
import app.common.weather.module.notice.CurrentCityHolder;

public class NotificationService extends Service {

    private static final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            sendAction("action_show_notification");
        }
    };

    private static final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            sendAction("action_hide_notification");
        }
    };

    /**
     * Uses one fixed notification id, so each call replaces the shown notification instead of
     * adding another.
     */
    private void updateForegroundNotification() {
        startForeground(90327, WeatherNotifier.getInstance().buildNotification(this));
    }

    public static void showNotification() {
        refreshNotification(true);
    }

    /**
     * Any exception while starting the service is swallowed, so callers get no sign that the
     * action was not delivered.
     */
    public static void sendAction(String action) {
        try {
            Intent intent = new Intent(AppContextHolder.getInstance().getContext(), NotificationService.class);
            intent.setAction(action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppContextHolder.getInstance().getContext().startForegroundService(intent);
            } else {
                AppContextHolder.getInstance().getContext().startService(intent);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Shows or hides the notification depending on the user's setting;
     * when {@code show} is true the action is posted with a 5 second delay.
     */
    public static void refreshNotification(boolean show) {
        // Clearing both pending runnables first means only the latest request takes effect: two
        // refreshNotification(true) calls two seconds apart send one action, five seconds after
        // the second call.
        MainHandler.getInstance().removeCallbacks(NotificationService.showRunnable);
        MainHandler.getInstance().removeCallbacks(NotificationService.hideRunnable);
        if (WeatherPreferences.getInstance().isNotificationSwitchOn()) {
            if (show) {
                MainHandler.getInstance().postDelayed(NotificationService.showRunnable, 5000L);
                return;
            } else {
                sendAction("action_show_notification");
                return;
            }
        }
        if (show) {
            MainHandler.getInstance().postDelayed(NotificationService.hideRunnable, 5000L);
        } else {
            sendAction("action_hide_notification");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rebuilds the notification so it is drawn again under the new configuration.
        updateForegroundNotification();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Initializer.init();
        AppContextHolder.getInstance().setApplication(getApplication());
        updateForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null Intent; with no action nothing is done and the
        // service keeps running.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            if (action.equals("action_show_notification")) {
                updateForegroundNotification();
            } else if (action.equals("action_hide_notification")) {
                // Passing true removes the notification as the service leaves the foreground, then
                // the service ends itself.
                stopForeground(true);
                stopSelf();
            } else if (action.equals("action_show_daily_push")) {
                // Sent by DailyPushWorker at the daily push time.
                WeatherNotifier.getInstance().showDailyPush(this, CurrentCityHolder.getCurrent());
                // Started for the push alone, with the ongoing notification off, it stops again.
                if (!WeatherPreferences.getInstance().isNotificationSwitchOn()) {
                    stopForeground(true);
                    stopSelf();
                }
            }
        }
        return START_STICKY;
    }
}
