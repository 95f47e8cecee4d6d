package app.core.weather.module.data;

import android.text.TextUtils;

import com.lb.library.LogUtil;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.weather.data.source.provider.BaseProvider;
import app.base.weather.data.source.provider.accuweather.AccuWeatherProvider;
import app.base.weather.data.source.provider.openweather.OpenWeatherProvider;
import app.base.weather.data.source.provider.weatherbit.WeatherBitProvider;
import app.base.weather.data.source.provider.worldweather.WeatherLoader;
import app.city.manager.CityManager;
import app.city.repository.cache.CacheStore;
import app.common.weather.main.event.LocationChangedEvent;
import app.common.weather.main.event.SearchResultEvent;
import app.common.weather.module.data.parser.accu.TopCityParser;
import app.common.weather.module.data.remote.accu.AccuWeatherService;
import app.core.event.EventBus;
import app.core.weather.module.event.CityListLoadEvent;
import app.core.weather.module.event.CityUpdateEvent;

/**
 * The app's weather data: the cities' weather from the source in use (kept in WeatherPreferences),
 * the choice of source, and the city look-ups (search by name, by position, city info), which
 * AccuWeather answers whatever the source, since city keys are AccuWeather keys.
 *
 * <p>Loads are asynchronous. Their results are written into the City handed in and announced on
 * the main thread with the requester's tag (see BaseProvider): CurrentWeatherEvent,
 * HourlyWeatherEvent, DailyWeatherEvent, AlertEvent, CityRefreshEvent, IndicesUpdateEvent,
 * WeatherUpdatedEvent and last CityUpdateEvent; a failure posts CityRefreshEvent(success false)
 * and CityUpdateEvent. Searches end with SearchResultEvent, position look-ups with
 * LocationChangedEvent.
 */
public class WeatherRepository {
    public static final String SOURCE_ACCU = "AccuWeatherSource";
    public static final String SOURCE_OPEN = "OpenWeatherSource";
    public static final String SOURCE_BIT = "WeatherBitSource";
    public static final String SOURCE_WORLD = "WorldWeatherOnlineSource";
    /** The source in use until the user picks another. */
    public static final String DEFAULT_SOURCE = SOURCE_WORLD;

    private static final String TAG = "WeatherRepository";
    /** Cache key of a city's info in a language: the key plus the language. */
    private static final String KEY_CITY_INFO = "accu_city_info_";
    private static final List<String> SOURCE_KEYS =
            Collections.unmodifiableList(Arrays.asList(SOURCE_ACCU, SOURCE_OPEN, SOURCE_BIT, SOURCE_WORLD));
    private static volatile WeatherRepository instance;

    private final Map<String, BaseProvider> providers = new HashMap<>();
    /** The reload of all cities after a source switch: its tag and cities. */
    private String updateTag;
    private final List<City> updateCities = new ArrayList<>();
    private boolean updating;
    private long locateTime;
    /** The last position looked up and its city. */
    private String lastPosition;
    private City lastLocatedCity;

    private WeatherRepository() {
    }

    public static WeatherRepository getInstance() {
        if (instance == null) {
            synchronized (WeatherRepository.class) {
                if (instance == null) {
                    instance = new WeatherRepository();
                }
            }
        }
        return instance;
    }

    // ---- Sources

    /** The keys of the four sources, in display order. */
    public List<String> getSourceKeys() {
        return SOURCE_KEYS;
    }

    /** The key of the source in use, e.g. "WorldWeatherOnlineSource". */
    public String getCurrentSourceKey() {
        String key = WeatherPreferences.getInstance().getWeatherSource(DEFAULT_SOURCE);
        return SOURCE_KEYS.contains(key) ? key : DEFAULT_SOURCE;
    }

    /** The position of the source in use in getSourceKeys. */
    public int getCurrentIndex() {
        return SOURCE_KEYS.indexOf(getCurrentSourceKey());
    }

    /** Makes the source with the key the one in use; the cities keep their weather until reloaded. */
    public void setCurrentSource(String key) {
        if (SOURCE_KEYS.contains(key)) {
            WeatherPreferences.getInstance().setWeatherSource(key);
        }
    }

    /** The display name of the source in use. */
    public String getSourceName() {
        return getSourceName(getCurrentSourceKey());
    }

    /** The display name of the source with the key. */
    public String getSourceName(String key) {
        if (SOURCE_ACCU.equals(key)) {
            return "AccuWeather";
        } else if (SOURCE_OPEN.equals(key)) {
            return "OpenWeather";
        } else if (SOURCE_BIT.equals(key)) {
            return "Weatherbit";
        } else if (SOURCE_WORLD.equals(key)) {
            return "World Weather Online";
        }
        return "";
    }

    /** The provider of the source with the key (one instance per source). */
    public synchronized BaseProvider getProvider(String key) {
        BaseProvider provider = providers.get(key);
        if (provider == null) {
            if (SOURCE_OPEN.equals(key)) {
                provider = new OpenWeatherProvider();
            } else if (SOURCE_BIT.equals(key)) {
                provider = new WeatherBitProvider();
            } else if (SOURCE_WORLD.equals(key)) {
                provider = new WeatherLoader();
            } else {
                provider = new AccuWeatherProvider();
            }
            providers.put(key, provider);
        }
        return provider;
    }

    private BaseProvider getCurrentProvider() {
        return getProvider(getCurrentSourceKey());
    }

    // ---- Cities

    /** A newly saved city: its weather is requested, cache first, with the tag. */
    public void addCity(String tag, City city) {
        requestWeather(tag, city, false);
    }

    /** A removed city: its request with the tag is dropped. */
    public void removeCity(String tag, City city) {
        if (city != null) {
            getCurrentProvider().cancel(tag, city);
        }
    }

    /** The saved cities, once read: each gets its cached weather. */
    public void cacheCities(String tag, List<City> cities) {
        if (cities == null) {
            return;
        }
        for (City city : new ArrayList<>(cities)) {
            loadCityWeather(city);
        }
    }

    /**
     * The city with the key as AccuWeather last described it in the app language (names, time
     * zone, position), or null when it wasn't asked in this language.
     */
    public City findCity(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        City city = new City();
        city.setCityKey(key);
        return CacheStore.getInstance().getData(KEY_CITY_INFO + BaseProvider.getLanguage(), city);
    }

    /**
     * Asks AccuWeather for the city's info (names in language, time zone, position) and hands it
     * to CityManager.updateOrAddCity: a saved city is updated, any other city is added. Unless
     * forced, info already fetched in that language is used. Announced with CityUpdateEvent.
     */
    public void requestCityInfo(final City city, final boolean force, final String language) {
        if (city == null || city.isDefault()) {
            return;
        }
        final String key = city.getCityKey();
        BaseProvider.execute(new Runnable() {
            @Override
            public void run() {
                City info = null;
                if (!force && TextUtils.equals(language, BaseProvider.getLanguage())) {
                    info = findCity(key);
                }
                if (info == null) {
                    try {
                        info = TopCityParser.parseCity(new JSONObject(AccuWeatherService.getLocation(key, language)));
                        info.setLocation(city.isLocation());
                        CacheStore.getInstance().saveData(KEY_CITY_INFO + language, info, info, System.currentTimeMillis());
                    } catch (Exception e) {
                        LogUtil.error(TAG, "city info " + key + ": " + e);
                        return;
                    }
                }
                final City result = info;
                BaseProvider.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CityManager.getInstance().findCity(key) == null) {
                            // Not saved yet (a search result): it gets the info and is added.
                            WeatherUtils.copyCityInfo(city, result, true);
                            CityManager.getInstance().updateOrAddCity(city);
                        } else {
                            CityManager.getInstance().updateOrAddCity(result);
                        }
                        EventBus.getInstance().post(new CityUpdateEvent(null, city, getCurrentSourceKey()));
                    }
                });
            }
        });
    }

    /**
     * Searches AccuWeather for cities named like the query, in language; ends with
     * SearchResultEvent (an empty list when none is found or the search failed). Cities already
     * saved are marked added.
     */
    public void searchCity(final String query, final String language) {
        BaseProvider.execute(new Runnable() {
            @Override
            public void run() {
                List<City> cities = new ArrayList<>();
                if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
                    try {
                        cities = TopCityParser.parse(AccuWeatherService.searchCities(query.trim(), language));
                    } catch (Exception e) {
                        LogUtil.error(TAG, "search " + query + ": " + e);
                    }
                }
                final List<City> result = cities;
                BaseProvider.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (City city : result) {
                            city.setAdded(CityManager.getInstance().findCity(city.getCityKey()) != null);
                        }
                        EventBus.getInstance().post(new SearchResultEvent(result));
                    }
                });
            }
        });
    }

    /**
     * Looks up the city at position ("latitude,longitude") with AccuWeather; ends with
     * LocationChangedEvent carrying the city (a location city), or null when the look-up failed.
     * Unless forced, the same position as the last look-up gives the same city without asking.
     */
    public void requestCity(final String position, final boolean force) {
        BaseProvider.execute(new Runnable() {
            @Override
            public void run() {
                City city = null;
                synchronized (WeatherRepository.this) {
                    if (!force && lastLocatedCity != null && TextUtils.equals(position, lastPosition)) {
                        city = lastLocatedCity;
                    }
                }
                if (city == null && !TextUtils.isEmpty(position)) {
                    try {
                        city = TopCityParser.parseCity(new JSONObject(
                                AccuWeatherService.searchByPosition(position, BaseProvider.getLanguage())));
                        city.setLocation(true);
                        synchronized (WeatherRepository.this) {
                            lastPosition = position;
                            lastLocatedCity = city;
                        }
                    } catch (Exception e) {
                        LogUtil.error(TAG, "position " + position + ": " + e);
                    }
                }
                final City result = city;
                BaseProvider.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().post(LocationChangedEvent.create(result, result != null));
                    }
                });
            }
        });
    }

    /** Records when locating last started. */
    public synchronized void setLocateTime(long time) {
        locateTime = time;
    }

    // ---- Weather

    /** Applies the cached weather of the source in use to the city at once; no request, no events. */
    public void loadCityWeather(City city) {
        if (city != null && !city.isDefault()) {
            getCurrentProvider().loadCache(city);
        }
    }

    /** loadCityWeather for every saved city. */
    public void loadAllWeather() {
        for (City city : new ArrayList<>(CityManager.getInstance().getCities())) {
            loadCityWeather(city);
        }
        // The city lists (EditCityActivity, the hot-locations page) wait for this; no list of
        // their own means the top cities.
        EventBus.getInstance().post(new CityListLoadEvent(null));
    }

    /**
     * Loads the city's weather from the source in use, tagged with tag. Unless forced, a cache
     * entry younger than an hour and in the app language is used, and a request already running
     * with the tag for the city is not repeated; forced, the service is asked.
     */
    public void requestWeather(String tag, City city, boolean force) {
        if (city == null || city.isDefault()) {
            return;
        }
        BaseProvider provider = getCurrentProvider();
        if (!force && provider.isLoading(tag, city)) {
            return;
        }
        provider.requestWeather(tag, city, force);
    }

    /** requestWeather for a requester that waits for no tag: cache first. */
    public void requestWeather(City city) {
        requestWeather(null, city, false);
    }

    /** True while a request with the tag for the city runs. */
    public boolean isRequestPending(String tag, City city) {
        return city != null && getCurrentProvider().isLoading(tag, city);
    }

    /**
     * Asks the source in use for every city's weather (after a source switch), tagged with tag;
     * cancelUpdate drops what hasn't arrived.
     */
    public synchronized void reloadAll(String tag, List<City> cities) {
        updateTag = tag;
        updateCities.clear();
        if (cities != null) {
            updateCities.addAll(cities);
        }
        for (City city : new ArrayList<>(updateCities)) {
            requestWeather(tag, city, true);
        }
    }

    /** Marks the reload of all cities as running (true) or over. */
    public synchronized void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /** Drops the reload of all cities that reloadAll started; the source stays. */
    public synchronized void cancelUpdate() {
        if (updating) {
            BaseProvider provider = getCurrentProvider();
            for (City city : updateCities) {
                provider.cancel(updateTag, city);
            }
        }
        updating = false;
        updateCities.clear();
    }
}
