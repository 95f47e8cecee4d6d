/*
 * Posts a LocationPermissionEvent on the app's EventBus when a connectivity broadcast finds the
 * device connected, and posts nothing otherwise. On Lollipop and later it scans every network the
 * ConnectivityManager reports. On older releases it looks only at the Wi-Fi and mobile network
 * types. A missing ConnectivityManager ends the handling without posting on both paths.
 */
package com.prisario.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import app.core.event.EventBus;
import app.core.weather.module.event.LocationPermissionEvent;

public class NetworkReceiver extends BroadcastReceiver {

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (connectivityManager != null) {
                // Stops at the first connected network, so one broadcast posts at most one event
                // however many networks are up.
                for (Network network : connectivityManager.getAllNetworks()) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        EventBus.getInstance().post(new LocationPermissionEvent());
                        return;
                    }
                }
                return;
            }
            return;
        }
        if (connectivityManager == null) {
            return;
        }
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Either type being connected is enough, and a null NetworkInfo counts as not connected.
        if ((wifiInfo == null || !wifiInfo.isConnected()) && (mobileInfo == null || !mobileInfo.isConnected())) {
            return;
        }
        EventBus.getInstance().post(new LocationPermissionEvent());
    }
}
