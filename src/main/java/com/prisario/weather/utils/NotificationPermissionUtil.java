/*
 * Helpers for the notification permission and settings flow, plus a night-mode check.
 * requestNotificationPermission asks the system for the permission. onRequestPermissionsResult
 * either leaves things as they are or sends the user to the app's notification settings.
 * handlePermissionResult shows the notification through NotificationService. The permission
 * request and the settings launch share request code 30913.
 */
package com.prisario.weather.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.prisario.weather.service.NotificationService;

import java.util.List;

public class NotificationPermissionUtil {
    public static boolean isNotificationPermissionGranted(Activity activity) {
        // Below API 33 there is no runtime notification permission to check, so the permission is
        // treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true; // 低于 Android 13 默认已授权
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean isDarkMode(Context context) {
        try {
            return isNightConfiguration(context.getResources().getConfiguration());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNightConfiguration(Configuration newConfig) {
        // Below API 24 this always reports day mode. From API 24 on, the result depends only on
        // whether the UI_MODE_NIGHT_YES bits are set in uiMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && (newConfig.uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        }
        return false;
    }
    public static void onRequestPermissionsResult(Activity activity, int requestCode, List<String> deniedPermissions) {
        // While the system would still show a rationale, the user can be asked again, so nothing
        // happens. Otherwise the app's notification settings screen is opened.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            return;
        }
        openNotificationSettings(activity);
    }

    public static void handlePermissionResult(Activity activity, int requestCode) {
        // Shows the notification whatever request code was passed in.
        NotificationService.showNotification();
    }

    public static void openNotificationSettings(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
                Intent localIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                // The app-package extra is added only while notifications are off for this app.
                if (!manager.areNotificationsEnabled()) {
                    localIntent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                }
                // The result comes back to the activity under the same request code that
                // requestNotificationPermission uses. Below API 26 nothing is launched, and any
                // launch exception is swallowed.
                activity.startActivityForResult(localIntent, 30913);
            }
        } catch (Exception e) {
        }
    }

    public static void requestNotificationPermission(Activity activity) {
        // Does nothing below API 33, where the permission does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},30913);
        }
    }
}
