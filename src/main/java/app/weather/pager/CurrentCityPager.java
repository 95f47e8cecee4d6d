/*
 * Drives one city's weather page: a pull-to-refresh layout around a ForecastListPager card grid,
 * with an empty layout shown when there is no usable city, no network or no data. attach registers
 * on the event bus, loads cached weather and redraws every card. loadData asks WeatherRepository
 * for fresh data under TAG, and the handlers pass on only events with that tag and this city, each
 * redrawing the current, daily, hourly or alert part of the cards. Updates for another city set
 * pending flags that onPageChange turns into one rebind, while lastRefreshTime and two delayed
 * tasks keep the hourly throttle and the spinner in step.
 */
package app.weather.pager;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeatherBit;
import com.prisario.weather.service.NotificationService;
import com.prisario.weather.utils.ClickThrottle;
import com.prisario.weather.utils.LocationHelper;
import com.prisario.weather.utils.NetworkUtil;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.widget.WidgetUtils;
import com.lb.library.DebugUtils;
import com.lb.library.ListUtils;
import com.lb.library.LogUtil;
import com.lb.library.executor.BackgroundExecutor;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.core.event.EventBus;
import app.ui.dialog.WarningDialog;
import app.core.weather.module.data.WeatherRepository;
import app.core.weather.module.event.AlertEvent;
import app.core.weather.module.event.CityEvent;
import app.core.weather.module.event.CityRefreshEvent;
import app.core.weather.module.event.CityUpdateEvent;
import app.core.weather.module.event.CurrentWeatherEvent;
import app.core.weather.module.event.DailyWeatherEvent;
import app.core.weather.module.event.ForecastEvent;
import app.core.weather.module.event.HourlyWeatherEvent;
import app.core.weather.module.event.PanelMessage;
import app.core.weather.module.event.RefreshEvent;
import app.core.weather.module.event.WeatherEvent;
import app.city.manager.AlertNotifier;
import app.ui.widgetstyle.BasePanel;
import com.squareup.otto.Subscribe;

import weather.local.weather.forecast.channel.R;

public class CurrentCityPager extends BasePanel implements View.OnClickListener {

    /**
     * Serves both as the request tag and as the filter on incoming events, so only replies to this
     * class's own requests reach the tagged handlers; every instance shares it, which is why each
     * handler also checks the city.
     */
    public static final String TAG = CurrentCityPager.class.getSimpleName();

    /**
     * The city on show; replaced only in setCityIfChanged, which also hands it to forecastList.
     */
    private City city;
    private SmartRefreshLayout refreshLayout;
    private ForecastListPager forecastList;
    private View emptyLayout;

    /**
     * Time of the last refresh that ended with network and current weather; 0 means never, which
     * makes isRefreshDue true at once.
     */
    private long lastRefreshTime;
    /**
     * Set through {@link #setNeedsReload}; when true, {@link #onPageChange()} re-sorts and reloads the cards.
     */
    private boolean needsReload = false;

    /**
     * Set when an update for a different city arrives; onPageChange clears both and rebinds once
     * when this page is shown.
     */
    private boolean pendingWeatherRefresh = false;
    private boolean pendingAlertRefresh = false;

    /**
     * Scheduled 500 ms after loadData sends a request; it plays the refresh animation only if the
     * city still has no current weather, and does nothing for the default city or a destroyed
     * activity.
     */
    private final Runnable autoRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (city.isDefault() || activity.isDestroyed()) {
                return;
            }
            if (city.getCurrentWeather() == null) {
                refreshLayout.autoRefresh(-1, 100, 1.1f, true);
            }
        }
    };

    /**
     * Scheduled 2000 ms after loadData sends a request, so the spinner closes even if no tagged
     * CityUpdateEvent comes back.
     */
    private final Runnable finishRefreshTask = new Runnable() {
        @Override
        public void run() {
            refreshLayout.finishRefresh();
        }
    };

    public CurrentCityPager(BaseActivity activity, City city) {
        super(activity);
        this.city = city;
        initViews();
    }

    public void initViews() {
        // Runs from the constructor after super, so activity is already set; an override that does
        // not call this leaves refreshLayout, forecastList and emptyLayout unassigned.
        view = View.inflate(activity, R.layout.current_pager_content_layout, null);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // A pull always passes true for both flags, so it skips the hourly throttle and forces the
        // request.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData(true, true);
            }
        });

        forecastList = new ForecastListPager(activity, city, view);

        view.findViewById(R.id.wifi_button).setOnClickListener(this);
        emptyLayout = view.findViewById(R.id.empty_layout);
    }

    @Override
    public void attach(ViewGroup parent) {
        if (LogUtil.debug) {
            DebugUtils.trace();
        }
        // Registration comes first so this pager's subscribers are in place before the cached
        // weather is loaded and the cards are redrawn.
        EventBus.getInstance().register(this);
        WeatherRepository.getInstance().loadCityWeather(city);
        refreshAll();
        // With no card views laid out yet this hands the sorted keys to the adapter, which is how
        // the list gets its cards on first attach.
        forecastList.refreshHolderAds();
        super.attach(parent);
    }

    @Override
    public void detach() {
        if (LogUtil.debug) {
            DebugUtils.trace();
        }
        // Cancels both delayed tasks and closes the spinner so a request still in flight cannot
        // leave it running after the page leaves, then recycles the visible holders.
        EventBus.getInstance().unregister(this);
        cancelRefreshTasks();
        refreshLayout.finishRefresh(true);
        forecastList.recycleHolders();
        super.detach();
    }

    @Subscribe
    @Override
    public void onCityEvent(CityEvent event) {
        City eventCity = event.getCity();
        // For this city the adapter rebinds now; for any other city the rebind waits for
        // onPageChange.
        if (WeatherUtils.isSameCity(eventCity, city)) {
            forecastList.notifyDataChanged();
        } else {
            pendingAlertRefresh = true;
        }
    }

    @Subscribe
    @Override
    public void onMessage(PanelMessage message) {
        // Shows this pager's city in the activity whenever it has current weather, whatever city
        // the message names.
        if (city != null && city.getCurrentWeather() != null) {
            ((MainActivity) activity).showCityWeather(city);
        }
        if (city != null && ListUtils.getSize(city.getM24HoursWeather()) > 0) {
            // Flags the first hourly and daily entries so that they are refreshed again.
            city.getM24HoursWeather().get(0).setRefreshWeather(true);
        }
        if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
            city.getM10DayWeather().get(0).setRefreshWeather(true);
        }
        if (WeatherUtils.isSameCity(message.getCity(), city)) {
            forecastList.notifyDataChanged();
        } else {
            pendingWeatherRefresh = true;
        }
        // Notification and widgets are refreshed after every message, for any city; 2000 is the
        // delay argument for the widget refresh.
        NotificationService.showNotification();
        WidgetUtils.refreshWidget(activity, 2000);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
    }

    /**
     * Uses the same task names that loadData schedules under.
     */
    protected void cancelRefreshTasks() {
        BackgroundExecutor.cancel("StartRefreshTask");
        BackgroundExecutor.cancel("FinishRefreshTask");
    }

    public City getCity() {
        return city;
    }

    /**
     * Does nothing unless the hourly throttle has passed or the caller marks the data expired, and
     * returns early while a request for this tag and city is pending, so repeated pulls or page
     * changes don't stack requests. Example: onPageChange passes (true, false); it still runs and
     * requests with force true, since force is isDataExpired or isForce.
     */
    public void loadData(boolean isDataExpired, boolean isForce) {
        if (isRefreshDue() || isDataExpired) {
            // Runs on every due load before the pending check, so the location warning can appear
            // even when the request itself is skipped.
            checkLocationPermission();

            WeatherRepository repository = WeatherRepository.getInstance();
            if (repository.isRequestPending(TAG, city)) {
                return;
            }
            // A null or default city, or no network, ends in the empty state instead of a request.
            if (city == null || city.isDefault() || !NetworkUtil.isNetworkConnected(activity)) {
                showEmptyState();
            } else {
                BackgroundExecutor.executeDelayed("StartRefreshTask", autoRefreshTask, 500);
                BackgroundExecutor.executeDelayed("FinishRefreshTask", finishRefreshTask, 2000);

                WeatherRepository.getInstance().requestWeather(TAG, city, isDataExpired || isForce);

                // The list is shown as soon as the request goes out; a failed reply switches back
                // through showEmptyState.
                emptyLayout.setVisibility(View.GONE);
                forecastList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops the delayed tasks and closes the spinner as failed after 500 ms, but swaps to the
     * empty layout only when there is nothing to show, so a city with cached current weather keeps
     * its cards while offline.
     */
    public void showEmptyState() {
        cancelRefreshTasks();
        refreshLayout.finishRefresh(500, false);
        if (city == null || city.isDefault() || city.getCurrentWeather() == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            forecastList.setVisibility(View.GONE);
        }
    }

    /**
     * Math.abs also counts a stored time more than an hour in the future as due. Example: 30
     * minutes ago gives 1,800,000 ms, not due; 61 minutes ago gives 3,660,000 ms, due.
     */
    protected boolean isRefreshDue() {
        // Due when the last successful refresh is more than an hour old
        return Math.abs(System.currentTimeMillis() - lastRefreshTime) > 3600000;
    }

    /**
     * ClickThrottle drops rapid repeats per view id. When connected, the retry button shows the
     * list and spinner at once and forces a load; offline it leaves the empty layout and asks the
     * weather panel to report the network error.
     */
    @Override
    public void onClick(View v) {
        if (ClickThrottle.isRapidRepeat(v.getId())) {
            return;
        }

        if (v.getId() == R.id.wifi_button) {
            if (NetworkUtil.isNetworkConnected(activity)) {
                emptyLayout.setVisibility(View.GONE);
                forecastList.setVisibility(View.VISIBLE);
                refreshLayout.autoRefresh(-1, 100, 1.1f, true);
                loadData(true, true);
            } else {
                ((MainActivity) activity).getWeatherPanel().showNetworkError();
            }
        }
    }

    /**
     * The tagged weather handlers share one filter: this TAG, this city, and either a forced event
     * or cached data whose language is not current, so an unforced reply in the current language
     * causes no redraw.
     */
    @Subscribe
    public void onEvent(WeatherEvent event) {
        if (TAG.equals(event.getTag())
                && WeatherUtils.isSameCity(city, event.getCity())
                && (event.isForce() || !WeatherUtils.isWeatherLanguageCurrent(city.getCurrentWeather()))) {
            refreshCurrentWeather();
            refreshDailyItems();
        }
    }

    /**
     * Needs only tag and city, with no language check; it rebinds the holder headers.
     */
    @Subscribe
    public void onEvent(CityRefreshEvent event) {
        if (TAG.equals(event.getTag()) && WeatherUtils.isSameCity(city, event.getCity())) {
            refreshHourlyItems();
        }
    }

    /**
     * Same filter as the weather handlers, but the language check runs on the alert list.
     */
    @Subscribe
    public void onEvent(AlertEvent event) {
        if (TAG.equals(event.getTag())
                && WeatherUtils.isSameCity(city, event.getCity())
                && (event.isForce() || !WeatherUtils.isListLanguageCurrent(city.getAlerts()))) {
            refreshAlerts();
        }
    }

    /**
     * Untagged and unfiltered: any RefreshEvent redraws every card, for whatever city.
     */
    @Subscribe
    public void onEvent(RefreshEvent event) {
        refreshAll();
    }

    @Subscribe
    public void onEvent(CurrentWeatherEvent event) {
        if (TAG.equals(event.getTag())
                && WeatherUtils.isSameCity(city, event.getCity())
                && (event.isForce() || !WeatherUtils.isWeatherLanguageCurrent(city.getCurrentWeather()))) {
            refreshCurrentWeather();
        }
    }

    /**
     * Checks the language of the ten-day list; when the current weather is a CurrentWeatherBit,
     * the current card is redrawn together with the daily items.
     */
    @Subscribe
    public void onEvent(DailyWeatherEvent event) {
        if (TAG.equals(event.getTag())
                && WeatherUtils.isSameCity(city, event.getCity())
                && (event.isForce() || !WeatherUtils.isListLanguageCurrent(city.getM10DayWeather()))) {
            if (city.getCurrentWeather() instanceof CurrentWeatherBit) {
                refreshCurrentWeather();
            }
            refreshDailyItems();
        }
    }

    /**
     * A tagged update ends this pager's own request: success needs network plus current weather,
     * stamps lastRefreshTime and sets the weather panel refreshing; anything else runs
     * showEmptyState. An update for this city from another sender reloads cached weather and
     * redraws every card, but only while the repository's current source is SOURCE_WORLD.
     */
    @Subscribe
    public void onEvent(CityUpdateEvent event) {
        City eventCity = event.getCity();
        if (WeatherUtils.isSameCity(city, eventCity)) {
            if (TAG.equals(event.getTag())) {
                boolean isRefreshSuccess = NetworkUtil.isNetworkConnected(activity)
                        && city.getCurrentWeather() != null;
                cancelRefreshTasks();
                // Closes the spinner after 500 ms, reporting success or failure to the layout.
                refreshLayout.finishRefresh(500, isRefreshSuccess);

                if (isRefreshSuccess) {
                    lastRefreshTime = System.currentTimeMillis();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).getWeatherPanel().setRefreshing(true);
                    }
                } else {
                    showEmptyState();
                }
            } else {
                WeatherRepository weatherRepo = WeatherRepository.getInstance();
                if (WeatherRepository.SOURCE_WORLD.equals(weatherRepo.getCurrentSourceKey())) {
                    LogUtil.log("JaneDoeLog", "数据源为WorldWeatherOnline 更新Widget也更新数据");
                    weatherRepo.loadCityWeather(city);
                    refreshAll();
                }
            }
        }
    }

    /**
     * Checks the language of the 24-hour list, then redraws the daily items, plus the current card
     * for a CurrentWeatherBit.
     */
    @Subscribe
    public void onEvent(HourlyWeatherEvent event) {
        if (TAG.equals(event.getTag())
                && WeatherUtils.isSameCity(city, event.getCity())
                && (event.isForce() || !WeatherUtils.isListLanguageCurrent(city.getM24HoursWeather()))) {
            if (city.getCurrentWeather() instanceof CurrentWeatherBit) {
                refreshCurrentWeather();
            }
            refreshDailyItems();
        }
    }

    /**
     * Same filter and redraw as the WeatherEvent handler.
     */
    @Subscribe
    public void onEvent(ForecastEvent event) {
        if (TAG.equals(event.getTag())
                && WeatherUtils.isSameCity(city, event.getCity())
                && (event.isForce() || !WeatherUtils.isWeatherLanguageCurrent(city.getCurrentWeather()))) {
            refreshCurrentWeather();
            refreshDailyItems();
        }
    }

    /**
     * The load runs 300 ms later and always passes isDataExpired true, so each page change
     * requests data unless a request is pending.
     */
    public void onPageChange() {
        BackgroundExecutor.executeDelayed(
                "LoadDataFromPageChange",
                new Runnable() {
                    @Override
                    public void run() {
                        loadData(true, false);
                    }
                },
                300);
        forecastList.onPageShown();
        // A reload re-sorts the keys and hands them to the adapter, which also covers any pending
        // rebind, so both flags are cleared first and the check below does not rebind again.
        if (needsReload) {
            needsReload = false;
            pendingWeatherRefresh = false;
            pendingAlertRefresh = false;
            forecastList.sortCardKeys();
            forecastList.reloadAdapterData();
        }
        if (pendingWeatherRefresh || pendingAlertRefresh) {
            pendingWeatherRefresh = false;
            pendingAlertRefresh = false;
            forecastList.notifyDataChanged();
        }
    }

    protected void refreshHourlyItems() {
        forecastList.bindHolderHeaders();
    }

    /**
     * Alert notifications update only when the newest alert's id differs from the one last closed
     * for this city's key, so a dismissed alert is not raised again; the activity callback and
     * footer rebind run every time.
     */
    protected void refreshAlerts() {
        if (city != null
                && ListUtils.getSize(city.getAlerts()) != 0
                && city.getAlerts().get(0).getAlertId()
                != WeatherPreferences.getInstance().getLastCloseAlert(city.getCityKey())) {
            AlertNotifier.getInstance().updateNotifications();
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onAlertsRefreshed();
        }
        forecastList.bindHolderFooters();
    }

    /**
     * Redraws visible holders' content, then shows the city in the activity once it has current
     * weather.
     */
    protected void refreshCurrentWeather() {
        forecastList.refreshHolderContents();
        if (city != null && city.getCurrentWeather() != null) {
            ((MainActivity) activity).showCityWeather(city);
        }
    }

    protected void refreshDailyItems() {
        forecastList.updateHolderContents();
    }

    /**
     * Runs the four partial redraws in turn; attach, RefreshEvent and other-sender SOURCE_WORLD
     * updates use it.
     */
    protected void refreshAll() {
        refreshCurrentWeather();
        refreshDailyItems();
        refreshHourlyItems();
        refreshAlerts();
    }

    /**
     * Releases the ads of the holders on screen.
     */
    public void onScreenShown() {
        forecastList.releaseHolderAds();
    }

    /**
     * If neither the new nor the current city is usable, only the empty state is shown. A new city
     * is taken only with a non-empty key and a different identity; lastRefreshTime drops to 0 so
     * the unforced loadData below passes the throttle. A null new city while a real city is shown
     * changes nothing.
     */
    public void setCityIfChanged(City newCity) {
        if ((newCity == null || newCity.isDefault()) && city.isDefault()) {
            showEmptyState();
            return;
        }
        if (newCity != null
                && !TextUtils.isEmpty(newCity.getCityKey())
                && !WeatherUtils.isSameCity(newCity, city)) {
            city = newCity;
            // Cached weather is loaded only for a city that has none yet.
            if (newCity.getCurrentWeather() == null) {
                WeatherRepository.getInstance().loadCityWeather(city);
            }
            forecastList.setCity(city);
            lastRefreshTime = 0;
            loadData(false, false);
        }
    }

    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    /**
     * Acts only when location services are off, the activity has an outstanding location request
     * and the city is a location city; clearing the request flag shows the dialog once per
     * request.
     */
    protected void checkLocationPermission() {
        MainActivity mainActivity = (MainActivity) activity;
        if (!LocationHelper.isLocationEnabled(activity)) {
            if (mainActivity.isLocationRequested() && city.isLocation()) {
                new WarningDialog(activity, 2).show();
                mainActivity.setLocationRequested(false);
            }
        }
    }
}
