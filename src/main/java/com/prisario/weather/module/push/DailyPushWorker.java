/*
 * Background work job that, when WorkManager runs it, calls PushHelper.prepare() and then has
 * NotificationService send the daily push action.
 */
package com.prisario.weather.module.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prisario.weather.service.NotificationService;

public class DailyPushWorker extends Worker {
    public DailyPushWorker(@NonNull Context ctx, @NonNull WorkerParameters workerParams) {
        super(ctx, workerParams);

    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        PushHelper.prepare();
        NotificationService.sendAction("action_show_daily_push");
        // Success is returned whatever the two calls above did, so WorkManager never retries this
        // run.
        return ListenableWorker.Result.success();
    }



}
