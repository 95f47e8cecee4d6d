package com.prisario.weather.entity;

import android.webkit.JavascriptInterface;

/** The object aqi_widget.html sees as window.AqiWidgetCity: the station whose page it shows. */
public class AqiWidgetBridge {
    private final String station;

    public AqiWidgetBridge(String station) {
        this.station = station;
    }

    @JavascriptInterface
    public String getStation() {
        return station == null ? "" : station;
    }
}
