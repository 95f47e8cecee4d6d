package com.prisario.weather.entity;

import android.webkit.JavascriptInterface;

/** The object aqi_map.html sees as window.LatLng: where to centre the air quality map. */
public class LatLngBridge {
    private final double latitude;
    private final double longitude;

    public LatLngBridge(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @JavascriptInterface
    public double getLatitude() {
        return latitude;
    }

    @JavascriptInterface
    public double getLongitude() {
        return longitude;
    }
}
