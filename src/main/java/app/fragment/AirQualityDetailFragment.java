/*
 * Shows one city's air quality: a dial with an animated count-up number, a six-column pollutant
 * grid, a daily chart, and three WebViews that load bundled map and widget pages with Java bridge
 * objects. The displayed AirQuality is taken from the inherited city in initView or setCity and
 * drawn by refreshContent. Refreshes go out through refreshCities to WeatherRepository and come
 * back as CityRefreshEvent on the EventBus, where onEvent filters them by city before redrawing
 * and stopping the refresh indicators. The fragment registers on the bus in initView, unregisters
 * in onDestroyView, and calls into its host activity, whose type decides which refresh and title
 * methods run.
 */
package app.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.weather.activity.AirQualityDetailsActivity;
import com.prisario.weather.activity.AirQualityScaleActivity;
import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.base.BaseFragment;
import com.prisario.weather.entity.AirQuality;
import com.prisario.weather.entity.AqiWidgetBridge;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.LatLngBridge;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.aqi.AirQualityDailyView;
import com.prisario.weather.view.aqi.AirQualityView;
import com.prisario.weather.view.aqi.AqiHelper;
import com.lb.library.ListUtils;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.executor.BackgroundExecutor;

import app.weather.ui.AirQualityDetailAdapter;
import app.weather.callback.AqiScaleClickListener;
import app.core.weather.module.event.CityRefreshEvent;
import app.city.manager.CityManager;
import app.core.weather.module.data.WeatherRepository;
import app.city.repository.cache.CacheStore;
import app.base.weather.data.source.provider.BaseProvider;
import app.weather.pager.CurrentCityPager;
import app.core.event.EventBus;
import com.squareup.otto.Subscribe;

import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * Also serves as the click listener for the fullscreen buttons, the AQI number, the description
 * and the widget overlay, and routes each of them in onClick.
 */
public class AirQualityDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Last AirQuality drawn; onEvent compares the city's new value with it by equals to decide
     * whether to redraw.
     */
    private AirQuality airQuality;

    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * True while fullscreen is requested; it is flipped before the animation starts, so handleBack
     * and the title update already see the target state while the animation runs.
     */
    private boolean fullscreenShown;

    /**
     * Set by pull-to-refresh so the next matching success redraws even when the data is equal; it
     * is cleared only after that redraw, so a failed refresh leaves it set for the next success.
     */
    private boolean forceRefresh = false;
    /**
     * Result of the latest event for this city; refreshWidget shows the widget when true and
     * requests data instead when false.
     */
    private boolean loadSucceeded;

    private SwipeRefreshLayout refreshLayout;

    private TextView updateTimeView;

    private AirQualityView aqiView;
    private TextView aqiNumView;
    private TextView tipView;
    private TextView descriptionView;
    private RecyclerView recyclerView;
    private AirQualityDetailAdapter aqiAdapter;

    private View dailyLayout;
    private AirQualityDailyView dailyView;

    private WebView webView;
    private RelativeLayout fullscreenWebLayout;
    private WebView fullscreenWeb;

    private View aqiWidgetLayout;
    private WebView aqiWidget;

    private void updateTimeText() {
        // Without a city the current time is shown; otherwise the time CacheStore recorded under
        // the air-quality key for this city, formatted as yyyy-MM-dd HH:mm:ss through DateUtils
        // with the city passed along.
        long updateTime = city == null ? System.currentTimeMillis() : CacheStore.getInstance().getUpdateTime(BaseProvider.KEY_AIR_QUALITY, city);
        String updateTimeStr = getString(R.string.updated_on) + " " + DateUtils.formatWithPattern(updateTime, "yyyy-MM-dd HH:mm:ss", city);
        updateTimeView.setText(updateTimeStr);
    }

    /**
     * Runs each time refreshContent draws a successful load, so every redraw replays the dial,
     * fade and count-up animations.
     */
    private void playEntranceAnimation() {
        aqiView.setPlayingAnimation(true);
        aqiView.startAnimation();
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator gridFadeIn = ObjectAnimator.ofFloat(recyclerView, "alpha", 0f, 1f);
        ObjectAnimator tipFadeIn = ObjectAnimator.ofFloat(tipView, "alpha", 0f, 1f);
        ObjectAnimator gridSlideIn = ObjectAnimator.ofFloat(recyclerView, "translationY", -100f, 0f);
        ObjectAnimator tipSlideIn = ObjectAnimator.ofFloat(tipView, "translationY", -100f, 0f);
        // All four run together: the grid and tip fade in from transparent and slide down from 100
        // px above into place over 800 ms.
        animatorSet.play(gridFadeIn).with(gridSlideIn).with(tipFadeIn).with(tipSlideIn);
        animatorSet.setDuration(800);
        animatorSet.start();
        // Counts the number text from 0 up to the AQI over 2 seconds, longer than the 800 ms fade;
        // for an AQI of 120 the text steps from 0 to 120 and ends on the exact value.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, airQuality.getAqi());
        valueAnimator.setDuration(2000L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                aqiNumView.setText(String.valueOf(value));
            }
        });
        valueAnimator.start();
    }

    /**
     * Only an AirQualityDetailsActivity host gets the title update; in any other host nothing
     * happens.
     */
    public void onFullscreenChanged() {
        if (activity instanceof AirQualityDetailsActivity) {
            ((AirQualityDetailsActivity) activity).updateTitle(fullscreenShown);
        }
    }

    /**
     * Creates both animations at once, so the null check in either showFullscreen or
     * hideFullscreen covers whichever runs first.
     */
    private void initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_map_in);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The title switches to fullscreen only after the map has fully slid in.
                onFullscreenChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_map_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // On hide, the title switches back as soon as the exit animation starts.
                onFullscreenChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout stays visible during the exit animation and is hidden only when it
                // ends; INVISIBLE keeps its space in the layout.
                fullscreenWebLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * After a failed load no widget is shown; this call only issues a non-forced request, and the
     * widget appears on a later call once an event has marked the load successful.
     */
    public void refreshWidget() {
        if (loadSucceeded) {
            aqiWidgetLayout.setVisibility(View.VISIBLE);
        } else {
            refreshCities(false);
        }
    }

    /**
     * Starts the host's refresh indicator; stopRefresh reverses it with the same host checks.
     */
    public void reloadCity() {
        if (activity instanceof AirQualityDetailsActivity) {
            ((AirQualityDetailsActivity) activity).startRefreshAnimation();
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).getWeatherPanel().refreshCurrent();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_air_quality_detail;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Registered before the requests below are sent, so the events they produce can reach
        // onEvent.
        EventBus.getInstance().register(this);
        // Without a city, airQuality stays null and refreshContent only writes the update time and
        // hides the daily section.
        this.airQuality = city != null ? city.getAirQuality() : null;

        view.findViewById(R.id.fullscreen).setOnClickListener(this);
        view.findViewById(R.id.fullscreen_exit).setOnClickListener(this);

        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_theme_color));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // forceRefresh drives the redraw in onEvent, and refreshCities(true) passes the
                // force flag on to every request.
                forceRefresh = true;
                refreshCities(true);
            }
        });

        updateTimeView = view.findViewById(R.id.air_quality_update_time);

        aqiView = view.findViewById(R.id.air_quality_view);
        aqiNumView = view.findViewById(R.id.air_detail_num);
        aqiNumView.setOnClickListener(this);
        tipView = view.findViewById(R.id.air_tip);
        descriptionView = view.findViewById(R.id.air_detail_description);
        descriptionView.setOnClickListener(this);
        view.findViewById(R.id.air_detail_description_icon).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.air_recycler);
        // Six columns; the adapter's item names come from the air_quality_name string array.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        aqiAdapter = new AirQualityDetailAdapter(activity, getResources().getStringArray(R.array.air_quality_name));
        recyclerView.setAdapter(aqiAdapter);
        aqiAdapter.setOnItemClickListener(new AqiScaleClickListener() {
            @Override
            public void onScaleClick(Context context, int position) {
                // Uses the airQuality field at click time, so the dialog reflects the latest
                // redraw.
                WeatherUtils.showAirQualityDialog(activity, airQuality, position);
            }
        });

        dailyLayout = view.findViewById(R.id.forecast_daily_layout);
        dailyView = view.findViewById(R.id.forecast_daily);

        webView = view.findViewById(R.id.web);
        // Asking parents not to intercept keeps the swipe-refresh layout and other scrolling
        // parents from taking map pans; returning false still lets the WebView handle the touch
        // itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((WebView) v).requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        fullscreenWebLayout = view.findViewById(R.id.fullscreen_web_layout);
        fullscreenWeb = view.findViewById(R.id.fullscreen_web);

        aqiWidgetLayout = view.findViewById(R.id.web_aqi_widget_layout);
        aqiWidgetLayout.setOnClickListener(this);
        aqiWidget = view.findViewById(R.id.web_aqi_widget);

        // refreshContent draws the cached value at once while the requests are outstanding;
        // onEvent redraws when newer data arrives.
        refreshCities(false);
        refreshContent();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fullscreen) {
            showFullscreen();
        } else if (id == R.id.fullscreen_exit) {
            hideFullscreen();
        } else if (id == R.id.air_detail_num || id == R.id.air_detail_description || id == R.id.air_detail_description_icon) {
            AirQualityScaleActivity.start(activity);
        } else if (id == R.id.web_aqi_widget_layout) {
            // Tapping the widget overlay dismisses it; back does the same through closeWidget.
            aqiWidgetLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the daily chart 300 ms after a configuration change such as rotation, through
        // BackgroundExecutor under a fixed task name.
        BackgroundExecutor.executeDelayed("RefreshAirQualityDailyView", new Runnable() {
            @Override
            public void run() {
                dailyView.refreshChart();
            }
        }, 300);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, so events stop reaching this fragment's views.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(CityRefreshEvent event) {
        boolean success = event.isSuccess();
        City eventCity = event.getCity();
        if (success) {
            // Events for other cities, and successes without air quality, are ignored; they leave
            // the indicators and loadSucceeded untouched.
            if (WeatherUtils.isSameCity(eventCity, city) && city.getAirQuality() != null) {
                // Redraws only when forced or when the new value differs by equals, so unchanged
                // data does not replay the animations or reload the WebViews.
                if (forceRefresh || !city.getAirQuality().equals(airQuality)) {
                    airQuality = city.getAirQuality();
                    refreshContent();
                    forceRefresh = false;
                }
                // The indicators stop 500 ms after a success, posted on the main handler, whether
                // or not a redraw happened.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopRefresh();
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);

                loadSucceeded = true;
            }
        } else {
            // A failure for this city shows a toast and stops the indicators at once; airQuality
            // keeps its last value, so the screen stays as it was.
            if (WeatherUtils.isSameCity(eventCity, city)) {
                ToastUtil.show(activity, R.string.load_failed);
                stopRefresh();
                refreshLayout.setRefreshing(false);
                loadSucceeded = false;
            }
        }
    }

    /**
     * Counterpart of reloadCity, with the same host checks.
     */
    public void stopRefresh() {
        if (activity instanceof AirQualityDetailsActivity) {
            ((AirQualityDetailsActivity) activity).stopRefreshAnimation();
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).getWeatherPanel().stopRefreshing();
        }
    }

    public void showFullscreen() {
        fullscreenShown = true;
        // Made visible before the animation starts so that the slide-in can be seen.
        fullscreenWebLayout.setVisibility(View.VISIBLE);
        if (showAnimation == null) {
            initAnimations();
        }
        fullscreenWebLayout.startAnimation(showAnimation);
    }

    public void hideFullscreen() {
        fullscreenShown = false;
        if (hideAnimation == null) {
            initAnimations();
        }
        fullscreenWebLayout.startAnimation(hideAnimation);
    }

    /**
     * Returns true only when a visible widget was hidden; the null check covers calls made before
     * initView has set the view.
     */
    public boolean closeWidget() {
        if (aqiWidgetLayout != null && aqiWidgetLayout.getVisibility() == View.VISIBLE) {
            aqiWidgetLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * initView must have run, since every view field is used here. A null or unsuccessful value
     * leaves the previous texts and dial in place but hides the daily section.
     */
    public void refreshContent() {
        onFullscreenChanged();
        updateTimeText();

        int dailyVisibility = View.GONE;
        if (airQuality != null && airQuality.isLoadSuccessful()) {
            descriptionView.setText(WeatherUtils.getAqiLevelStringRes(airQuality.getAqi(), true));
            tipView.setText(WeatherUtils.getAqiLevelStringRes(airQuality.getAqi(), false));

            // Sets the dial value and colours its arc by AQI band through AqiHelper.
            aqiView.setValue(airQuality.getAqi(), 500);
            aqiView.setArcColor(AqiHelper.getAqiColor(activity, airQuality.getAqi()));
            aqiAdapter.setAirQuality(airQuality);
            playEntranceAnimation();

            // On the shown paths airQuality only ever comes from city, so city is non-null here.
            // Both map WebViews load the same page with the city's coordinates under the name
            // LatLng.
            loadMapWebView(webView, "file:///android_asset/aqi_map.html", new LatLngBridge(city.getLatitude(), city.getLongitude()), "LatLng");
            loadMapWebView(fullscreenWeb, "file:///android_asset/aqi_map.html", new LatLngBridge(city.getLatitude(), city.getLongitude()), "LatLng");
            LogUtil.log("DevLog", "Latitude = " + city.getLatitude() + " Longitude = " + city.getLongitude());

            // The widget page gets the station of the current reading under the name
            // AqiWidgetCity.
            loadMapWebView(aqiWidget, "file:///android_asset/aqi_widget.html", new AqiWidgetBridge(airQuality.getStation()), "AqiWidgetCity");

            dailyView.setData(city, airQuality);
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dailyView.setChartWidth(1f);
                }
            }, 300L);

            // The daily section shows when any of the four daily series has entries; with no PM10,
            // PM2.5 or UV data but three O3 days it still shows.
            dailyVisibility = (ListUtils.getSize(airQuality.getPm10Daily()) > 0 || ListUtils.getSize(airQuality.getO3Daily()) > 0
                    || ListUtils.getSize(airQuality.getUviDaily()) > 0 || ListUtils.getSize(airQuality.getPm25Daily()) > 0)
                    ? View.VISIBLE : View.GONE;
        }
        // Set outside the branch, so a failed or missing load hides the section.
        dailyLayout.setVisibility(dailyVisibility);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void loadMapWebView(WebView webView, String url, Object jsInterface, String interfaceName) {
        WebSettings webSettings = webView.getSettings();
        //设置WebView属性，运行执行JS脚本
        webSettings.setJavaScriptEnabled(true);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置可以使用localStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true consumes every navigation request, so the WebView stays on the
                // page it was given.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.addJavascriptInterface(jsInterface, interfaceName); // 具体页面实例（JS所在页）, 暴露给JS的对象名称（用于JS调用当前页面java方法）。

        webView.setBackgroundColor(Color.TRANSPARENT);
        // Background alpha 0 lets the page render over the fragment's own background.
        webView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        //加载需要显示的网页
        webView.loadUrl(url);
    }

    /**
     * Refreshes every non-default city, not only the shown one; with cities A and B plus a default
     * city, two requests go out, each under CurrentCityPager.TAG with force passed through.
     */
    public void refreshCities(boolean force) {
        // The host's refresh indicator starts only when the shown city is not the default one.
        if (city != null && !city.isDefault()) {
            reloadCity();
        }
        List<City> cities = CityManager.getInstance().getCities();
        if (ListUtils.getSize(cities) > 0) {
            // Inside the loop, the loop variable hides the city field.
            for (City city : cities) {
                if (city != null && !city.isDefault()) {
                    WeatherRepository.getInstance().requestWeather(CurrentCityPager.TAG, city, force);
                }
            }
        }
    }

    /**
     * @return 如果返回true，说明Fragment处理了Back键
     */
    public boolean handleBack() {
        // Back closes the widget first, then the fullscreen map; false lets the host handle back
        // itself.
        if (closeWidget()) {
            return true;
        } else if (fullscreenShown) {
            hideFullscreen();
            return true;
        }
        return false;
    }

    /**
     * city must be non-null and the view must already exist, since its air quality is read here
     * and refreshContent draws at once.
     */
    public void setCity(City city) {
        this.city = city;
        this.airQuality = city.getAirQuality();
        refreshContent();
    }
}
