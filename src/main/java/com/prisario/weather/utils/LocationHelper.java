/*
 * Runs a location lookup for the app by asking GPS and the network provider for updates together.
 * Each result is posted as a LocationEmptyEvent carrying "latitude,longitude", or null when
 * locating fails. startLocate resets the shared state and arms two main-thread timers. After 3
 * seconds a stored network fix is posted if GPS has not answered. After 15 seconds all updates
 * stop, and failure is reported unless a fix was stored. A GPS fix is posted at once and ends the
 * lookup. A network fix is held until the 3-second timer has fired; after that, network fixes are
 * posted directly. One lazily created instance holds this state.
 */
package com.prisario.weather.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.prisario.weather.base.BaseActivity;
import com.lb.library.AppContextHolder;
import com.lb.library.ListUtils;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.permission.PermissionHelper;

import app.core.event.EventBus;
import app.core.weather.module.event.LocationEmptyEvent;
import app.city.manager.CityManager;

public class LocationHelper {
    private static final String TAG = "i";
    private static volatile LocationHelper instance;
    /**
     * Set only by a network fix that arrives before the 3-second timer fires; a non-null value
     * also keeps onLocateFailed from reporting failure.
     */
    private Location lastLocation;
    /**
     * Fetched at construction; getLocationManager fetches it again later if this returned null.
     */
    private LocationManager locationManager = ((LocationManager) AppContextHolder.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE));
    // After 3 seconds, fall back to a network fix if GPS has not reported yet.
    private final Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            MainHandler.getInstance().removeCallbacks(networkTimeoutTask);
            timeoutElapsed = true;
            if (lastLocation != null) {
                LogUtil.log(LocationHelper.TAG, "三秒时间到，网络定位成功，Gps定位未成功，先使用网络定位");
                // fromGps is false here, so updates keep running and a later GPS fix can still be
                // posted.
                onLocationFound(lastLocation, false);
            }
        }
    };
    private final Runnable failureTask = new Runnable() {
        @Override
        public void run() {
            // Runs 15 seconds after a successful start, unless a GPS fix has cancelled it through
            // stopUpdates.
            stopUpdates();
            onLocateFailed();
        }
    };
    /**
     * Becomes true when the 3-second task runs; from then on network fixes are posted as they
     * arrive instead of being stored.
     */
    private boolean timeoutElapsed = false;
    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                WeatherPreferences.getInstance().setLocationSuccessMode("gps");
                LogUtil.log(LocationHelper.TAG, "Gps定位成功");
                // Passing true stops all updates and both timers, so no network fix or failure
                // event follows this one.
                onLocationFound(location, true);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    private final LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                WeatherPreferences.getInstance().setLocationSuccessMode("network");
                if (timeoutElapsed) {
                    LogUtil.log(LocationHelper.TAG, "网络定位成功，且过了三秒，先使用网络定位");
                    onLocationFound(location, false);
                    return;
                }
                // Before the timer fires, only the newest network fix is kept; each update
                // overwrites the previous one.
                lastLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            // Double-checked creation on a volatile field builds the instance at most once across
            // threads; the lock object is CityManager's class.
            synchronized (CityManager.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private LocationManager getLocationManager() {
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) AppContextHolder.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
        }
        return this.locationManager;
    }

    public static boolean hasLocationPermission(Context context) {
        return PermissionHelper.hasPermissions(context, BaseActivity.LOCATION_PERMISSIONS);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled || networkEnabled) {
                return true;
            }
        }
        return false;
    }

    private void onLocateFailed() {
        LogUtil.log(TAG, "定位结束");
        // Returns quietly when a network fix was stored; by the time the 15-second task calls
        // this, the 3-second task has already posted that fix.
        if (this.lastLocation != null) {
            return;
        }
        LogUtil.log(TAG, "定位失败");
        EventBus.getInstance().post(new LocationEmptyEvent(null));
    }

    public static void openLocationSettings(BaseActivity baseActivity, int requestCode) {
        try {
            PackageManager packageManager = baseActivity.getPackageManager();
            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            // Falls back to the general settings screen when no activity answers the location
            // settings action.
            if (ListUtils.getSize(packageManager.queryIntentActivities(intent, 0)) <= 0) {
                intent = new Intent("android.settings.SETTINGS");
            }
            baseActivity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // A failure to open either screen is only printed, and no result arrives for
            // requestCode.
            e.printStackTrace();
        }
    }

    private void onLocationFound(Location location, boolean fromGps) {
        if (fromGps) {
            stopUpdates();
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        LogUtil.log(TAG, "定位城市 经纬度 = " + latitude + "," + longitude);
        // Joins the coordinates with a comma using Java's default double formatting, so 51.5 and
        // -0.12 give "51.5,-0.12".
        EventBus.getInstance().post(new LocationEmptyEvent(latitude + "," + longitude));
    }

    private int requestGpsUpdates(Context context) {
        // Returns 0 when registered. Returns -1 when the manager is missing, no provider is
        // enabled, neither fine nor coarse permission is granted, or
        // registration throws.
        if (getLocationManager() == null || !isLocationEnabled(context) || (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            return -1;
        }
        try {
            // Requests updates with a 1000 ms minimum interval and no minimum distance.
            getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.0f, this.gpsListener);
            return 0;
        } catch (Exception unused) {
            return -1;
        }
    }

    private int requestNetworkUpdates(Context context) {
        if (getLocationManager() == null || !isLocationEnabled(context) || (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            return -1;
        }
        try {
            getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0.0f, this.networkListener);
            return 0;
        } catch (Exception unused) {
            return -1;
        }
    }

    public void stopUpdates() {
        // Cancels both timers first, so a stopped lookup posts neither a late network fix nor a
        // failure event.
        MainHandler.getInstance().removeCallbacks(this.networkTimeoutTask);
        MainHandler.getInstance().removeCallbacks(this.failureTask);
        if (getLocationManager() != null) {
            getLocationManager().removeUpdates(this.gpsListener);
        }
        if (getLocationManager() != null) {
            getLocationManager().removeUpdates(this.networkListener);
        }
    }

    public void startLocate(BaseActivity baseActivity) {
        // Resetting the flag and the stored fix keeps a previous lookup's state out of this one.
        this.timeoutElapsed = false;
        this.lastLocation = null;
        MainHandler.getInstance().removeCallbacks(this.networkTimeoutTask);
        // The 3-second task is armed before the providers are requested, so it stays pending even
        // when both requests fail; it then finds no stored fix and posts nothing.
        MainHandler.getInstance().postDelayed(this.networkTimeoutTask, 3000);
        int requestGpsUpdates = requestGpsUpdates(baseActivity);
        int requestNetworkUpdates = requestNetworkUpdates(baseActivity);
        if (requestGpsUpdates != 0 && requestNetworkUpdates != 0) {
            // With neither provider registered, failure is reported at once, and since
            // lastLocation was just cleared the null event is posted.
            onLocateFailed();
        } else {
            MainHandler.getInstance().removeCallbacks(this.failureTask);
            // At least one provider is listening, so the 15-second failure timer is armed,
            // replacing any earlier one.
            MainHandler.getInstance().postDelayed(this.failureTask, 15000);
        }
    }
}
