package com.prisario.weather.entity;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import app.core.event.EventBus;
import base.common.weather.model.event.WindyLoadedEvent;

/**
 * The object windy.html sees as window.WindyCity: the city to centre the map on, and the call
 * the page makes once its map is ready, which posts WindyLoadedEvent for the city on the main
 * thread.
 */
public class WindyCityBridge {
    public String cityName;
    public float latitude;
    public float longitude;

    private final City city;

    public WindyCityBridge(City city) {
        this.city = city;
    }

    @JavascriptInterface
    public String getCityName() {
        return cityName == null ? "" : cityName;
    }

    @JavascriptInterface
    public float getLatitude() {
        return latitude;
    }

    @JavascriptInterface
    public float getLongitude() {
        return longitude;
    }

    /** Called by the page when the map has loaded. */
    @JavascriptInterface
    public void onWindyLoaded() {
        // JavaScript calls arrive on a WebView thread; subscribers touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new WindyLoadedEvent(city));
            }
        });
    }
}
