/*
 * Shows a city on a map page bundled in the app's assets. showCity exposes the city's name and
 * coordinates to the page and loads it. When a WindyLoadedEvent for the same city arrives on the
 * event bus, received only while the view is attached, the listener is told the map is ready and a
 * script from a raw resource runs in the page.
 */
package com.prisario.weather.view.radar;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.WindyCityBridge;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.AppContextHolder;

import base.common.weather.model.event.WindyLoadedEvent;
import com.squareup.otto.Subscribe;

import weather.local.weather.forecast.channel.R;

/**
 * windy WebView
 */
public class WindyWebView extends BaseWebView {



    /**
     * Read once, when the class is initialised, from the application context and shared by every
     * instance. runScript runs it only if its text starts with javascript.
     */
    private static final String blockScript = WeatherUtils.readRawText(AppContextHolder.getInstance().getContext(), R.raw.android_block_windy);


    private WindyMapListener mapListener;
    private City city;


    public WindyWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 显示城市
     * */
    public void showCity(City city) {
        // A null or default city leaves the current page and city as they are.
        if (city == null || city.isDefault()) {
            return;
        }

        this.city = city;
        WindyCityBridge bridge = new WindyCityBridge(this.city);
        bridge.cityName = this.city.getCityName();
        bridge.latitude = (float) this.city.getLatitude();
        bridge.longitude = (float) this.city.getLongitude();


        // The page sees the city name and float coordinates as window.WindyCity. The bridge is
        // added before the load, since an injected object only appears on the next page load.
        addJavascriptInterface(bridge, "WindyCity");
        loadUrl("file:///android_asset/windy/windy.html");
    }

    @Subscribe
    public void onEvent(WindyLoadedEvent event) {
        // Events for a different city are ignored, so a load for an earlier city does not fire the
        // callback or the script.
        if (WeatherUtils.isSameCity(city, event.getCity())) {
            if (mapListener != null) {
                mapListener.onWindyReady();
            }
            runScript(blockScript);
        }
    }

    /**
     * 设置 windy 地图模式监听
     * */
    public void setOnWindyMapListener(WindyMapListener listener) {
        mapListener = listener;
    }


    public interface WindyMapListener {
        /**
         * windy 地图 加载完成后的回调
         */
        void onWindyReady();
    }

}
