/*
 * Keeps a private copy of the current city's weather in step with CityManager and drives periodic
 * refreshes for widgets and notifications. register() must run first: it subscribes to the
 * EventBus and the minute ticker. After that, onTick schedules loads and widget redraws, and the
 * two onEvent handlers react to city-list changes and finished loads. refreshCity copies the
 * chosen city into currentCity and, when the city changes, reloads its cache and cancels pending
 * loads. loadWeather fetches under TAG, so completions from this manager can be told apart from
 * updates by other loaders. Once data arrives, the widget, notification, alerts and
 * temperature-change reminder are updated.
 */
package app.city.manager;

import android.text.TextUtils;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.service.NotificationService;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.MinuteTicker;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.widget.WidgetUtils;
import com.lb.library.AppContextHolder;
import com.lb.library.ListUtils;
import com.lb.library.LogUtil;
import com.lb.library.executor.BackgroundExecutor;

import app.core.event.EventBus;
import app.common.weather.core.event.CityListEvent;
import app.core.weather.module.event.CityUpdateEvent;
import app.common.weather.core.loader.impl.data.WeatherLoader;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.TimeZone;

public class WeatherRefreshManager implements MinuteTicker.TickListener {
    public final static String TAG = "f";
    private static volatile WeatherRefreshManager instance;
    /**
     * A single City object that this class mutates in place through reset, cache loads and
     * copyCityInfo. getCurrentCity returns this same object.
     */
    private final City currentCity;
    private final WeatherLoader weatherLoader;
    /**
     * Set when a load starts and read only to log how long that load took.
     */
    private long loadStartTime = 0;

    private boolean enabled = false;

    public WeatherRefreshManager() {
        currentCity = new City();
        weatherLoader = new WeatherLoader();
    }

    public static WeatherRefreshManager getInstance() {
        if (instance == null) {
            synchronized (WeatherRefreshManager.class) {
                if (instance == null) {
                    instance = new WeatherRefreshManager();
                }
            }
        }
        return instance;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Data counts as complete only when the current weather, the hourly list and the daily list
     * are all present. Any missing part leads getCurrentCity to start a load.
     */
    private boolean hasWeatherData() {
        return currentCity.getCurrentWeather() != null
            && ListUtils.getSize(currentCity.getM24HoursWeather()) > 0
            && ListUtils.getSize(currentCity.getM10DayWeather()) > 0;
    }

    /**
     * Between 18 and 21 o'clock, notifies once a day when the next day's temperature
     * differs by at least the configured limit plus 4.
     */
    private void checkTempChange() {
        if (DateUtils.isInHourRange(18, 21)) {
            int tempRemindLimit = WeatherPreferences.getInstance().getTempRemindLimit();
            // Holds the yyyyMMdd day of the last reminder for this city, written below, so a
            // reminder fires at most once per city per day.
            String lastRemindDay = WeatherPreferences.getInstance().getCityTempRemindLimit(currentCity.getCityKey());
            String currentYmd =
                DateUtils.formatWithPattern(System.currentTimeMillis(), "yyyyMMdd", currentCity);
            // A limit of 0 or less turns reminders off.
            if (tempRemindLimit > 0 && !lastRemindDay.equals(currentYmd)) {
                List<OneDayWeather> days = currentCity.getM10DayWeather();
                // The entry after today's in the daily list is taken as tomorrow. If today is not
                // found or is the last entry, no reminder is sent.
                OneDayWeather current = CityManager.getInstance().findDayWeather(currentCity, days);
                OneDayWeather tomorrow = null;
                int index = days.indexOf(current);
                if (current != null && index >= 0 && index + 1 < days.size()) {
                    tomorrow = days.get(index + 1);
                }
                // Example: a limit of 2 gives a threshold of 6. A max of 25 today and 18 tomorrow
                // differ by 7, so the reminder fires even if the minimums differ by less.
                if (current != null && tomorrow != null && (Math.abs(
                    current.getMaxTemperature() - tomorrow.getMaxTemperature()) >= (tempRemindLimit
                    + 4)
                    || Math.abs(current.getMinTemperature() - tomorrow.getMinTemperature()) >= (
                    tempRemindLimit + 4))) {
                    // The day is stored before the notifier runs, so this day counts as reminded
                    // even if showing the notification fails.
                    WeatherPreferences.getInstance()
                        .setCityTempRemindLimit(currentCity.getCityKey(), currentYmd);
                    TempRemindNotifier.getInstance()
                        .showTempRemind(AppContextHolder.getInstance().getContext());
                }
            }
        }
    }

    @Override
    public void onTick() {
        // Runs the scheduler's own refresh check on every tick, before the clock-based actions
        // below.
        RefreshScheduler.getInstance().checkRefreshTime();
        TimeZone timeZone;
        if (TextUtils.isEmpty(currentCity.getCityKey())) {
            timeZone = TimeZone.getDefault();
        } else {
            timeZone = currentCity.getTimeZone();
        }
        String hhmm = DateUtils.formatWithPattern(System.currentTimeMillis(), "HH:mm", currentCity);
        LogUtil.log("DebugLog", "OnMinuteChange Time = " + hhmm);
        // Matches exact HH:mm strings, so each action runs only on the tick whose minute matches.
        // Midnight redraws widgets, the six listed hours start a load, and every other full hour
        // only redraws. For example, "13:00" redraws and "13:05" does nothing.
        switch (hhmm) {
            case "00:00":
                WidgetUtils.refreshWidget();
                break;
            case "06:00":
            case "09:00":
            case "12:00":
            case "15:00":
            case "18:00":
            case "21:00":
                loadWeather(false);
                break;
            default:
                if (hhmm.endsWith(":00")) {
                    WidgetUtils.refreshWidget();
                }
        }
    }

    /**
     * Refreshes the copy first, so callers see the city currently chosen in CityManager. If the
     * copy is incomplete, a background load starts, but the copy is returned at once as it stands.
     */
    public City getCurrentCity() {
        refreshCity();
        if (!hasWeatherData()) {
            loadWeather(false);
        }
        return currentCity;
    }

    public void resetCity() {
        currentCity.reset();
        weatherLoader.loadCache(currentCity);
    }

    public void register() {
        EventBus.getInstance().register(this);
        MinuteTicker.getInstance().addListener(this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Every load and getCurrentCity call passes through here, so the copy follows the city chosen
     * in CityManager.
     */
    public void refreshCity() {
        // Nothing changes while the city is the same and its data is complete or its load is
        // still running.
        if (WeatherUtils.isSameCity(currentCity, CityManager.getInstance().getCurrentCity())
            && (hasWeatherData() || weatherLoader.isLoading(TAG, currentCity))) {
            return;
        }
        WeatherUtils.copyCityInfo(currentCity, CityManager.getInstance().getCurrentCity(), true);
        // An empty key means there is no city yet. The copied info stays, but no cache is read and
        // no load is cancelled.
        if (TextUtils.isEmpty(currentCity.getCityKey())) {
            return;
        }
        // Clears the old data and fills it from cache first. Then all loader requests are
        // cancelled, including any for the new city under TAG, so the next loadWeather starts a
        // fresh request.
        resetCity();
        weatherLoader.cancelAll();
        weatherLoader.cancel(TAG, currentCity);
    }

    public void loadWeather(boolean force) {
        refreshCity();
        // Skips the literal key "location" as well as an empty key, so neither starts a load.
        if (TextUtils.isEmpty(currentCity.getCityKey()) || "location".equals(currentCity.getCityKey())) {
            return;
        }
        // A call made while this city's TAG load is running does nothing, so ticks and
        // getCurrentCity cannot stack duplicate requests.
        if (weatherLoader.isLoading(TAG, currentCity)) {
            return;
        }
        loadStartTime = System.currentTimeMillis();
        weatherLoader.load(TAG, currentCity, force);
    }

    /**
     * 监听城市列表更新
     */
    @Subscribe
    public void onEvent(CityListEvent event) {
        // A list change may change CityManager's current city, so the copy is refreshed before the
        // widget and notification redraw.
        refreshCity();
        WidgetUtils.refreshWidget();
        NotificationService.showNotification();
    }

    /**
     * 监听城市数据更新
     */
    @Subscribe
    public void onEvent(CityUpdateEvent cityUpdateEvent) {
        if (!WeatherUtils.isSameCity(currentCity, cityUpdateEvent.getCity())) {
            return;
        }
        // Loads started by loadWeather carry TAG. For these, only complete data triggers the
        // redraw, the delayed notification and reminder check, and the alert update.
        if (TAG.equals(cityUpdateEvent.getTag())) {
            long now = System.currentTimeMillis();
            LogUtil.log("DebugLog", "Focus City = " + currentCity.getCityName() + " 数据下载完成 时间 = " + (now - loadStartTime));
            if (hasWeatherData()) {
                // Drops any pending delayed widget refresh, since the widget is redrawn right
                // away.
                BackgroundExecutor.cancel("WidgetDelayRefresh");
                WidgetUtils.refreshWidget();
                // Runs on the background executor two seconds after the widget refresh, under the
                // "WeatherNotification" key.
                BackgroundExecutor.executeDelayed("WeatherNotification", new Runnable() {
                    @Override
                    public void run() {
                        NotificationService.showNotification();
                        checkTempChange();
                    }
                }, 2000L);
                AlertNotifier.getInstance().updateNotifications();
            }
        } else {
            LogUtil.log("DebugLog", "Widget城市应用接口数据更新 刷新Widget");
            // Another loader updated this city, so the copy reloads from cache to pick up that
            // data before the redraw.
            resetCity();
            BackgroundExecutor.cancel("WidgetDelayRefresh");
            WidgetUtils.refreshWidget();
            BackgroundExecutor.executeDelayed("WeatherNotification", new Runnable() {
                @Override
                public void run() {
                    NotificationService.showNotification();
                    checkTempChange();
                }
            }, 2000L);
        }
    }
}
