/*
 * Wraps the radar map web view in a frame with a refresh button and spinner, an empty/retry view,
 * a three-option layer switch, and pane and location buttons. Clicks and public calls put the UI
 * into a loading state and then ask the web view to load: the progress shows, the switch is
 * checked at position 2 and disabled, and the empty view is hidden. The web view's ready, failed
 * and layer callbacks bring the UI back out of that state. Switch positions map to page layers as
 * 0↔0, 1↔1 and 2↔3.
 */
package com.prisario.weather.view.radar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ContentLoadingProgressBar;

import com.prisario.weather.entity.City;
import com.prisario.weather.view.HorizontalRadioLayout;

import app.core.event.EventBus;
import app.weather.event.RadarRefreshEvent;

import weather.local.weather.forecast.channel.R;

/**
 * 微软雷达图 View
 * 现有功能包含加载 微软雷达地图
 * 使用此类可加载微软雷达图 {@link MsnRadarMapWebView}
 */
public class MsnRadarMapView extends FrameLayout implements View.OnClickListener {

    private AppCompatImageView narrowIcon; // 窄视图按钮
    private AppCompatImageView refreshIcon; // 刷新按钮
    private MsnRadarMapWebView radarWebView; // 微软雷达地图 WebView
    private View menuLayout; // 菜单布局
    private View emptyView;
    private HorizontalRadioLayout switchLayout; // 选项布局
    private MsnRadarMapWebView.RadarMapListener mapListener; // 地图监听
    private ContentLoadingProgressBar refreshProgress; // 刷新进度条
    /**
     * Last city given to updateCity. The refresh button reloads it by force, or falls back to
     * loadRadar when none has been set.
     */
    private City city; // 城市实例

    public MsnRadarMapView(Context context) {
        this(context, null);
    }

    public MsnRadarMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsnRadarMapView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    // 初始化组件
    private void initViews() {
        inflate(getContext(), R.layout.layout_msn_radar_map, this);

        findViewById(R.id.radar_pane).setOnClickListener(this);
        findViewById(R.id.radar_location).setOnClickListener(this);
        menuLayout = findViewById(R.id.radar_menu_layout);
        narrowIcon = findViewById(R.id.radar_narrow);
        narrowIcon.setOnClickListener(this);
        View refreshLayout = findViewById(R.id.radar_refresh_layout);
        refreshLayout.setOnClickListener(this);
        refreshIcon = findViewById(R.id.radar_refresh);
        refreshProgress = findViewById(R.id.radar_refresh_progress);
        // Starts with the refresh icon shown and the spinner hidden; canTogglePane reads the
        // icon's visibility as the not-loading signal.
        setRadarProgressVisibility(false);

        emptyView = findViewById(R.id.msn_radar_map_empty);
        View emptyClick = findViewById(R.id.msn_radar_map_empty_click);
        emptyClick.setOnClickListener(this);

        switchLayout = findViewById(R.id.radar_switch);
        switchLayout.setBackgroundColor(0x80000000);
        switchLayout.setThemeColor(getResources().getColor(R.color.activity_theme));
        switchLayout.setTextSelectedColor(Color.WHITE);
        switchLayout.setIcons(new int[]{
                        R.drawable.vector_feel_temp,
                        R.drawable.vector_hours_rain,
                        R.drawable.vector_hours_wind_gust},
                Color.WHITE);
        // Stays disabled until the web view reports the radar ready.
        switchLayout.setEnabled(false);

        switchLayout.setOnCheckChangeListener(new HorizontalRadioLayout.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(HorizontalRadioLayout layout, int index) {
                // Position 2 selects page layer 3, so page layer 2 is never chosen from here;
                // positions 0 and 1 map straight through.
                switch (index) {
                    case 1:
                        radarWebView.selectLayer(1);
                        break;
                    case 2:
                        radarWebView.selectLayer(3);
                        break;
                    case 0:
                        radarWebView.selectLayer(0);
                        break;
                    default:
                        break;
                }
            }
        });

        radarWebView = findViewById(R.id.msn_radar_map_web_view);

        radarWebView.setOnMsnRadarMapListener(new MsnRadarMapWebView.RadarMapListener() {

            @Override
            public void onRadarReady() {
                // The outer listener is told first; then the UI leaves the loading state and the
                // switch is shown and enabled.
                if (mapListener != null) {
                    mapListener.onRadarReady();
                }
                emptyView.setVisibility(View.GONE);
                setRadarProgressVisibility(false);
                switchLayout.setVisibility(View.VISIBLE);
                switchLayout.setEnabled(true);
            }

            @Override
            public void onRadarFailed() {
                if (mapListener != null) {
                    mapListener.onRadarFailed();
                }
                // On failure the empty view is shown, and its click area retries through
                // loadRadar. The switch is hidden and left disabled.
                emptyView.setVisibility(View.VISIBLE);
                setRadarProgressVisibility(false);
                switchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLayerChanged(int layerIndex) {
                // Inverse of the switch mapping: page layer 3 checks position 2, and any layer
                // other than 0, 1 or 3 clears the check with -1.
                switch (layerIndex) {
                    case 3:
                        switchLayout.setCheckedIndex(2);
                        break;
                    case 1:
                        switchLayout.setCheckedIndex(1);
                        break;
                    case 0:
                        switchLayout.setCheckedIndex(0);
                        break;
                    default:
                        switchLayout.setCheckedIndex(-1);
                        break;
                }
            }
        });

        radarWebView.setOnPaneVisibilityListener(new MsnRadarMapWebView.PaneVisibilityListener() {
            @Override
            public void onPaneVisibilityChanged(boolean visible) {
                // Only the pane closing is acted on: the menu and switch hidden by the pane click
                // come back.
                if (!visible) {
                    menuLayout.setVisibility(VISIBLE);
                    switchLayout.setVisibility(VISIBLE);
                }
            }
        });
    }


    private void setRadarProgressVisibility(boolean visible) {
        // The icon and the spinner swap places, so the icon is gone exactly while the loading UI
        // shows.
        refreshIcon.setVisibility(visible ? GONE : VISIBLE);

        if (visible) {
            refreshProgress.show();
        } else {
            refreshProgress.hide();
        }
    }

    /**
     * 判断能否展开雷达面板
     */
    public boolean canTogglePane() {
        // True only when the refresh icon is visible, the page has loaded successfully (state 1)
        // and no load is running.
        return !(refreshIcon.getVisibility() != VISIBLE || radarWebView.getLoadRadarState() != 1 || radarWebView.isLoading());
    }


    public void updateCity(City city) {
        this.city = city;
        // The loading UI is shown only when the web view says it requested a reload; an unchanged,
        // loaded city returns false and leaves the UI as it is.
        if (radarWebView.updateCity(city, false)) {
            setRadarProgressVisibility(true);
            switchLayout.setCheckedIndex(2);
            switchLayout.setEnabled(false);
            emptyView.setVisibility(View.GONE);
        }
    }

    /** True once the radar page has loaded successfully. */
    public boolean isLoaded() {
        return radarWebView.getLoadRadarState() == 1;
    }

    /**
     * The web view's reloadRadar clears its loading flag first, so this restarts the load even
     * while one is marked running.
     */
    public void reloadRadar() {
        setRadarProgressVisibility(true);
        switchLayout.setCheckedIndex(2);
        switchLayout.setEnabled(false);
        emptyView.setVisibility(View.GONE);
        radarWebView.reloadRadar();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.msn_radar_map_empty_click) {
            setRadarProgressVisibility(true);
            switchLayout.setCheckedIndex(2);
            switchLayout.setEnabled(false);
            emptyView.setVisibility(View.GONE);
            radarWebView.loadRadar();

        } else if (id == R.id.radar_narrow) {
            // Only posts the event with false; what follows depends on the subscribers to
            // RadarRefreshEvent.
            EventBus.getInstance().post(new RadarRefreshEvent(false));

        } else if (id == R.id.radar_pane) {
            if (canTogglePane()) {
                // Menu and switch stay hidden while the pane is open; the pane listener set in
                // initViews restores them when the page reports the pane closed.
                menuLayout.setVisibility(GONE);
                switchLayout.setVisibility(GONE);
                radarWebView.expandPane();
            }

        } else if (id == R.id.radar_location) {
            radarWebView.flyToCity();

        } else if (id == R.id.radar_refresh_layout) {
            setRadarProgressVisibility(true);
            switchLayout.setCheckedIndex(2);
            switchLayout.setEnabled(false);
            emptyView.setVisibility(View.GONE);
            // A forced update rebuilds the URL for the current locale and reloads even for the
            // same city. With no city yet, loadRadar uses any URL already built and does nothing
            // otherwise.
            if (city != null) {
                radarWebView.updateCity(city, true);
            } else {
                radarWebView.loadRadar();
            }
        }
    }

    /**
     * Receives ready and failed before this view updates its own UI. Layer changes are not
     * forwarded to it.
     */
    public void setOnMsnRadarMapListener(MsnRadarMapWebView.RadarMapListener listener) {
        this.mapListener = listener;
    }

    public void setRefreshNarrowIconVisibility(int visibility) {
        this.narrowIcon.setVisibility(visibility);
    }

}
