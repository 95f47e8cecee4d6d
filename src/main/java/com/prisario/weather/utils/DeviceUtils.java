package com.prisario.weather.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.AppContextHolder;

/**
 * Device checks, written from their callers. The launcher and ROM checks answer false: a plain
 * device restricts neither widget pinning nor custom notification styles.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** A tablet has a smallest screen width of 600 dp or more. */
    public static boolean isTablet() {
        Context context = AppContextHolder.getInstance().getContext();
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isCustomStyleUnsupported() {
        return false;
    }

    public static boolean isLauncherPinRestricted() {
        return false;
    }

    public static boolean isRomPinRestricted() {
        return false;
    }

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system page where the user lets this app draw over other apps. */
    public static void requestOverlayPermission(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
