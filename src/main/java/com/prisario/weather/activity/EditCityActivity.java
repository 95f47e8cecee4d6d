/*
 * Shows the saved city list for editing and a search panel for adding cities, and lets the user
 * switch the temperature unit and start locating the device. initView wires every view, registers
 * with the event bus and loads the cities. Most later updates come through the @Subscribe
 * handlers, which refresh the shared cities and allCities lists and the two adapters.
 * setSearchMode animates the swap between the normal bar and the search bar, and swaps the edit
 * list and the search list. Locating goes requestLocation, then a permission request or a
 * location-settings warning, then startLocating, and ends in the LocationChangedEvent handler.
 */
package com.prisario.weather.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.ClickThrottle;
import com.prisario.weather.utils.LocationHelper;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.NetworkUtil;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.recyclerview.DragSortCallback;
import com.prisario.weather.view.recyclerview.SlideRecyclerView;
import com.lb.library.AppContextHolder;
import com.lb.library.DensityUtils;
import com.lb.library.InputMethodUtils;
import com.lb.library.ListUtils;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.CommonDialog.AlertDialogBuilder;
import com.lb.library.executor.ThreadPoolManager;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionSettingsDialog;
import com.lb.library.permission.PermissionRequest;

import app.core.event.EventBus;
import app.common.locale.LanguageManager;
import app.weather.ui.CityEditAdapter;
import app.weather.ui.CitySearchAdapter;
import app.ui.dialog.AddCityTipDialog;
import app.ui.dialog.DialogStyler;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.LoadingMessageDialog;
import app.ui.dialog.WarningDialog;
import app.city.manager.CityManager;
import app.common.weather.main.event.CitiesRefreshEvent;
import app.common.weather.core.event.CityListEvent;
import app.core.weather.module.event.CityListLoadEvent;
import app.common.weather.main.event.CityRefreshEvent2;
import app.core.weather.module.event.CityUpdateEvent;
import app.common.weather.main.event.LocationChangedEvent;
import app.core.weather.module.event.LocationEmptyEvent;
import app.core.weather.module.event.LocationPermissionEvent;
import app.core.weather.module.event.PanelMessage;
import app.common.weather.main.event.SearchResultEvent;
import app.core.weather.module.data.WeatherRepository;
import app.weather.pager.CurrentCityPager;
import com.squareup.otto.Subscribe;

import weather.local.weather.forecast.channel.R;

import java.util.ArrayList;
import java.util.List;

public class EditCityActivity extends BaseActivity {
    /**
     * The flag is stored under the "SearchMode" extra. initView reads it as its last step and
     * opens the search panel when it is true.
     */
    public static void launch(Activity activity, boolean search) {
        Intent intent = new Intent(activity, EditCityActivity.class);
        intent.putExtra("SearchMode", search);
        activity.startActivity(intent);
    }

    /**
     * This is replaced with CityManager's list on every reloadCities call. Index 0 may be the
     * located city or a default city, and updateCityCount and setSearchMode both check for this.
     */
    private List<City> cities;
    private CustomToolbarLayout toolbarLayout;
    private View editListLayout;
    private SlideRecyclerView cityRecycler;
    private CityEditAdapter cityAdapter;
    private View emptyView;
    private FrameLayout searchBarLayout;
    private EditText searchEdit;
    private AppCompatImageView clearButton;
    private View searchListLayout;
    private RecyclerView searchRecycler;
    private View searchEmptyView;
    private CitySearchAdapter searchAdapter;
    /**
     * This is the default search list, shown while the query is empty. The CityListLoadEvent
     * handler fills it, so it stays null until that event arrives.
     */
    private List<City> allCities;
    private LoadingMessageDialog loadingDialog;
    /**
     * This is true from startLocating until the next LocationChangedEvent. A successful fix posts
     * CityListEvent only while this flag is set.
     */
    private boolean waitingLocation;
    /**
     * When set, updateCityCount leaves the first row out of the displayed count.
     */
    private boolean firstIsLocation;
    private LoadingDialog locationTracker;
    private TextView celsiusText;
    private TextView fahrenheitText;
    /**
     * This is created only when there is no real city and no network. It is dismissed when a
     * LocationPermissionEvent arrives.
     */
    private WarningDialog permissionDialog;

    @SuppressLint("InflateParams")
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Registering comes before reloadCities and loadAllWeather, so events those calls lead to
        // can reach the handlers below. onDestroy unregisters.
        EventBus.getInstance().register(this);

        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupBackToolbarRes(this, R.string.cities);
        // The view is inflated with no parent, so its layout params are supplied explicitly when
        // it is added to the toolbar.
        titleView = getLayoutInflater().inflate(R.layout.layout_edit_city_title, null);
        Toolbar.LayoutParams titleParam = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParam.gravity = Gravity.CENTER_VERTICAL;
        toolbarLayout.addToToolbar(titleView, titleParam);
        titleText = titleView.findViewById(R.id.title_city);
        titleText.setText(getResources().getString(R.string.cities));
        cityNumText = titleView.findViewById(R.id.city_num);

        editListLayout = findViewById(R.id.recycler_city_edit_layout);
        cityRecycler = findViewById(R.id.recycler_city_edit);
        emptyView = findViewById(R.id.recycler_city_edit_empty);
        emptyView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSearchMode(true);
                    }
                });
        initEditRecycler();

        // minMargin and actionBarSize are the two end points of the left-margin animation in
        // setSearchMode. actionBarSize falls back to 56dp when the theme does not resolve the
        // attribute.
        minMargin = DensityUtils.dp2px(this, 8);
        TypedArray typedArray = obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize
        });
        actionBarSize = typedArray.getDimension(0, DensityUtils.dp2px(this, 56));
        typedArray.recycle();
        searchBarLayout = findViewById(R.id.search_layout_1);
        searchEdit = searchBarLayout.findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the field becomes empty, the default allCities list comes back, and any
                // empty-result view left by a failed search is hidden. Non-empty text only shows
                // the clear button; results wait for the search action.
                boolean empty = TextUtils.isEmpty(searchEdit.getText().toString());
                clearButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
                if (empty) {
                    searchAdapter.setCities(allCities);
                    searchRecycler.setVisibility(View.VISIBLE);
                    searchEmptyView.setVisibility(View.GONE);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text starts a query. The listener returns
                // true for every action, so all editor actions are consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        if (loadingDialog == null) {
                            // The dialog is created once and reused. The SearchResultEvent handler
                            // dismisses it.
                            loadingDialog = new LoadingMessageDialog(EditCityActivity.this);
                        }
                        loadingDialog.showMessageRes(R.string.searching);
                        // The query goes out with the current locale's language code. Results come
                        // back as a SearchResultEvent.
                        WeatherRepository.getInstance().searchCity(searchEdit.getText().toString(), LanguageManager.getLocale().getLanguage());
                        InputMethodUtils.hideSoftInput(searchEdit, EditCityActivity.this);
                    }
                }
                return true;
            }
        });
        clearButton = searchBarLayout.findViewById(R.id.image_search_clear);
        clearButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the text fires afterTextChanged, which hides this button and
                        // restores the default list.
                        searchEdit.setText("");
                    }
                });

        normalBarLayout = findViewById(R.id.search_layout_2);
        findViewById(R.id.search_layout_2_click)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setSearchMode(true);
                            }
                        });

        searchListLayout = findViewById(R.id.search_city_list_layout);
        searchRecycler = findViewById(R.id.search_city_list);
        initSearchRecycler();
        searchEmptyView = findViewById(R.id.search_empty_view);
        celsiusText = findViewById(R.id.temperature_unit_c);
        celsiusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open swipe menu closes first. Choosing the unit that is already set (0) does
                // nothing. Otherwise the preference is stored, units are re-initialised, the
                // current city's panel is notified, and every row is rebound so temperatures
                // redraw.
                cityRecycler.closeSlideMenu();
                if (WeatherPreferences.getInstance().getUnitSetting("unit_temperature") == 0) {
                    return;
                }
                WeatherPreferences.getInstance().setIntPreference("unit_temperature", 0);
                WeatherUnits.getInstance().init(AppContextHolder.getInstance().getContext());
                EventBus.getInstance().post(new PanelMessage(CityManager.getInstance().getCurrentCity()));
                updateUnitHighlight(0);
                cityAdapter.notifyDataSetChanged();
            }
        });
        fahrenheitText = findViewById(R.id.temperature_unit_f);
        fahrenheitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityRecycler.closeSlideMenu();
                // This is the same flow as the Celsius handler, with unit value 1.
                if (WeatherPreferences.getInstance().getUnitSetting("unit_temperature") == 1) {
                    return;
                }
                WeatherPreferences.getInstance().setIntPreference("unit_temperature", 1);
                WeatherUnits.getInstance().init(AppContextHolder.getInstance().getContext());
                EventBus.getInstance().post(new PanelMessage(CityManager.getInstance().getCurrentCity()));
                updateUnitHighlight(1);
                cityAdapter.notifyDataSetChanged();
            }
        });
        updateUnitHighlight(WeatherPreferences.getInstance().getUnitSetting("unit_temperature"));

        reloadCities();

        // The warning appears only when the list has no real city and the device is offline at
        // start.
        if (WeatherUtils.isCityListEmptyOrDefault(cities) && !NetworkUtil.isNetworkConnected(this)) {
            permissionDialog = new WarningDialog(this, 1);
            permissionDialog.show();
        }
        WeatherRepository.getInstance().loadAllWeather();

        // This runs after reloadCities, so the city-count cap in setSearchMode sees the loaded
        // list.
        if (getIntent().getBooleanExtra("SearchMode", false)) {
            setSearchMode(true);
        }
    }

    @Override
    protected int getLayoutId() {
        // ModeChecks selects an alternative layout; otherwise the standard city-edit layout is
        // used.
        if (ModeChecks.isModeSix()) {
            return R.layout.activity_city_edit_layout_live;
        }
        return R.layout.activity_city_edit_layout;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Request code 2000 matches the one requestLocation uses for its permission request.
        AlertDialogBuilder alert = DialogStyler.styleDialog(this);
        alert.message = getString(R.string.location_permission_ask_again);
        new PermissionSettingsDialog.Builder(this)
                .setDialogParams(alert)
                .setRequestCode(2000)
                .build()
                .show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // All of LOCATION_PERMISSIONS are re-checked, so a partial grant is handled as a denial.
        if (PermissionHelper.hasPermissions(this, LOCATION_PERMISSIONS)) {
            if (LocationHelper.isLocationEnabled(this)) {
                requestLocation();
            } else {
                // Request code 3000 comes back in onActivityResult, which starts locating once
                // location is enabled.
                new WarningDialog(this, 2, 3000, null).show();
            }
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public int getBackgroundColor() {
        // This returns the same fixed colour value as getWindowBackgroundColor.
        return -15527149;
    }

    @Override
    public int getWindowBackgroundColor() {
        return -15527149;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Locating starts only for code 3000 with location now enabled. It calls startLocating
        // directly, without the permission check that requestLocation does.
        if (requestCode == 3000 && LocationHelper.isLocationEnabled(this)) {
            startLocating();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode. Next, with no real city, it shows the add-city tip and
        // stays on this screen. Only after both checks does the activity close.
        if (searchBarLayout.getVisibility() == View.VISIBLE) {
            setSearchMode(false);
            return;
        }
        if (WeatherUtils.isCityListEmptyOrDefault(cities)) {
            new AddCityTipDialog(this).show();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(CitiesRefreshEvent event) {
        reloadCities();
        refreshMissingWeather();
        setSearchMode(false);
    }

    @Subscribe
    public void onEvent(CityListEvent event) {
        reloadCities();
    }

    @Subscribe
    public void onEvent(LocationChangedEvent event) {
        // The failure flag is stored as true exactly when the event carries no city.
        WeatherPreferences.getInstance().setLocationFail(event.getCity() == null);
        if (cityAdapter != null)
            cityAdapter.refreshLocation();
        // A null city or an empty key counts as a failure. The tracker shows the failure, and both
        // flags reset so the next count includes the first row.
        if (event.getCity() == null || TextUtils.isEmpty(event.getCity().getCityKey())) {
            if (locationTracker != null) {
                locationTracker.showLocationFail();
            }
            waitingLocation = false;
            firstIsLocation = false;
        } else {
            if (!TextUtils.isEmpty(event.getCity().getCityKey())) {
                if (locationTracker != null) {
                    locationTracker.dismiss();
                }
                firstIsLocation = true;
                if (waitingLocation) {
                    // Only a locate started here posts this event. This activity's own
                    // CityListEvent handler also receives it and reloads the cities.
                    EventBus.getInstance().post(new CityListEvent(0, true));
                }
                waitingLocation = false;
            }
        }
    }

    @Subscribe
    public void onEvent(CityUpdateEvent event) {
        if (cityAdapter != null) {
            // This rebinds the adapter with the list already held, without reading CityManager
            // again.
            cityAdapter.setCities(cities);
        }
    }

    @Subscribe
    public void onEvent(LocationEmptyEvent event) {
        // An empty key is routed through the LocationChangedEvent handler as a null-city event, so
        // it takes the failure path.
        if (TextUtils.isEmpty(event.getKey())) {
            onEvent(LocationChangedEvent.create(null, false));
        }
    }

    @Subscribe
    public void onEvent(LocationPermissionEvent event) {
        if (permissionDialog != null) {
            permissionDialog.dismissDialog();
        }
    }

    @Subscribe
    public void onEvent(final CityListLoadEvent event) {
        // With no loaded cities, CityManager's top cities are sorted on a pool thread. The adapter
        // update is posted back through MainHandler so the view is touched only on the main
        // thread.
        if (event.cities == null || event.cities.isEmpty()) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<City> cities = CityManager.getInstance().getTopCities();
                    allCities = CityManager.getInstance().sortByCountry(cities);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            searchAdapter.setCities(allCities);
                        }
                    });
                }
            });
        } else {
            // A non-empty list is sorted and shown right away on the delivering thread.
            allCities = CityManager.getInstance().sortByCountry(event.cities);
            searchAdapter.setCities(allCities);
        }
    }

    @Subscribe
    public void onEvent(CityRefreshEvent2 event) {
        reloadCities();
    }

    @Subscribe
    public void onEvent(SearchResultEvent event) {
        // Results replace only the adapter contents, not allCities, so clearing the query brings
        // the default list back. An empty or null result hides the list and shows the empty view.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (event.cities == null || event.cities.size() == 0) {
            searchEmptyView.setVisibility(View.VISIBLE);
            searchRecycler.setVisibility(View.GONE);
        } else {
            searchEmptyView.setVisibility(View.GONE);
            searchRecycler.setVisibility(View.VISIBLE);
            searchAdapter.setCities(event.cities);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rapid repeats of the same item id are dropped. Every selection reports as handled.
        if (ClickThrottle.isRapidRepeat(item.getItemId())) {
            return true;
        }
        if (item.getItemId() == R.id.menu_location) {
            requestLocation();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare call. locationMenuItem is cached here for
        // setLocationMenuVisible, which hides it while in search mode.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_edit_city, menu);
        locationMenuItem = menu.findItem(R.id.menu_location);
        toolbarLayout.setNavigationIcon(R.drawable.vector_back);
        titleText.setText(R.string.cities);
        normalBarLayout.setVisibility(View.VISIBLE);
        setLocationMenuVisible(searchMode);
        return super.onPrepareOptionsMenu(menu);
    }

    private void refreshWeatherInBackground() {
        // The loop works on a copy, so it walks a fixed snapshot even if reloadCities later
        // replaces the cities field. For each city it calls loadCityWeather, then calls
        // requestWeather only when current weather is still null.
        final List<City> saved = new ArrayList<>(cities);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (City city : saved) {
                    WeatherRepository.getInstance().loadCityWeather(city);
                    if (city.getCurrentWeather() == null) {
                        WeatherRepository.getInstance().requestWeather(CurrentCityPager.TAG, city, false);
                    }
                }
            }
        });
    }

    private void initEditRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cityRecycler.setLayoutManager(layoutManager);
        cityAdapter = new CityEditAdapter(this);
        cityRecycler.setAdapter(cityAdapter);
        // Only rows with view type 1 may be dragged, and dragging starts disabled. The touch
        // helper is given to the adapter.
        DragSortCallback callback = new DragSortCallback(new DragSortCallback.DragFilter() {
            @Override
            public boolean canDrag(int position) {
                return cityAdapter.getItemViewType(position) == 1;
            }
        }, cityAdapter);
        callback.setDragEnabled(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(cityRecycler);
        cityAdapter.setItemTouchHelper(touchHelper);
        cityAdapter.setEditModeListener(new CityEditAdapter.EditModeListener() {
            @Override
            public void onEditModeStart() {
                // Entering edit mode turns off swiping and closes any open swipe menu.
                cityRecycler.setSlideEnable(false);
                cityRecycler.closeSlideMenu();
            }
        });
    }

    private void initSearchRecycler() {
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        searchRecycler.setLayoutManager(searchLayoutManager);
        searchAdapter = new CitySearchAdapter(this);
        searchRecycler.setAdapter(searchAdapter);
    }

    private void refreshMissingWeather() {
        // This runs on the calling thread and requests weather only for cities whose current
        // weather is null.
        for (City city : cities) {
            if (city.getCurrentWeather() == null) {
                WeatherRepository.getInstance().requestWeather(CurrentCityPager.TAG, city, false);
            }
        }
    }

    private void setLocationMenuVisible(boolean searchMode) {
        if (locationMenuItem != null) {
            // The item is visible only outside search mode. Calls made before the menu is first
            // prepared do nothing.
            locationMenuItem.setVisible(!searchMode);
        }
    }

    private void setLayoutLeftMargin(FrameLayout layout, float leftMargin) {
        // The layout must sit in a ConstraintLayout, or this cast fails. setLayoutParams applies
        // the new margin.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        params.leftMargin = (int) leftMargin;
        layout.setLayoutParams(params);
    }

    private void updateUnitHighlight(int unit) {
        // The selected unit is drawn at full alpha and the other at half. Any value other than 0
        // highlights Fahrenheit.
        celsiusText.setAlpha(unit == 0 ? 1f : 0.5f);
        fahrenheitText.setAlpha(unit == 0 ? 0.5f : 1f);
    }

    /**
     * These fields hold the search-mode state and the toolbar views that setSearchMode and
     * onPrepareOptionsMenu share.
     */
    private boolean searchMode = false;
    private ValueAnimator switchAnimator;
    private TextView titleText;
    private View titleView;
    private FrameLayout normalBarLayout;
    private float minMargin;
    private float actionBarSize;
    private MenuItem locationMenuItem;
    private TextView cityNumText;

    private void setSearchMode(boolean enter) {
        if (enter) {
            // The cap is 9 cities, or 10 when the first is the located city. For example, 9 cities
            // with a located first give a cap of 10, so search opens. With no located first the
            // cap is 9, and 9 >= 9 shows the toast and returns before anything changes.
            int cityCount = ListUtils.getSize(cities);
            // the located city takes one extra slot
            final int maxSize = cityCount >= 1 && cities.get(0).isLocation() ? 10 : 9;
            if (cityCount >= maxSize) {
                ToastUtil.show(this, R.string.add_city_max_size);
                return;
            }
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.setCursorVisible(true);
            searchEdit.requestFocus();
            searchAdapter.setCities(allCities);
            InputMethodUtils.showSoftInput(searchEdit, this);
        } else {
            // Clearing the text also restores the default search list through the TextWatcher.
            searchEdit.setFocusable(false);
            searchEdit.clearFocus();
            searchEdit.setText("");
            InputMethodUtils.hideSoftInput(searchEdit, this);
        }

        // Cancelling runs applyFinalState while searchMode still holds the old value. The
        // interrupted switch snaps to its old resting state before the new one starts.
        if (switchAnimator != null && switchAnimator.isRunning()) {
            switchAnimator.cancel();
        }

        searchMode = enter;
        // The animated value runs from 0 to 1 over 300 ms and drives only the bars.
        switchAnimator = ValueAnimator.ofFloat(0, 1);
        switchAnimator.setDuration(300);
        switchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // On entry the normal bar slides up and its margin grows; on exit the search bar
                // slides down and its margin shrinks. With minMargin 8 and actionBarSize 56, entry
                // at value 0.5 gives a margin of 8 + 48 × 0.5 = 32.
                if (searchMode) {
                    normalBarLayout.setTranslationY(-actionBarSize * value);
                    setLayoutLeftMargin(normalBarLayout, minMargin + (actionBarSize - minMargin) * value);
                } else {
                    searchBarLayout.setTranslationY(actionBarSize * value);
                    setLayoutLeftMargin(searchBarLayout, actionBarSize - (actionBarSize - minMargin) * value);
                }
            }
        });
        switchAnimator.addListener(new AnimatorListenerAdapter() {
            private void applyFinalState() {
                // The search bar shows only in search mode. The normal bar becomes INVISIBLE, not
                // GONE, so it keeps its space. Translations reset and margins return to their
                // resting values, so the next animation starts from known positions.
                searchBarLayout.setVisibility(searchMode ? View.VISIBLE : View.GONE);
                searchBarLayout.setTranslationY(0);
                setLayoutLeftMargin(searchBarLayout, actionBarSize);

                normalBarLayout.setVisibility(searchMode ? View.INVISIBLE : View.VISIBLE);
                normalBarLayout.setTranslationY(0);
                setLayoutLeftMargin(normalBarLayout, minMargin);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                applyFinalState();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                applyFinalState();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The title, the menu item and the two list layouts swap at the start. Only the
                // bars move during the animation.
                titleView.setVisibility(searchMode ? View.GONE : View.VISIBLE);
                setLocationMenuVisible(searchMode);
                editListLayout.setVisibility(searchMode ? View.GONE : View.VISIBLE);
                searchListLayout.setVisibility(searchMode ? View.VISIBLE : View.GONE);
            }
        });
        switchAnimator.start();
    }

    private void startLocating() {
        // The flag is set before locating starts, so a successful LocationChangedEvent posts a
        // CityListEvent. A new tracker dialog is created on each call, and the location handler
        // dismisses it or shows the failure.
        waitingLocation = true;
        locationTracker = new LoadingDialog(this, 0);
        locationTracker.show();
        LocationHelper.getInstance().startLocate(this);
    }

    private void updateCityCount() {
        // The shown count leaves out the first row when it is the located or default city. For
        // example, 4 cities with a located first show 3. A count of 0, a null adapter or an empty
        // list hides the text.
        int size = ListUtils.getSize(cities);
        if (cityAdapter == null || size == 0) {
            size = 0;
        } else {
            if (firstIsLocation || cities.get(0).isDefault()) {
                size--;
            }
        }
        if (size == 0) {
            cityNumText.setVisibility(View.INVISIBLE);
        } else {
            cityNumText.setVisibility(View.VISIBLE);
            // The count string is given a leading space.
            cityNumText.setText(" " + getResources().getString(R.string.city_index, size));
        }
    }

    public void reloadCities() {
        // This starts a background weather refresh for the new list. firstIsLocation is updated
        // only for a non-empty list; otherwise the old value stays. It must be set before
        // updateCityCount reads it below.
        cities = CityManager.getInstance().getCities();
        refreshWeatherInBackground();
        if (ListUtils.getSize(cities) > 0) {
            firstIsLocation = cities.get(0).isLocation();
        }
        emptyView.setVisibility(WeatherUtils.isCityListEmptyOrDefault(cities) ? View.VISIBLE : View.GONE);
        if (cityAdapter != null) {
            cityAdapter.setCities(cities);
        }
        updateCityCount();
    }

    public void requestLocation() {
        // The permission request happens only when a permission is missing and the network is
        // connected. Its outcome arrives in onPermissionsGranted or onPermissionsDenied with code
        // 2000. Otherwise the location-enabled check below decides between the settings warning
        // and startLocating.
        if (!PermissionHelper.hasPermissions(this, LOCATION_PERMISSIONS) && NetworkUtil.isNetworkConnected(this)) {
            AlertDialogBuilder alert = DialogStyler.styleDialog(this);
            alert.message = getString(R.string.location_permission_ask);
            PermissionRequest request = new PermissionRequest.Builder(this, 2000, LOCATION_PERMISSIONS)
                    .setDialogParams(alert)
                    .build();
            PermissionHelper.request(request);
        } else if (!LocationHelper.isLocationEnabled(this)) {
            new WarningDialog(this, 2, 3000, null).show();
        } else {
            startLocating();
        }
    }
}
