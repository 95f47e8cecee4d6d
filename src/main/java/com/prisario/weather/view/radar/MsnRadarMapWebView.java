/*
 * Loads a remote wind map page for a city and drives it from Java through injected scripts.
 * updateCity builds a URL from the city's coordinates and the locale, and loadRadar loads it. On
 * every progress step and at page finish, hideExtraUi hides page chrome and reports whether radar
 * content or an error marker exists, and collectLayers reports the active layer button. These
 * reports return through the android JavaScript interface and are posted to MainHandler as
 * ContentCheckTask and LayerSelectTask. They end in success (state 1, fly to the city), a retry
 * with a US English URL, or failure (state -1).
 */
package com.prisario.weather.view.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.NetworkUtil;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.MainHandler;
import com.lb.library.LogUtil;

import app.common.locale.LanguageManager;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * 微软雷达图 WebView
 * 现有功能包含加载 微软雷达地图
 * 使用此类可加载微软雷达图 {@link MsnRadarMapView} 不建议直接使用
 */
public class MsnRadarMapWebView extends BaseWebView {

    /**
     * Set by loadRadar and cleared only by onLoadSucceeded, onLoadFailed, retryInEnglish and
     * reloadRadar. While it is set, loadRadar does nothing and in-site navigations are let through
     * instead of swallowed.
     */
    private boolean loading = false; // 加载状态
    private City city; // 城市
    private int loadState = 0; // 加载状态 （0-未加载，1-加载成功，-1-加载失败）
    private String radarUrl; // 微软雷达地图加载 url
    private RadarMapListener mapListener; // 地图监听
    private PaneVisibilityListener paneListener; // 地图显隐
    /**
     * Set true by expandPane, then updated from the page through _onPaneVisibilityChanged while
     * paneCheckTask polls.
     */
    private boolean paneVisible = false;
    /**
     * Created on first use and reused, so a new report overwrites the index of one still queued.
     */
    private LayerSelectTask layerTask;
    /**
     * Last progress from the chrome client, or 100 after onPageFinished; content reports are acted
     * on only at 100.
     */
    private int loadProgress;
    private ContentCheckTask contentTask;

    private final AtomicInteger loadCounter = new AtomicInteger();

    private final Runnable paneCheckTask = new Runnable() {
        @Override
        public void run() {
            // While the pane is open, the task reposts itself every 200 ms, removing any pending
            // copy first so only one is queued. Once the page reports the pane closed, the
            // listener is told and polling stops.
            if (paneVisible) {
                MainHandler.getInstance().removeCallbacks(this);
                MainHandler.getInstance().postDelayed(this, 200);
            } else if (paneListener != null) {
                paneListener.onPaneVisibilityChanged(false);
            }

            // Asks the page whether the shown pane backdrop exists and writes the answer back
            // through _onPaneVisibilityChanged; the next run reads it.
            final String script = "javascript:" +
                    "(" +
                    "   function(){" +
                    "       var pane = document.getElementsByClassName('backdrop-DS-EntryPoint1-1 shown');" +
                    "       if(pane.length == 0){" +
                    "           window.android._onPaneVisibilityChanged(false);" +
                    "       }else{" +
                    "           window.android._onPaneVisibilityChanged(true);" +
                    "       }" +
                    "   })();";
            runScript(script);
        }
    };

    public MsnRadarMapWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsnRadarMapWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Forces progress to 100 so the content report triggered below is acted on even if
                // the chrome client never reported 100.
                loadProgress = 100;
                hideExtraUi();
                collectLayers();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The msn wind map page loads normally. Other msn pages are swallowed and radarUrl
                // is reloaded, unless a load is running; its own navigation goes on.
                if (url.startsWith("https://www.msn.cn") || url.startsWith("https://www.msn.com")) {
                    if (url.contains("weather/maps/wind")) {
                        return false;
                    }

                    LogUtil.log("Sam_MsnRadar", "拦截跳转 url = " + url);
                    if (loading) {
                        return false;
                    }
                    loadRadar();
                    return true;
                } else {
                    // Outside addresses containing these fragments are blocked outright; every
                    // other outside address loads normally.
                    if (url.contains("leafletjs.com")
                            || url.contains("data-providers")
                            || url.contains("/weather/forecast/")) {
                        return true;
                    }
                }
                return false;
            }
        });

        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Every progress step reruns both scripts, so the page is cleaned and queried
                // repeatedly while it loads.
                loadProgress = newProgress;
                hideExtraUi();
                collectLayers();
            }
        });

        // Exposes this object's @JavascriptInterface methods to page scripts as window.android.
        // Their calls arrive on a background thread, which is why results are posted to
        // MainHandler.
        addJavascriptInterface(this, "android");

        WebSettings webSettings = getSettings();
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, lets an HTTPS page load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paneVisible) {
            // While the pane is open, asks parent views not to intercept touch gestures meant for
            // the map.
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 更新 城市实例
     */
    public boolean updateCity(City city, boolean force) {
        // Reloads when forced, when the last load did not succeed, when the city differs, or when
        // the stored city's weather language is out of date. Otherwise the loaded map is kept and
        // false is returned.
        if (force || loadState != 1 || !WeatherUtils.isSameCity(this.city, city)
                || !WeatherUtils.isWeatherLanguageCurrent(this.city.getCurrentWeather())) {
            this.city = city;
            setRadarUrl(LanguageManager.getCurrentLocale());
            loadRadar();
            // True means a load was requested, not that one started: loadRadar does nothing while
            // a load runs or with no URL.
            return true;
        }
        return false;
    }

    public int getLoadRadarState() {
        return loadState;
    }

    public String getRadarUrl() {
        return radarUrl;
    }

    /**
     * 切换图层
     */
    public void selectLayer(int index) {
        // index is a zero-based position among the page's layer buttons in page order;
        // MsnRadarMapView passes 0, 1 or 3.
        final String script = "javascript:"
                + "(function(){" + "var layerItems = document.getElementsByClassName('groupButton-DS-EntryPoint1-1');"
                + "layerItems[" + index + "].click();"
                + "})();";
        runScript(script);
    }

    public void flyToCity() {
        // A missing or default city is skipped. Coordinates go in as floats, latitude first, and
        // the page is then asked to refresh its current time.
        if (city != null && !city.isDefault()) {
            final String script = "javascript:"
                    + "(function(){this.map.weatherMap.flyToLocation(["
                    + (float) city.getLatitude() + ","
                    + (float) city.getLongitude() + "],"
                    + "false," + "true," + "null);"
                    + "this.map.weatherMap.props.handlers.retrieveCurTime();" + "})();";
            runScript(script);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 加载雷达图
     */
    public void loadRadar() {
        // With no URL built yet, or a load already running, this does nothing.
        if (!TextUtils.isEmpty(radarUrl) && !loading) {
            LogUtil.log("Sam_MsnRadar", "RadarUrl = " + radarUrl);
            loading = true;
            // State goes back to 0 so that isLoaded and canTogglePane report false until the page
            // answers.
            loadState = 0;
            loadCounter.set(0);
            loadUrlOrBlank(radarUrl);
        }
    }

    @Override
    public void reload() {
        super.reload();
    }

    private void setRadarUrl(Locale locale) {
        // With no city or a default city, the previous URL is kept as it is.
        if (city != null && !city.isDefault()) {
            String lon = String.format(Locale.US, "%.5f", (float) city.getLongitude());
            String lat = String.format(Locale.US, "%.5f", (float) city.getLatitude());
            // Example: longitude 2.35 and latitude 48.86 give {"x":"2.35000","y":"48.86000"}.
            // Locale.US keeps a dot as the decimal mark.
            String base64Source = "{\"x\":\"" + lon + "\",\"y\":\"" + lat + "\"}";
            // One line with no trailing newline, and URL-encoded, so '+', '/' and '=' reach the
            // page unchanged.
            String base64Url = Uri.encode(Base64.encodeToString(base64Source.getBytes(), Base64.NO_WRAP));

            // Forms tags such as fr-fr from the language and the lower-cased country. A tag
            // containing zh uses the Chinese host with a fixed zh-cn path, and a locale with no
            // country falls back to en-us.
            String languageTag = locale.getLanguage() + "-" + locale.getCountry().toLowerCase();
            if (languageTag.contains("zh")) {
                radarUrl = "https://www.msn.cn/zh-cn/weather/maps/wind/in-undefined?loc=" + base64Url;
            } else {
                if (TextUtils.isEmpty(locale.getCountry())) {
                    languageTag = "en-us";
                }
                radarUrl = String.format("https://www.msn.com/%s/weather/maps/wind/in-undefined?loc=",
                        languageTag) + base64Url;
            }

        }
    }

    /**
     * 设置微软雷达图 监听
     */
    public void setOnMsnRadarMapListener(RadarMapListener listener) {
        this.mapListener = listener;
    }

    /**
     * 设置显隐监听
     */
    public void setOnPaneVisibilityListener(PaneVisibilityListener listener) {
        paneListener = listener;
    }

    public void setRadarMapVisibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Reports each layer button through _submitLayers with its position, label, data-t type,
     * background image and whether it has the active class; only the active one is acted on.
     */
    public void collectLayers() {
        final String script = "javascript:"
                + "(function(){" + "var layerItems = document.getElementsByClassName('groupButton-DS-EntryPoint1-1');"
                + "for (let index = 0; index < layerItems.length; index++) {"
                + "var layerItem = layerItems[index];"
                + "var dataT = layerItem.getAttribute('data-t');"
                + "var layerType = eval('('+dataT+')').n;"
                + "var layerName = layerItem.nextSibling.textContent;"
                + "var bg = layerItem.style.backgroundImage;"
                + "var selected = layerItem.classList.contains('active');"
                + "window.android._submitLayers(index, layerName, layerType, bg, selected);"
                + "}" + "})();";
        runScript(script);
    }


    /**
     * 移除部分界面
     */
    private void hideExtraUi() {
        String script = "javascript:" +
                "(function(){" +
                "   var dialog = document.getElementById('onetrust-consent-sdk');" +
                "   if (dialog) {" +
                "       dialog.style.marginTop = '0px';" +
                "       dialog.style.display = 'none';" +
                "   }" +

                "   var bottom_bar = document.getElementsByClassName('leaflet-control-attribution leaflet-control');" +
                "   if (bottom_bar && bottom_bar[0]) {" +
                "       var allLinks = bottom_bar[0].getElementsByTagName('a');" +
                "       if (allLinks) {" +
                "           for (var i = 0; i < allLinks.length; i++) {" +
                "               var link = allLinks[i];" +
                "               if (link) {" +
                "                   link.href = 'JavaScript:;';" + //禁用
                "               }" +
                "           }" +
                "       }" +
                "   }" +

                "   has_msn_radar_content = false;" +
                "   load_radar_fail = false;" +
                "   var radar_content = document.getElementsByClassName('content-DS-EntryPoint1-1');" +
                "   if (radar_content && radar_content[0]) {" +
                "       has_msn_radar_content = true;" +

                "       radar_content[0].style.marginTop =" + "'0px';" +
                "       radar_content[0].style.marginBottom =" + "'0px';" +
                "   }" +

                "   var menu = document.getElementsByClassName('buttonsContainer-DS-EntryPoint1-1');" +
                "   if (menu && menu[0]) {" +
                "       menu[0].style.display = 'none';" +
                "   }" +

                "   var toolbar = document.getElementsByClassName('weatherCarouselFixedContainer-DS-EntryPoint1-1');" +
                "   if (toolbar && toolbar[0]) {" +
                "       toolbar[0].style.display = 'none';" +
                "   }" +

                "   var seekbar = document.getElementsByClassName('timelineMain-DS-EntryPoint1-1');" +
                "   if (seekbar && seekbar[0]) {" +
                "       seekbar[0].style.display = 'none';" +
                "   }" +

                "   var p_list = document.getElementsByTagName('p');" +
                "   for (var i = 0; i < p_list.length; i++) {" +
                "       if (p_list[i].innerHTML.indexOf('net::ERR') != -1) {" +
                "           load_radar_fail = true;" +
                "       }" +
                "   }" +

                "   var h1_list = document.getElementsByTagName('h1');" +
                "   for (var i = 0; i < h1_list.length; i++) {" +
                "       if ((h1_list[i].getAttribute('class') || '').indexOf('articletitle fg start') != -1) {" +
                "           load_radar_fail = true;" +
                "       }" +
                "   }" +

                "   var hide_001 = document.getElementsByClassName('map-copyright light');" +
                "   if (hide_001 && hide_001[0]) {" +
                "       hide_001[0].style.display = 'none';" +
                "   }" +

                "   window.android._setRadarContentCallback(has_msn_radar_content, load_radar_fail);" +
                "})();";

        runScript(script);
    }

    @JavascriptInterface
    public void _setRadarContentCallback(boolean hasContent, boolean hasError) {
        // Reports sent before the page reaches 100 are ignored; the reused task means the last
        // report before it runs decides the result.
        if (loadProgress >= 100) {

            if (contentTask == null) {
                contentTask = new ContentCheckTask(this);
            }

            contentTask.setHasContent(hasContent);
            contentTask.setHasError(hasError);
            MainHandler.getInstance().post(contentTask);
        }
    }

    @JavascriptInterface
    public void _submitLayers(int index, String name, String type, String bg, boolean selected) {
        if (layerTask == null) {
            layerTask = new LayerSelectTask(this);
        }
        // Unselected layers are ignored; several selected reports made before the task runs
        // collapse into the last index.
        if (selected) {
            layerTask.setLayerIndex(index);
            MainHandler.getInstance().post(layerTask);
        }
    }

    /**
     * Removing first keeps a single copy of the polling task queued.
     */
    private void restartPaneCheck() {
        MainHandler.getInstance().removeCallbacks(paneCheckTask);
        MainHandler.getInstance().post(paneCheckTask);
    }


    @JavascriptInterface
    public void _onMapVisibilityChanged(boolean visible) {

    }

    @JavascriptInterface
    public void _onPaneVisibilityChanged(boolean visible) {
        // Written from the bridge thread; paneCheckTask and onTouchEvent read the flag.
        synchronized (this) {
            paneVisible = visible;
        }
    }

    @JavascriptInterface
    public void onBackPressedCallback(boolean paneVisible) {

    }


    public void reloadRadar() {
        // Clearing the flag lets loadRadar start even if a load is still marked running.
        loading = false;
        loadRadar();
    }

    public void expandPane() {
        // Marked open before the page confirms, so the first poll keeps polling. The script clicks
        // the first button in the page's hidden button container to open the pane.
        paneVisible = true;

        final String runsript = "javascript:" + "(function(){" +
                "document.getElementsByClassName('buttonsContainer-DS-EntryPoint1-1')[0]" +
                ".getElementsByTagName('li')[0]" +
                ".getElementsByTagName('button')[0]" +
                ".click();" +
                "})();";
        runScript(runsript);
        restartPaneCheck();
    }

    private void onLoadSucceeded() {
        // State is set before the listener runs, so a listener sees isLoaded true. loading is
        // cleared only at the end, so isLoading is still true during the callback.
        loadState = 1;
        if (mapListener != null) {
            mapListener.onRadarReady();
        }

        flyToCity();
        loading = false;
    }

    private void onLoadFailed() {
        loadState = -1;
        if (mapListener != null) {
            mapListener.onRadarFailed();
        }

        loading = false;
    }


    private boolean retryInEnglish() {
        // Retries only while connected and only when the URL is not already the en-us one; the US
        // locale rebuilds the URL for the same city.
        if (NetworkUtil.isNetworkConnected(getContext()) && !radarUrl.contains("www.msn.com/en-us")) {
            loading = false;
            setRadarUrl(Locale.US);
            loadRadar();
            return true;
        }

        return false;
    }

    /**
     * Holds the view weakly so a queued task does not keep the view reachable; it does nothing
     * once the view is collected.
     */
    public static class LayerSelectTask implements Runnable {

        private final WeakReference<MsnRadarMapWebView> viewRef;

        private int layerIndex;

        public LayerSelectTask(MsnRadarMapWebView view) {
            viewRef = new WeakReference<>(view);
        }

        public void setLayerIndex(int layerIndex) {
            this.layerIndex = layerIndex;
        }

        @Override
        public void run() {
            final MsnRadarMapWebView view = viewRef.get();
            if (view == null) {
                return;
            }

            // Passes the page's layer position, which MsnRadarMapView maps back to a switch
            // position.
            if (view.mapListener != null) {
                view.mapListener.onLayerChanged(layerIndex);
            }
        }
    }

    public static class ContentCheckTask implements Runnable {

        private final WeakReference<MsnRadarMapWebView> viewRef;
        private boolean hasError;
        private boolean hasContent;

        public ContentCheckTask(MsnRadarMapWebView view) {
            viewRef = new WeakReference<>(view);
        }

        public void setHasError(boolean hasError) {
            this.hasError = hasError;
        }

        public void setHasContent(boolean hasContent) {
            this.hasContent = hasContent;
        }

        @Override
        public void run() {
            MsnRadarMapWebView view = viewRef.get();
            if (view == null) {
                return;
            }

            // Success needs the content container and no error marker. Otherwise an English retry
            // is tried before failing with state -1.
            if (!hasError && hasContent) {
                view.onLoadSucceeded();
            } else {
                if (view.retryInEnglish()) {
                    LogUtil.log("Sam_MsnRadar", "雷达图加载失败 切换英文重新请求");
                } else {
                    view.onLoadFailed();
                }
            }
        }
    }

    /**
     * onLayerChanged receives the page's layer position, not a switch index.
     */
    public interface RadarMapListener {

        /**
         * 加载完成事件
         */
        void onRadarReady();

        /**
         * 加载失败事件
         */
        void onRadarFailed();

        /**
         * 图层切换事件
         */
        void onLayerChanged(int layerIndex);
    }

    /**
     * This class only calls it with false, when polling finds the pane closed.
     */
    public interface PaneVisibilityListener {

        /**
         * 地图显隐事件
         */
        void onPaneVisibilityChanged(boolean visible);
    }

}
