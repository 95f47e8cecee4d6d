/*
 * Drives the main weather screen's chrome for MainActivity: the toolbar title, pager indicator,
 * alert badge, radar overlay, side drawer, crossfading background and the first-run location
 * screen. The activity calls initViews once, then forwards page changes, refresh events,
 * permission results, activity results and back presses here. While the city list is empty or
 * holds only a default city, the location layout covers the screen. In that state
 * startLocationSearch, requestLocation, locateCity and onCityLocated move through permission
 * checks, a locate request, a city lookup and finally placing the located city at index 0. Two
 * main-thread runnables, a locate timeout and a finish animation, are re-posted after removing
 * pending copies. The shared city list is changed in place and saved through CityDao.
 */
package com.prisario.weather.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prisario.weather.activity.AlertListActivity;
import com.prisario.weather.activity.EditCityActivity;
import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.City;
import com.prisario.weather.receiver.NetworkReceiver;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.prisario.weather.view.CircleIndicator;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.ViewPagerFixed;
import com.prisario.weather.view.radar.MsnRadarMapView;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.executor.BackgroundExecutor;
import com.lb.library.executor.ThreadPoolManager;

import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.permission.PermissionSettingsDialog;
import app.ui.dialog.DialogStyler;
import app.ui.dialog.UnitInitDialog;
import app.ui.dialog.WarningDialog;
import app.city.db.CityDao;
import app.core.weather.module.event.RefreshEvent;
import app.city.manager.AdHelper;
import app.city.manager.CityManager;
import app.city.manager.WeatherRefreshManager;
import app.ui.widgetstyle.BasePanel;
import app.ui.widgetstyle.MenuPanel;
import app.weather.pager.CurrentCityPager;
import app.core.weather.module.data.WeatherRepository;
import app.weather.color.SceneFactory;
import app.weather.holder.RadarMapHolder2;

import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * Handles taps on the city title, pager indicator, city search button and the two location-screen
 * buttons through one onClick.
 */
public class MainScreenController implements View.OnClickListener {

    /**
     * List returned by CityManager at construction; onCityLocated adds or replaces entries in it
     * in place, and index 0 is the slot this class uses for the located city.
     */
    private final List<City> cities;
    private final MainActivity activity;
    private AnimationDrawableView menuButton, citySearchButton;
    private CircleIndicator pagerIndicator;
    private TextView cityTitleView;
    private MenuPanel menuPanel;
    private View alertLayout, alertNumberLayout;
    private TextView alertNumberText;
    private AppCompatImageView locationIconView;

    private View locationLayout;
    private AnimationDrawableView locationAnimView;
    private TextView locationTitleView, locationConfirmView, locationManagementView;
    /**
     * 48dp in pixels, computed once. At full progress the location animation moves the pin down by
     * this amount and the title by 1.25 times it.
     */
    private final int offsetPx;
    /**
     * Extra scale at full progress: the pin grows from 1.0 to 1.3 times its size.
     */
    private final float scaleStep = 0.3F;

    private ViewGroup radarContainer;
    private DrawerLayout drawerLayout;
    private ViewGroup menuContainer;
    private View backgroundView;
    /**
     * Background crossfade animator. It is built on first use and reused, and a running one is
     * cancelled before restarting.
     */
    private ValueAnimator alphaAnimator;
    private ValueAnimator locationAnimator;
    /**
     * Latest requested background. The animator listeners read this field rather than a captured
     * value, so a cancel caused by a newer request still applies the newer resource.
     */
    private int backgroundResId;
    /**
     * Once true, the first clause of needLocation in requestLocation fails, and only a default
     * first city still allows another locate.
     */
    private boolean locating;
    /**
     * Created on the first show and reused on later calls.
     */
    private WarningDialog locationDialog;
    private NetworkReceiver networkReceiver;

    public MainScreenController(MainActivity activity) {
        this.activity = activity;
        this.cities = CityManager.getInstance().getCities();
        this.offsetPx = DensityUtils.dp2px(activity, 48);
    }

    public MainActivity getActivity() {
        return activity;
    }

    /**
     * Ready once initViews has run and the first-run location layout is not covering the screen.
     */
    public boolean isReady() {
        return locationLayout != null && locationLayout.getVisibility() != View.VISIBLE;
    }

    public boolean isWeatherEmpty() {
        // Requires initViews to have run, since radarContainer is looked up there. True only while
        // the radar overlay is hidden and WeatherUtils reports custom cities.
        return radarContainer.getVisibility() == View.GONE && WeatherUtils.hasCustomCities(cities);
    }

    private void hideLocationLayout() {
        locationLayout.setVisibility(View.GONE);
    }

    /**
     * Returns true when it consumed the event by closing the left drawer; onBackPressed relies on
     * this to stop further handling.
     */
    public boolean closeDrawerIfOpen() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * With no real city yet, nothing happens when location permission or system location is off.
     * If the location layout is still showing, the full search flow runs instead of a direct
     * locate. Otherwise requestLocation decides whether this page needs a locate.
     */
    public void onPageSelected(final int position) {
        if (WeatherUtils.isCityListEmptyOrDefault(cities)) {
            if (!LocationHelper.hasLocationPermission(activity) ||
                    !LocationHelper.isLocationEnabled(activity)) {
                return;
            }
            if (locationLayout.getVisibility() == View.VISIBLE) {
                startLocationSearch();
                return;
            }
        }
        requestLocation(position);
    }

    public void onCityPageChanged(int position) {
        updateLocationIcon(position);
        updateAlertView(position);
        // A position at or past the city count is the trailing add page. For example, with 3
        // cities, position 3 hides the indicator, swaps the menu button for the search button and
        // titles the page as hot locations.
        boolean addIcon = position >= ListUtils.getSize(cities);
        setMenuButtonsVisible(addIcon);
        pagerIndicator.setVisibility(addIcon ? View.GONE : View.VISIBLE);
        if (addIcon) {
            cityTitleView.setText(R.string.hot_locations);
        }
    }

    public void setTitleText(int titleResId) {
        cityTitleView.setText(titleResId);
    }

    /**
     * True hides the menu button and shows the city search button; false does the reverse. The
     * menu button may be missing from the toolbar layout, so it is null-checked.
     */
    public void setMenuButtonsVisible(boolean show) {
        if (this.menuButton != null) {
            menuButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        citySearchButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Moves the one radar map view between its card container and this full-screen overlay instead
     * of creating a second map.
     */
    public void setRadarVisible(boolean visible) {
        radarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            radarContainer.setBackgroundColor(SceneFactory.getCurrentTextColor());
            // Top padding keeps the map below the status bar.
            radarContainer.setPadding(0, BaseActivity.getStatusBarHeight(activity), 0, 0);
            MsnRadarMapView mapView = RadarMapHolder2.currentRadarMapView();
            if (mapView != null) {
                // Empty the card's container first, since an Android view can belong to only one
                // parent at a time.
                RadarMapHolder2.clearRadarContainer();
                mapView.setRefreshNarrowIconVisibility(View.VISIBLE);
                WeatherUtils.replaceChildView(radarContainer, mapView);
            }
        } else {
            MsnRadarMapView mapView = RadarMapHolder2.currentRadarMapView();
            if (mapView != null) {
                // Empty the overlay so the map can go back into the card's container.
                radarContainer.removeAllViews();
                mapView.setRefreshNarrowIconVisibility(View.GONE);
                WeatherUtils.replaceChildView(RadarMapHolder2.currentRadarContainer(), mapView);
                // A map that has not finished loading is reloaded once it is back in the card.
                if (!mapView.isLoaded()) {
                    mapView.reloadRadar();
                }
            }
        }
    }

    /**
     * Must run before any other method that touches views. It looks up every toolbar and activity
     * view, wires the listeners, sizes the drawer and decides whether to show the first-run
     * location screen.
     */
    public void initViews() {
        CustomToolbarLayout toolbar = activity.getToolbarLayout();
        toolbar.setupToolbar(activity, null, AppUtils.getMenuIcon(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openMenuIfAvailable(MainScreenController.this);
            }
        });
        locationIconView = activity.getToolbarLayout().findViewById(R.id.location_icon);
        menuButton = toolbar.findViewById(R.id.main_title_menu_button);
        if (menuButton != null) {
            menuButton.setImageResourceStill(ModeChecks.isModeSix() ? R.drawable.vector_more : R.drawable.ic_radar_menu_anim);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.onRadarMapClick(MainScreenController.this, v);
                }
            });
        }
        citySearchButton = toolbar.findViewById(R.id.city_search);
        citySearchButton.setOnClickListener(this);
        cityTitleView = toolbar.findViewById(R.id.title_city);
        cityTitleView.setOnClickListener(this);
        pagerIndicator = toolbar.findViewById(R.id.pager_indicator);
        pagerIndicator.setOnClickListener(this);
        alertLayout = toolbar.findViewById(R.id.alert_layout);
        alertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from opening the alert list is swallowed, so the tap then does
                // nothing.
                try {
                    AlertListActivity.start(activity, activity.getCurrentCity());
                } catch (Exception ignored) {
                }
            }
        });
        alertNumberLayout = toolbar.findViewById(R.id.alert_number_layout);
        alertNumberText = toolbar.findViewById(R.id.alert_number);
        alertNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        backgroundView = activity.findViewById(R.id.background_color_2);
        radarContainer = activity.findViewById(R.id.radar_container);
        drawerLayout = activity.findViewById(R.id.main_drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        });
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.setFocusableInTouchMode(false);
        menuContainer = activity.findViewById(R.id.menu_container);
        updateDrawerWidth();
        // The menu panel exists only when AppUtils reports support; refreshMenu and
        // unregisterNetworkReceiver null-check it.
        if (AppUtils.isSupported()) {
            menuPanel = new MenuPanel(activity);
            menuPanel.attach(menuContainer);
        }
        locationLayout = activity.findViewById(R.id.location_layout);
        locationAnimView = activity.findViewById(R.id.location_anim);
        locationAnimView.setImageResourceStill(R.drawable.ic_location_anim_001);
        locationTitleView = activity.findViewById(R.id.location_title);
        locationConfirmView = activity.findViewById(R.id.location_confirm);
        locationConfirmView.setOnClickListener(this);
        locationManagementView = activity.findViewById(R.id.location_management);
        locationManagementView.setOnClickListener(this);

        // With no real city, show the full-screen location layout under a fixed status bar colour
        // and start the search. Otherwise hide the layout and warn when the device is offline.
        if (WeatherUtils.isCityListEmptyOrDefault(cities)) {
            StatusBarUtil.setStatusBarColor(activity, Color.parseColor("#151B2B"), false);
            locationLayout.setVisibility(View.VISIBLE);
            startLocationSearch();
        } else {
            hideLocationLayout();
            if (!NetworkUtil.isNetworkConnected(activity)) {
                showLocationDialog();
            }
        }
    }

    public void dismissLocationDialog() {
        if (locationDialog != null) {
            locationDialog.dismissDialog();
        }
    }

    public void showLocationDialog() {
        if (locationDialog == null) {
            locationDialog = new WarningDialog(activity, 1, null);
        }
        locationDialog.show();
    }

    /**
     * Moves the indicator to the position first, then binds it to the pager; onCityLocated passes
     * a null pager.
     */
    public void setIndicator(boolean pagerScroll, ViewPagerFixed viewPager, int position) {
        pagerIndicator.update(pagerScroll, position);
        pagerIndicator.setIndicator(viewPager);
    }

    public void setIndicatorPosition(int position) {
        pagerIndicator.setCurrentPosition(position);
    }

    /**
     * Modes 0, 3 and 5 leave the icon untouched. The icon shows only on page 0 when that city is
     * the location city. Other pages short-circuit before indexing the list, so only a call with 0
     * needs a non-empty list.
     */
    public void updateLocationIcon(int pagePosition) {
        int mode = ModeChecks.currentMode();
        if (mode == 0 || mode == 3 || mode == 5) {
            return;
        }
        if (locationIconView != null) {
            boolean visible = pagePosition == 0 && cities.get(pagePosition).isLocation();
            locationIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Out-of-range positions and null entries are ignored. A city with an empty key is a
     * placeholder: the indicator is hidden and the title shows the no-city text.
     */
    public void updateCityTitle(int position) {
        if (position >= 0 && position < ListUtils.getSize(cities)) {
            City city = cities.get(position);
            if (city == null) {
                return;
            }
            if (TextUtils.isEmpty(city.getCityKey())) {
                pagerIndicator.setVisibility(View.GONE);
                cityTitleView.setText(R.string.no_city_add);
            } else {
                pagerIndicator.setVisibility(View.VISIBLE);
                cityTitleView.setText(city.getCityName());
            }
            updateAlertView(position);
        }
    }

    /**
     * Does nothing before initViews has found the alert views.
     */
    public void updateAlertView(int position) {
        if (alertLayout == null || alertNumberLayout == null || alertNumberText == null) {
            return;
        }

        int mode = ModeChecks.currentMode();
        // These modes never show the alert icon. The set includes mode 4, unlike
        // updateLocationIcon.
        if (mode == 0 || mode == 3 || mode == 4 || mode == 5) {
            alertLayout.setVisibility(View.GONE);
            return;
        }

        int size = ListUtils.getSize(cities);
        if (position < 0 || position >= size) {
            alertLayout.setVisibility(View.GONE);
            return;
        }
        List<Alert> alerts = cities.get(position).getAlerts();
        // The count badge appears only for two or more alerts. One alert shows the icon alone,
        // while three alerts show the icon with the badge reading 3.
        if (alerts != null && alerts.size() > 0) {
            alertLayout.setVisibility(View.VISIBLE);
            alertNumberLayout.setVisibility(alerts.size() == 1 ? View.GONE : View.VISIBLE);
            alertNumberText.setText(String.valueOf(alerts.size()));
        } else {
            alertLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any refresh event while the location layout is up finishes the first-run flow. Removing
     * before posting keeps only one finish task queued.
     */
    public void onRefreshEvent(RefreshEvent event) {
        if (locationLayout.getVisibility() == View.VISIBLE) {
            MainHandler.getInstance().removeCallbacks(locationFinishTask);
            MainHandler.getInstance().post(locationFinishTask);
        }
    }

    /**
     * Acts only while the city list is empty or default, first resetting the prompt with both
     * buttons visible. Without permission it stops there and waits for onClick or a permission
     * result. With permission it stops at a location-services warning or the offline dialog.
     * Otherwise it animates the prompt away, shows the searching layout and requests a locate for
     * page 0.
     */
    public void startLocationSearch() {
        if (WeatherUtils.isCityListEmptyOrDefault(cities)) {
            locationTitleView.setText(R.string.allow_location_phrase);
            locationConfirmView.setVisibility(View.VISIBLE);
            locationManagementView.setVisibility(View.VISIBLE);
            if (LocationHelper.hasLocationPermission(activity)) {
                if (!LocationHelper.isLocationEnabled(activity)) {
                    new WarningDialog(activity, 2, 3000, null).show();
                    return;
                }
                if (!NetworkUtil.isNetworkConnected(activity)) {
                    showLocationDialog();
                    return;
                }
                locationTitleView.setText(R.string.searching_current_location);
                // Built once. Restarting a running animator cancels it first, which hides both
                // buttons through the cancel listener before progress restarts at 0.
                if (locationAnimator == null) {
                    locationAnimator = ValueAnimator.ofFloat(0, 1);
                    locationAnimator.setDuration(300);
                    locationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // At progress 0.5 the pin moves down 0.5 times offsetPx and scales to
                            // 1.15. The title moves down 0.625 times offsetPx, and both buttons
                            // shrink and fade to half.
                            float progress = (float) animation.getAnimatedValue();
                            locationAnimView.setTranslationY(offsetPx * progress);
                            locationAnimView.setScaleX(1 + scaleStep * progress);
                            locationAnimView.setScaleY(1 + scaleStep * progress);
                            locationTitleView.setTranslationY(offsetPx * progress * 1.25f);
                            locationConfirmView.setScaleX(1 - progress);
                            locationConfirmView.setScaleY(1 - progress);
                            locationConfirmView.setAlpha(1 - progress);
                            locationManagementView.setScaleX(1 - progress);
                            locationManagementView.setScaleY(1 - progress);
                            locationManagementView.setAlpha(1 - progress);
                        }
                    });
                    locationAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            locationConfirmView.setVisibility(View.GONE);
                            locationManagementView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Fully shrunk buttons are taken out of the layout so they can no
                            // longer be tapped.
                            locationConfirmView.setVisibility(View.GONE);
                            locationManagementView.setVisibility(View.GONE);
                        }
                    });
                } else if (locationAnimator.isRunning()) {
                    locationAnimator.cancel();
                }
                locationAnimator.start();
                refreshLocationLayout();
                requestLocation(0);
            }
        }
    }

    /**
     * With no real city, there are three outcomes. With permission and location on, it shows the
     * animated searching layout and, when online, arms a 15 second timeout. Without permission, or
     * online with location off, it opens the city editor and hides the layout. Offline with
     * permission but location off, it leaves everything as is. With a real city the layout is
     * simply hidden.
     */
    public void refreshLocationLayout() {
        if (WeatherUtils.isCityListEmptyOrDefault(cities)) {
            if (LocationHelper.hasLocationPermission(activity) && LocationHelper.isLocationEnabled(activity)) {
                StatusBarUtil.setStatusBarColor(activity, Color.parseColor("#151B2B"), false);
                locationLayout.setVisibility(View.VISIBLE);
                locationAnimView.setImageResourceAnimated(R.drawable.ic_location_anim, true);
                if (NetworkUtil.isNetworkConnected(activity)) {
                    MainHandler.getInstance().removeCallbacks(locateTimeoutTask);
                    // Restarts the timeout rather than stacking it. If no city arrives within 15
                    // s, locateTimeoutTask opens the editor and shows the finish animation.
                    MainHandler.getInstance().postDelayed(locateTimeoutTask, 15000);
                }
                return;
            } else if (!LocationHelper.hasLocationPermission(activity) || NetworkUtil.isNetworkConnected(activity)) {
                EditCityActivity.launch(activity, false);
            } else {
                return;
            }
        }
        hideLocationLayout();
    }

    /**
     * Starts a locate only for position 0, and only when needLocation holds and the first city is
     * the location city or has no key. An empty list reaches the catch without locating, as does
     * any other exception.
     */
    public void requestLocation(int position) {
        try {
            // Locate only for the first page, when it holds the location city or no city yet
            boolean needLocation = (cities.size() > 0 && !locating && position == 0) || cities.get(0).isDefault();
            if (needLocation && (cities.get(0).isLocation() || TextUtils.isEmpty(cities.get(0).getCityKey()))) {
                if (position == 0) {
                    if (cities.get(0).isDefault()) {
                        setTitleText(R.string.locating);
                    }
                    locating = true;
                    WeatherRepository.getInstance().setLocateTime(System.currentTimeMillis());
                    LocationHelper.getInstance().startLocate(activity);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives the locate result string. If it is empty or the device is offline, location is
     * marked failed and a default first city's title is reset. When there is still no real city
     * and the device is online, a visible layout's timeout is shortened to 2 s, and the editor
     * opens after 500 ms if location is usable. Otherwise the string goes to
     * WeatherRepository.requestCity, guarded by a 10 second timeout that onCityLocated cancels.
     */
    public void locateCity(String msg) {
        if (TextUtils.isEmpty(msg) || !NetworkUtil.isNetworkConnected(activity)) {
            if (ListUtils.getSize(cities) > 0) {
                if (cities.get(0).isDefault()) {
                    setTitleText(R.string.no_city_add);
                }
            }
            WeatherPreferences.getInstance().setLocationFail(true);
            if (WeatherUtils.isCityListEmptyOrDefault(cities) && NetworkUtil.isNetworkConnected(activity)) {
                if (locationLayout.getVisibility() == View.VISIBLE) {
                    MainHandler.getInstance().removeCallbacks(locateTimeoutTask);
                    MainHandler.getInstance().postDelayed(locateTimeoutTask, 2000);
                }
                BackgroundExecutor.executeDelayed("LocateCity", new Runnable() {
                    @Override
                    public void run() {
                        if (LocationHelper.hasLocationPermission(activity) && LocationHelper.isLocationEnabled(activity)) {
                            EditCityActivity.launch(activity, false);
                        }
                    }
                }, 500);
            }
            return;
        }
        WeatherRepository.getInstance().requestCity(msg, false);
        MainHandler.getInstance().removeCallbacks(locateTimeoutTask);
        MainHandler.getInstance().postDelayed(locateTimeoutTask, 10000);
    }

    /**
     * Fires when locating or the city lookup takes too long. It opens the city editor if
     * permission is held, then schedules the finish animation 500 ms later.
     */
    private final Runnable locateTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (LocationHelper.hasLocationPermission(activity)) {
                EditCityActivity.launch(activity, false);
            }
            MainHandler.getInstance().removeCallbacks(locationFinishTask);
            MainHandler.getInstance().postDelayed(locationFinishTask, 500);
        }
    };

    /**
     * Plays the finish animation and success text. About 1.5 s later it hides the layout and sets
     * the status bar to the current city's weather background colour.
     */
    private final Runnable locationFinishTask = new Runnable() {
        @Override
        public void run() {
            locationAnimView.setImageResourceAnimated(R.drawable.ic_location_finish_anim, true);
            locationTitleView.setText(R.string.location_success);
            BackgroundExecutor.executeDelayed("ShowLocationFinishAnimation", new Runnable() {
                @Override
                public void run() {
                    hideLocationLayout();
                    int color = SceneFactory.getWeatherBackgroundColor(CityManager.getInstance().getCurrentCity().getCurrentWeather());
                    StatusBarUtil.setStatusBarColor(activity, color, false);
                }
            }, 1500);
        }
    };

    /**
     * Handles the outcome of the city lookup. A null, default or keyless city counts as a failure:
     * the layout is hidden, and with no real city the first pager gets that city and the timeout
     * runs after 500 ms. A success matching the current location city only updates its localized
     * names. Any other success fills slot 0 or is inserted in front of it, then weather is
     * requested and the list is saved.
     */
    public void onCityLocated(City city, final int currentIndex) {
        boolean isLocationFail = false;
        if (city == null || city.isDefault() || TextUtils.isEmpty(city.getCityKey())) {
            isLocationFail = true;
        }

        // The lookup has answered, so its pending timeout is cancelled whatever the outcome.
        MainHandler.getInstance().removeCallbacks(locateTimeoutTask);
        if (isLocationFail) {
            locationTitleView.setText(R.string.location_fail);
            hideLocationLayout();
        } else {
            locationTitleView.setText(R.string.getting_your_weather_data);
        }
        WeatherPreferences.getInstance().setLocationFail(isLocationFail);
        List<BasePanel> pagers = activity.getPagers();
        if (isLocationFail) {
            if (WeatherUtils.isCityListEmptyOrDefault(cities)) {
                MainHandler.getInstance().postDelayed(locateTimeoutTask, 500);
                CurrentCityPager firstItem = (CurrentCityPager) pagers.get(0);
                firstItem.setCityIfChanged(city);
            }
            return;
        }
        if (cities.size() > 0) {
            // Same key as the current location city: keep the existing object and copy the
            // localized names only when the name differs. The save runs on the thread pool, and
            // the pagers are not rebuilt.
            if (cities.get(0).isLocation() && city.getCityKey().equals(cities.get(0).getCityKey())) {
                final City locationCity = cities.get(0);
                if (!city.getCityName().equals(locationCity.getCityName())) {
                    locationCity.setLocalizedCityName(city.getLocalizedCityName());
                    locationCity.setLocalizedAreaName(city.getLocalizedAreaName());
                    locationCity.setLocalizedCountryName(city.getLocalizedCountryName());
                    updateCityTitle(currentIndex);
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            CityDao.getInstance().saveLocation(locationCity);
                        }
                    });
                }
                return;
            }
        }

        boolean refreshPager;
        // Slot 0 takes the located city when the list is empty, already holds a location city, or
        // holds a keyless placeholder; the first pager is then updated in place.
        if (cities.isEmpty() || cities.get(0).isLocation() || TextUtils.isEmpty(cities.get(0).getCityKey())) {
            if (cities.isEmpty()) {
                cities.add(city);
            } else {
                cities.set(0, city);
            }
            refreshPager = true;
            WeatherRepository.getInstance().requestWeather(CurrentCityPager.TAG, city, false);
            CurrentCityPager firstItem = (CurrentCityPager) pagers.get(0);
            firstItem.setCityIfChanged(city);

        } else {
            // The first city is a user-added one, so the located city goes in front of it. This
            // shifts every page by one, so the pagers and indicator are rebuilt.
            refreshPager = false;
            cities.add(0, city);
            WeatherRepository.getInstance().requestWeather(CurrentCityPager.TAG, city, false);
            activity.reloadPagers();
            activity.refreshIndicator();
        }
        updateCityTitle(currentIndex);
        setIndicator(true, null, currentIndex);
        updateLocationIcon(0);

        // Replacing slot 0 saves only the location entry; an insertion writes the whole list.
        if (refreshPager) {
            CityDao.getInstance().saveLocation(city);
        } else {
            CityDao.getInstance().insertAll(cities);
        }
        WeatherRefreshManager.getInstance().refreshCity();
    }

    /**
     * Mode one swaps the background at once. Otherwise backgroundView takes the new resource and
     * fades in over 300 ms. On end or cancel, the resource moves to backgroundColorView and the
     * overlay goes back to alpha 0, ready for the next crossfade.
     */
    public void updateBackground(int backgroundResId) {
        this.backgroundResId = backgroundResId;
        if (activity.backgroundColorView != null && backgroundView != null) {
            if (ModeChecks.isModeOne()) {
                activity.backgroundColorView.setBackgroundResource(this.backgroundResId);
                activity.backgroundColorView.setAlpha(1);
                backgroundView.setAlpha(0);
                return;
            }

            if (alphaAnimator == null) {
                alphaAnimator = ValueAnimator.ofFloat(0, 1);
                alphaAnimator.setDuration(300);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float alpha = (float) animation.getAnimatedValue();
                        backgroundView.setAlpha(alpha);
                    }
                });

                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        activity.backgroundColorView.setBackgroundResource(MainScreenController.this.backgroundResId);
                        activity.backgroundColorView.setAlpha(1);
                        backgroundView.setAlpha(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        activity.backgroundColorView.setBackgroundResource(MainScreenController.this.backgroundResId);
                        activity.backgroundColorView.setAlpha(1);
                        backgroundView.setAlpha(0);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        activity.backgroundColorView.setAlpha(1);
                        backgroundView.setAlpha(0);
                        backgroundView.setBackgroundResource(MainScreenController.this.backgroundResId);
                    }
                });
            } else {
                if (alphaAnimator.isRunning()) {
                    alphaAnimator.cancel();
                }
            }
            alphaAnimator.start();
        }
    }

    /**
     * The width is the screen width minus a margin, capped by screen class. Below 390dp it is
     * minus 56dp, up to 280dp. From 390 to 599dp it is minus 56dp, up to 300dp. At 600dp and wider
     * it is minus 64dp, up to 320dp. For example, a 360dp screen gives 304dp, capped to 280dp, and
     * a 400dp screen gives 344dp, capped to 300dp.
     */
    public void updateDrawerWidth() {
        int drawerWidth;
        int screenWidthDp = ScreenUtils.getScreenWidthDp(activity);
        if (screenWidthDp < 600) {
            if (screenWidthDp >= 390) {
                drawerWidth = ScreenUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 56);
                if (drawerWidth > DensityUtils.dp2px(activity, 300)) {
                    drawerWidth = DensityUtils.dp2px(activity, 300);
                }
            } else {
                drawerWidth = ScreenUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 56);
                if (drawerWidth > DensityUtils.dp2px(activity, 280)) {
                    drawerWidth = DensityUtils.dp2px(activity, 280);
                }
            }
        } else {
            drawerWidth = ScreenUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 64);
            if (drawerWidth > DensityUtils.dp2px(activity, 320)) {
                drawerWidth = DensityUtils.dp2px(activity, 320);
            }
        }

        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(drawerWidth, DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = android.view.Gravity.START;
        menuContainer.setLayoutParams(params);
    }

    public void refreshMenu() {
        if (menuPanel != null) {
            menuPanel.refreshBackground();
        }
    }

    public int getLocationVisibility() {
        return locationLayout.getVisibility();
    }

    /**
     * Confirm asks for location permission under code 1000 when it is missing; the answer arrives
     * in onPermissionsGranted or onPermissionsDenied. Manage opens the city editor and hides the
     * layout 500 ms later.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.location_confirm) {
            if (LocationHelper.hasLocationPermission(activity)) {
                startLocationSearch();
            } else {
                PermissionHelper.request(new PermissionRequest.Builder(activity, 1000, BaseActivity.LOCATION_PERMISSIONS).build());
            }
        } else if (id == R.id.location_management) {
            EditCityActivity.launch(activity, false);
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLocationLayout();
                }
            }, 500);
        } else if (id == R.id.title_city || id == R.id.pager_indicator || id == R.id.city_search) {
            // Title, indicator and search taps show the location dialog when there is no city, the
            // current city is default, or the device is offline. Otherwise the editor opens from
            // AdHelper's interstitial callback, passing true when the indicator is hidden.
            if (ListUtils.getSize(cities) == 0 || activity.getCurrentCity().isDefault() || !NetworkUtil.isNetworkConnected(activity)) {
                showLocationDialog();
                return;
            }
            AdHelper.setAdPending(true);
            AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
                @Override
                public void run() {
                    EditCityActivity.launch(activity, pagerIndicator.getVisibility() == View.GONE);
                }
            });
        }
    }

    /**
     * Code 30913 goes to NotificationPermissionUtil. A denied location request under 1000 gets a
     * dialog pointing to the permission settings.
     */
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (requestCode == 30913) {
            NotificationPermissionUtil.onRequestPermissionsResult(activity, requestCode, list);
        } else if (requestCode == 1000) {
            CommonDialog.AlertDialogBuilder alert = DialogStyler.styleDialog(activity);
            alert.message = activity.getString(R.string.location_permission_ask);
            // The settings page returns under 1001, which onActivityResult handles.
            new PermissionSettingsDialog.Builder(activity).setDialogParams(alert).setRequestCode(1001).build().show();
        }
    }

    /**
     * Location permission granted but system location off shows a warning instead of searching.
     */
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == 30913) {
            if (NotificationPermissionUtil.isNotificationPermissionGranted(activity)) {
                NotificationPermissionUtil.handlePermissionResult(activity, requestCode);
            }
        } else if (requestCode == 1000) {
            if (LocationHelper.isLocationEnabled(activity)) {
                startLocationSearch();
            } else {
                new WarningDialog(activity, 2, 1000, null).show();
            }
        }
    }

    /**
     * Codes 1000, 1001 and 3000 all rerun startLocationSearch. That method re-checks permission,
     * services and network itself, so the result code is not inspected.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 30913) {
            if (NotificationPermissionUtil.isNotificationPermissionGranted(activity)) {
                NotificationPermissionUtil.handlePermissionResult(activity, requestCode);
            }
        } else if (requestCode == 1000 || requestCode == 1001 || requestCode == 3000) {
            startLocationSearch();
        }
    }

    /**
     * Marks the unit as set before posting, so a later call that sees hasSetUnit true returns
     * early even before the first dialog shows. It needs a real first city, and delay adds 1.5 s.
     * On dismiss, notification permission is requested only when it is not granted and the
     * notification switch is on.
     */
    public void showUnitInitDialog(boolean delay) {
        if (WeatherPreferences.getInstance().hasSetUnit()) {
            return;
        }
        try {
            if (ListUtils.getSize(cities) > 0 && !cities.get(0).isDefault()) {
                WeatherPreferences.getInstance().markUnitSet();
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UnitInitDialog dialog = new UnitInitDialog(activity);
                        dialog.setDismissListener(new UnitInitDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                AdHelper.onDialogDismissed(activity);
                                if (NotificationPermissionUtil.isNotificationPermissionGranted(activity)) {
                                    return;
                                }
                                if (WeatherPreferences.getInstance().isNotificationSwitchOn()) {
                                    NotificationPermissionUtil.requestNotificationPermission(activity);
                                }
                            }
                        });
                        dialog.show();
                    }
                }, delay ? 1500 : 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps one receiver instance, so unregisterNetworkReceiver removes the same object that was
     * registered.
     */
    public void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Also detaches the menu panel when initViews created one.
     */
    public void unregisterNetworkReceiver() {
        activity.unregisterReceiver(networkReceiver);
        if (menuContainer != null) {
            if (menuPanel != null) {
                menuPanel.detach();
            }
        }
    }

    /**
     * Back first closes the drawer, then the radar overlay, and returns true when either consumed
     * it. Returning false lets the activity handle back itself.
     */
    public boolean onBackPressed() {
        if (closeDrawerIfOpen()) {
            return true;
        }
        if (radarContainer.getVisibility() == View.VISIBLE) {
            setRadarVisible(false);
            return true;
        }
        return false;
    }


    public void openMenu() {
        drawerLayout.openDrawer(GravityCompat.START);
    }
}
