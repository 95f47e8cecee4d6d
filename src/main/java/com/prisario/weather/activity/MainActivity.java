package com.prisario.weather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.module.scene.base.WeatherSkinView;
import com.prisario.weather.utils.MainScreenController;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.ViewPagerFixed;
import com.squareup.otto.Subscribe;

import app.city.manager.AdHelper;
import app.city.manager.CityManager;
import app.city.manager.TempRemindSwitch;
import app.common.weather.core.event.CityListEvent;
import app.common.weather.main.event.LocationChangedEvent;
import app.core.event.EventBus;
import app.core.weather.module.event.LocationEmptyEvent;
import app.core.weather.module.event.RefreshEvent;
import app.ui.widgetstyle.BasePanel;
import app.weather.color.SceneFactory;
import app.weather.event.RadarRefreshEvent;
import app.weather.main.module.event.CardSwapEvent;
import app.weather.pager.CurrentCityPager;
import app.weather.pager.EditCityPager;
import app.weather.ui.WeatherPageAdapter;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * The main screen: one CurrentCityPager per saved city plus the hot-locations page at the end,
 * over the animated weather background, with the drawer menu. Toolbar, drawer, radar overlay and
 * the first-run location layout are run by MainScreenController.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The background view that MainScreenController fades to each city's background.
     */
    public View backgroundColorView;
    private MainScreenController controller;
    private CustomToolbarLayout toolbarLayout;
    private ViewPagerFixed viewPager;
    private WeatherSkinView skinView;
    private WeatherPageAdapter pageAdapter;
    private final List<BasePanel> pagers = new ArrayList<>();
    /**
     * The cities the pages were built from, to notice changes made on other screens.
     */
    private final List<City> pagerCities = new ArrayList<>();
    private final WeatherPanel weatherPanel = new WeatherPanel();
    private final SearchController searchController = new SearchController();
    private boolean locationRequested;
    /**
     * The mode (general or dark) the screen was built in.
     */
    private boolean nightMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        List<City> cities = CityManager.getInstance().getCities();
        // With no saved city the first page shows the placeholder city, which the located city
        // later replaces in place.
        if (cities.isEmpty()) {
            cities.add(new City());
        }
        nightMode = TempRemindSwitch.getInstance().getEnabled();
        backgroundColorView = colorBackground;
        skinView = view.findViewById(R.id.weather_skin_view);
        toolbarLayout = view.findViewById(R.id.custom_toolbar_layout);
        View titleView = getLayoutInflater().inflate(R.layout.layout_main_title, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        toolbarLayout.addToToolbar(titleView, layoutParams);

        controller = new MainScreenController(this);
        controller.initViews();

        viewPager = view.findViewById(R.id.main_view_pager);
        pageAdapter = new WeatherPageAdapter(pagers);
        viewPager.setAdapter(pageAdapter);
        reloadPagers();
        int index = Math.max(0, Math.min(WeatherPreferences.getInstance().getMainIndex(), cities.size() - 1));
        viewPager.setCurrentItem(index, false);
        viewPager.addOnPageChangeListener(this);
        refreshIndicator();
        onPageSelected(index);

        EventBus.getInstance().register(this);
        controller.registerNetworkReceiver();
        controller.showUnitInitDialog(true);
        AdHelper.initAdsWithConsent(this);
        handleIntentAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntentAction(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another mode chosen meanwhile: the screen is built again in it, as at a new start.
        if (nightMode != TempRemindSwitch.getInstance().getEnabled()) {
            recreate();
            return;
        }
        // A city picked on the city screen is shown: its index is read before the reload stores
        // the page the pager is left on.
        int index = WeatherPreferences.getInstance().getMainIndex();
        // Cities added, removed or reordered on the city screen rebuild the pages.
        if (viewPager != null && !pagerCities.equals(CityManager.getInstance().getCities())) {
            reloadPagers();
            refreshIndicator();
            onPageSelected(viewPager.getCurrentItem());
        }
        if (viewPager != null && index != viewPager.getCurrentItem() && index < pagerCities.size()) {
            viewPager.setCurrentItem(index, false);
        }
        if (skinView != null) {
            skinView.refreshSpriteView();
        }
        AdHelper.showPendingAd(this);
    }

    @Override
    protected void onPause() {
        if (skinView != null) {
            skinView.pauseSpriteView();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        if (controller != null) {
            controller.unregisterNetworkReceiver();
        }
        // Detached as well: the pager leaves its pages attached, and the hot-locations page only
        // leaves the bus on detach.
        for (BasePanel panel : pagers) {
            panel.detach();
            panel.onDestroy();
        }
        if (skinView != null) {
            skinView.removeSpriteView();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (controller != null && controller.onBackPressed()) {
            return;
        }
        AdHelper.showExitInterstitial(this, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        controller.onPermissionsDenied(requestCode, perms);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        controller.onPermissionsGranted(requestCode, perms);
    }

    public MainScreenController getController() {
        return controller;
    }

    public CustomToolbarLayout getToolbarLayout() {
        return toolbarLayout;
    }

    public List<BasePanel> getPagers() {
        return pagers;
    }

    public WeatherPanel getWeatherPanel() {
        return weatherPanel;
    }

    public SearchController getSearchController() {
        return searchController;
    }

    /**
     * The city of the shown page; on the hot-locations page, the last city.
     */
    public City getCurrentCity() {
        List<City> cities = CityManager.getInstance().getCities();
        if (cities.isEmpty()) {
            return null;
        }
        int position = viewPager == null ? 0 : viewPager.getCurrentItem();
        return cities.get(Math.max(0, Math.min(position, cities.size() - 1)));
    }

    private CurrentCityPager getCurrentCityPager() {
        int position = viewPager.getCurrentItem();
        if (position >= 0 && position < pagers.size() && !(pagers.get(position) instanceof EditCityPager)) {
            return (CurrentCityPager) pagers.get(position);
        }
        return null;
    }

    /**
     * One page per city, then the hot-locations page. Old pages are destroyed.
     */
    public void reloadPagers() {
        for (BasePanel panel : pagers) {
            panel.detach();
            panel.onDestroy();
        }
        pagers.clear();
        pagerCities.clear();
        pagerCities.addAll(CityManager.getInstance().getCities());
        for (City city : pagerCities) {
            pagers.add(new CurrentCityPager(this, city));
        }
        pagers.add(new EditCityPager(this, null));
        pageAdapter.notifyDataSetChanged();
    }

    public void refreshIndicator() {
        controller.setIndicator(false, viewPager, viewPager.getCurrentItem());
    }

    /**
     * Shows the city's weather in the screen's background, status bar and animated scene when the
     * city is the one on the shown page.
     */
    public void showCityWeather(City city) {
        CurrentCityPager pager = getCurrentCityPager();
        if (city == null || pager == null || !WeatherUtils.isSameCity(city, pager.getCity())) {
            return;
        }
        this.city = city;
        CityManager.getInstance().setCurrentWeather(city.getCurrentWeather());
        skinView.setWeather(city.getCurrentWeather());
        controller.updateBackground(SceneFactory.getWeatherBackgroundRes(city.getCurrentWeather()));
        applyBackground();
    }

    public void onCityAdded() {
        List<City> before = new ArrayList<>(pagerCities);
        reloadPagers();
        refreshIndicator();
        for (int i = 0; i < pagerCities.size(); i++) {
            if (!before.contains(pagerCities.get(i))) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    public void onAlertsRefreshed() {
        controller.updateAlertView(viewPager.getCurrentItem());
    }

    public boolean isLocationRequested() {
        return locationRequested;
    }

    public void setLocationRequested(boolean locationRequested) {
        this.locationRequested = locationRequested;
    }

    /**
     * The animated background fades out as the cards scroll up to the threshold.
     */
    public void onScrollChanged(int scrollOffset, int scrollThreshold) {
        if (skinView != null && scrollThreshold > 0) {
            skinView.setAlphaScale(1 - Math.min(1f, Math.max(0, scrollOffset) / (float) scrollThreshold));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        List<City> cities = CityManager.getInstance().getCities();
        if (position < cities.size()) {
            boolean otherCity = position != WeatherPreferences.getInstance().getMainIndex();
            CityManager.getInstance().setSelectedIndex(position);
            WeatherPreferences.getInstance().setMainIndex(position);
            // The notification and the widgets follow a newly shown city, as after a widget's
            // switch.
            if (otherCity) {
                EventBus.getInstance().post(new CityListEvent());
            }
        }
        controller.onCityPageChanged(position);
        controller.updateCityTitle(position);
        controller.setIndicatorPosition(position);
        if (position == 0) {
            locationRequested = true;
        }
        controller.onPageSelected(position);
        CurrentCityPager pager = getCurrentCityPager();
        if (pager != null) {
            pager.onPageChange();
            showCityWeather(pager.getCity());
        }
        controller.refreshMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Subscribe
    public void onEvent(LocationEmptyEvent event) {
        controller.locateCity(event.getKey());
    }

    @Subscribe
    public void onEvent(LocationChangedEvent event) {
        controller.onCityLocated(event.getCity(), viewPager.getCurrentItem());
    }

    @Subscribe
    public void onEvent(RefreshEvent event) {
        controller.onRefreshEvent(event);
    }

    @Subscribe
    public void onEvent(RadarRefreshEvent event) {
        controller.setRadarVisible(event.isVisible());
    }

    /**
     * The card order is shared by all cities: the other cities' pages take it when next shown.
     */
    @Subscribe
    public void onEvent(CardSwapEvent event) {
        for (BasePanel panel : pagers) {
            if (panel instanceof CurrentCityPager
                    && !WeatherUtils.isSameCity(((CurrentCityPager) panel).getCity(), event.getCity())) {
                ((CurrentCityPager) panel).setNeedsReload(true);
            }
        }
    }

    /**
     * The refresh state of the shown city page.
     */
    public class WeatherPanel {

        public void refreshCurrent() {
            CurrentCityPager pager = getCurrentCityPager();
            if (pager != null) {
                pager.loadData(true, true);
            }
        }

        public void stopRefreshing() {
            CurrentCityPager pager = getCurrentCityPager();
            if (pager != null) {
                pager.showEmptyState();
            }
        }

        public void showNetworkError() {
            controller.showLocationDialog();
        }

        /**
         * true after a page loaded its weather: the title and alert badge are redrawn, and the
         * first-run location prompt, still up while the located city's weather loads, ends.
         */
        public void setRefreshing(boolean refreshed) {
            if (refreshed) {
                controller.updateCityTitle(viewPager.getCurrentItem());
                controller.onRefreshEvent(new RefreshEvent());
            }
        }
    }

    /**
     * The hot-locations page at the end of the pager, where cities are added from the list.
     */
    public class SearchController {

        public void setShowing(boolean showing) {
            int last = pagers.size() - 1;
            if (showing) {
                viewPager.setCurrentItem(last, true);
            } else if (viewPager.getCurrentItem() == last && last > 0) {
                viewPager.setCurrentItem(last - 1, true);
            }
        }
    }
}
