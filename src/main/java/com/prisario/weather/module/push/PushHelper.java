package com.prisario.weather.module.push;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.lb.library.startup.Initializer;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.common.weather.module.notice.CurrentCityHolder;

/**
 * Daily-push helper: schedules DailyPushWorker, and readies the library for it. A worker may run
 * before anything else in the process has touched the library, so its shared parts (main-thread
 * handler, thread pool) are started first, as MyApplication and NotificationService do.
 */
public final class PushHelper {
    /** The unique work of the daily push. */
    public static final String WORK_NAME = "daily_push";

    private PushHelper() {
    }

    public static void prepare() {
        Initializer.init();
    }

    /**
     * Runs DailyPushWorker at the daily push time SettingActivity stores, then once a day; the time
     * is read in the push city's zone, as RefreshScheduler reads it when it refreshes that city 10
     * minutes before. With no push time (-1) the work is cancelled. Where WorkManager can't be
     * reached the push is left as it was, as NotificationService.sendAction leaves the
     * notification.
     */
    public static void schedule(Context context) {
        try {
            WorkManager workManager = WorkManager.getInstance(context);
            int hours = WeatherPreferences.getInstance().getDailyPushHours();
            int minutes = WeatherPreferences.getInstance().getDailyPushMinutes();
            if (hours == -1 || minutes == -1) {
                workManager.cancelUniqueWork(WORK_NAME);
                return;
            }
            City city = CurrentCityHolder.getCurrent();
            Calendar next = Calendar.getInstance(city == null ? TimeZone.getDefault() : city.getTimeZone());
            long now = next.getTimeInMillis();
            next.set(Calendar.HOUR_OF_DAY, hours);
            next.set(Calendar.MINUTE, minutes);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            if (next.getTimeInMillis() <= now) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(DailyPushWorker.class, 1, TimeUnit.DAYS)
                    .setInitialDelay(next.getTimeInMillis() - now, TimeUnit.MILLISECONDS)
                    .build();
            workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, request);
        } catch (Exception ignored) {
        }
    }
}
