/*
 * Gives connectivity checks and a way to open Wi-Fi settings.
 */
package com.prisario.weather.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.prisario.weather.base.BaseActivity;
import com.lb.library.ListUtils;

import java.util.List;

public class NetworkUtil {
    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        boolean ret = false;
        // Reports false when the system service is unavailable, when there is no active network,
        // or when the active network is not yet connected.
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if ((netInfo != null) && (netInfo.isConnected())) {
                ret = true;
            }
        }
        return ret;
    }

    public static void openWifiSettings(BaseActivity baseActivity) {
        try {
            PackageManager packageManager = baseActivity.getPackageManager();
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            // If no activity can handle the Wi-Fi settings intent, this falls back to the general
            // settings screen instead of failing to launch.
            if (ListUtils.getSize(list) <= 0) {
                intent = new Intent(Settings.ACTION_SETTINGS);
            }
            // Any exception during the query or the launch is swallowed, so the call returns
            // normally even if nothing opens.
            baseActivity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
