package app.base.weather.data.source.provider;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lb.library.LogUtil;
import com.lzy.okgo.OkGo;
import com.prisario.weather.entity.AirQuality;
import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.Indices;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import app.base.weather.data.source.api.WeatherLoaderApi;
import app.base.weather.data.source.provider.accuweather.IndicesLoader;
import app.base.weather.data.source.provider.waqi.AirQualityLoader;
import app.base.weather.module.event.WeatherUpdatedEvent;
import app.city.repository.cache.CacheStore;
import app.common.locale.LanguageManager;
import app.core.event.EventBus;
import app.core.weather.module.event.AlertEvent;
import app.core.weather.module.event.CityRefreshEvent;
import app.core.weather.module.event.CityUpdateEvent;
import app.core.weather.module.event.CurrentWeatherEvent;
import app.core.weather.module.event.DailyWeatherEvent;
import app.core.weather.module.event.HourlyWeatherEvent;
import app.core.weather.module.event.IndicesUpdateEvent;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One weather source. Each service has a subclass (AccuWeatherProvider, OpenWeatherProvider,
 * WeatherBitProvider and the WorldWeatherOnline provider) that only requests its service and
 * parses the answer; this class does the rest: cache, staleness, pending requests, the WAQI air
 * quality, the indices, and the events.
 *
 * <h3>What a subclass writes</h3>
 * <ul>
 * <li>a public no-argument constructor (WeatherSourceActivity and WeatherRepository create the
 * providers with {@code new});</li>
 * <li>{@link #getSourceKey()}: "AccuWeatherSource", "OpenWeatherSource", "WeatherBitSource" or
 * "WorldWeatherOnlineSource";</li>
 * <li>{@link #fetchWeather(City, String)}: called on a worker thread with a scratch copy of the
 * city (key, names, latitude, longitude, time zone) and the app language ("en", "fr"...). It
 * requests the service with {@link #request(String, String, String...)} and sets on that copy:
 * {@code setCurrentWeather} (never null on success), {@code setM24HoursWeather} (hours from the
 * current one on), {@code setM10DayWeather} (days from today on, {@code date} = an instant of
 * that day in the city's zone, e.g. its start) and {@code setAlerts} (an empty list when the source has none). It uses
 * the entity subclasses of its source (CurrentWeatherOpen, OneHoursWeatherOpen, OneDayWeatherOpen
 * for OpenWeather; ...Bit for WeatherBit; CurrentWeatherWo, OneHoursWeatherWo, DayNightWeatherWo
 * for WorldWeatherOnline; the plain classes for AccuWeather), in the units the entities document:
 * °C, km/h, mm, hPa, km (visibility), m (ceiling), percent, epoch ms, degrees; weatherIcon in
 * AccuWeather's icon numbering (1-44, night icons 33-44). It need not set the language or
 * createTimeMillis of the records: this class stamps them. An IOException (the service can't be
 * reached or refused, thrown by {@code request}) or a JSONException ends the request as a
 * failure.</li>
 * </ul>
 *
 * <h3>What this class does</h3>
 * <ul>
 * <li>{@link #requestWeather(String, City, boolean)}: unless forced, a cache entry of this source
 * for the city younger than an hour and in the app language is applied to the city; otherwise
 * fetchWeather runs on a worker thread, then air quality (WAQI, cache key "waqi_weather_aqi") and
 * the indices (AccuWeather indices) are loaded when their own entries are out of date, the result
 * is saved in the cache, applied to the city on the main thread, and announced there, tagged with
 * tag: CurrentWeatherEvent, HourlyWeatherEvent, DailyWeatherEvent, AlertEvent, CityRefreshEvent
 * (success), IndicesUpdateEvent, WeatherUpdatedEvent, then CityUpdateEvent (with
 * {@link #getSourceKey()}). A failure posts CityRefreshEvent(success false) and CityUpdateEvent;
 * the city keeps what it had. One request per source, tag and city runs at a time.</li>
 * <li>{@link #loadCache(String, City)}: applies the cached entry at once, without events.</li>
 * <li>{@link #request(String, String, String...)}: a GET with okhttp3 (the client MyApplication
 * hands to OkGo); the system property {@code weather.server} (e.g. http://127.0.0.1:8765)
 * replaces the service's base URL; {@link #apiKey(String)} reads a key from a system
 * property.</li>
 * </ul>
 */
public abstract class BaseProvider implements WeatherLoaderApi {
    /** Cache entries older than this are out of date. */
    public static final long CACHE_LIFETIME = 3600000L;
    /** Cache key of the air quality, shared by all sources. */
    public static final String KEY_AIR_QUALITY = "waqi_weather_aqi";
    /** Cache key of the indices, shared by all sources. */
    public static final String KEY_INDICES = "accu_weather_indices";

    private static final String TAG = "BaseProvider";
    private static final AtomicLong TOKENS = new AtomicLong();
    /** Running requests: source, tag and city key to the request's token. */
    private static final Map<String, Long> PENDING = new HashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "weather-provider");
            thread.setDaemon(true);
            return thread;
        }
    });

    private City city;

    /** The source's key, e.g. "OpenWeatherSource". */
    public abstract String getSourceKey();

    /**
     * Requests the service and sets the city's current weather, hourly and daily forecasts and
     * alerts (see the class comment). Runs on a worker thread.
     */
    protected abstract void fetchWeather(City city, String language) throws IOException, JSONException;

    /** The city used when requestWeather gets none. */
    public void bindCity(City city) {
        this.city = city;
    }

    @Override
    public void prepare() {
        // Nothing to set up: the HTTP client is the application's.
    }

    /** Applies this source's cached weather of the city to it; no events. */
    public void loadCache(String tag, City city) {
        loadCache(city);
    }

    /** Applies this source's cached weather of the city to it; true when there was any. */
    public boolean loadCache(City city) {
        if (city == null || city.isDefault()) {
            return false;
        }
        City cached = CacheStore.getInstance().getData(getSourceKey(), city);
        if (cached == null) {
            return false;
        }
        applyWeather(cached, city);
        AirQuality airQuality = CacheStore.getInstance().getData(KEY_AIR_QUALITY, city);
        if (airQuality != null) {
            city.setAirQuality(airQuality);
        }
        return true;
    }

    /**
     * True when this source's cache entry of the city is younger than an hour and in the app
     * language.
     */
    public boolean isCacheFresh(City city) {
        if (city == null || city.isDefault()) {
            return false;
        }
        long age = System.currentTimeMillis() - CacheStore.getInstance().getUpdateTime(getSourceKey(), city);
        if (age < 0 || age >= CACHE_LIFETIME) {
            return false;
        }
        City cached = CacheStore.getInstance().getData(getSourceKey(), city);
        return cached != null && cached.getCurrentWeather() != null
                && TextUtils.equals(cached.getCurrentWeather().getLanguage(), getLanguage());
    }

    @Override
    public void requestWeather(final String tag, City target, final boolean force) {
        final City city = target != null ? target : this.city;
        if (city == null || city.isDefault()) {
            return;
        }
        final String key = requestKey(tag, city);
        final long token = begin(key);
        if (!force && isCacheFresh(city)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (end(key, token) && key.equals(requestKey(tag, city))) {
                        loadCache(city);
                        postResult(tag, city, true);
                    }
                }
            });
            return;
        }
        final String language = getLanguage();
        final City scratch = copyInfo(city);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = fetch(scratch, language, force);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when cancelled, or when the City now holds another city.
                        if (!end(key, token) || !key.equals(requestKey(tag, city))) {
                            return;
                        }
                        if (success) {
                            applyWeather(scratch, city);
                            city.setAirQuality(scratch.getAirQuality());
                        }
                        postResult(tag, city, success);
                    }
                });
            }
        });
    }

    /** True while a request of this source with the tag for the city runs. */
    public boolean isLoading(String tag, City city) {
        synchronized (PENDING) {
            return city != null && PENDING.containsKey(requestKey(tag, city));
        }
    }

    /** Drops the running request with the tag for the city: its result is cached but not applied. */
    public void cancel(String tag, City city) {
        if (city == null) {
            return;
        }
        synchronized (PENDING) {
            PENDING.remove(requestKey(tag, city));
        }
    }

    /** Drops every running request of this source (see cancel). */
    public void cancelAll() {
        synchronized (PENDING) {
            PENDING.keySet().removeIf(key -> key.startsWith(getSourceKey() + "|"));
        }
    }

    private static long begin(String key) {
        long token = TOKENS.incrementAndGet();
        synchronized (PENDING) {
            PENDING.put(key, token);
        }
        return token;
    }

    /** Ends the request; false when it was cancelled or replaced meanwhile. */
    private static boolean end(String key, long token) {
        synchronized (PENDING) {
            Long current = PENDING.get(key);
            if (current == null || current != token) {
                return false;
            }
            PENDING.remove(key);
            return true;
        }
    }

    private String requestKey(String tag, City city) {
        return getSourceKey() + "|" + tag + "|" + city.getCityKey();
    }

    /** Fetches the weather, air quality and indices into scratch and caches them. Worker thread. */
    private boolean fetch(City scratch, String language, boolean force) {
        try {
            fetchWeather(scratch, language);
        } catch (Exception e) {
            LogUtil.error(TAG, getSourceKey() + " " + scratch.getCityKey() + ": " + e);
            return false;
        }
        if (scratch.getCurrentWeather() == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        stamp(scratch, language, now);
        scratch.setAirQuality(loadAirQuality(scratch, force, now));
        scratch.setIndices(loadIndices(scratch, language, force, now));
        CacheStore.getInstance().saveData(getSourceKey(), scratch, scratch, now);
        return true;
    }

    private static AirQuality loadAirQuality(City city, boolean force, long now) {
        CacheStore cache = CacheStore.getInstance();
        AirQuality cached = cache.getData(KEY_AIR_QUALITY, city);
        long age = now - cache.getUpdateTime(KEY_AIR_QUALITY, city);
        if (!force && cached != null && age >= 0 && age < CACHE_LIFETIME) {
            return cached;
        }
        try {
            AirQuality airQuality = AirQualityLoader.load(city);
            cache.saveData(KEY_AIR_QUALITY, city, airQuality, now);
            return airQuality;
        } catch (Exception e) {
            LogUtil.error(TAG, "air quality " + city.getCityKey() + ": " + e);
            if (cached != null) {
                return cached;
            }
            return new AirQuality();
        }
    }

    private static List<Indices> loadIndices(City city, String language, boolean force, long now) {
        CacheStore cache = CacheStore.getInstance();
        ArrayList<Indices> cached = cache.getData(KEY_INDICES, city);
        long age = now - cache.getUpdateTime(KEY_INDICES, city);
        if (!force && cached != null && age >= 0 && age < CACHE_LIFETIME) {
            return cached;
        }
        try {
            ArrayList<Indices> indices = new ArrayList<>(IndicesLoader.load(city, language));
            cache.saveData(KEY_INDICES, city, indices, now);
            return indices;
        } catch (Exception e) {
            LogUtil.error(TAG, "indices " + city.getCityKey() + ": " + e);
            return cached != null ? cached : new ArrayList<Indices>();
        }
    }

    /** Sets the language and fetch time on every record. */
    private static void stamp(City city, String language, long time) {
        stamp(city.getCurrentWeather(), language);
        for (OneHoursWeather hour : city.getM24HoursWeather()) {
            stamp(hour, language);
            hour.setCreateTimeMillis(time);
        }
        for (OneDayWeather day : city.getM10DayWeather()) {
            stamp(day, language);
            stamp(day.getDaytimeWeather(), language);
            stamp(day.getEveningWeather(), language);
            day.setCreateTimeMillis(time);
        }
        for (Alert alert : city.getAlerts()) {
            alert.setLanguage(language);
        }
    }

    private static void stamp(BaseWeather weather, String language) {
        if (weather != null) {
            weather.setLanguage(language);
        }
    }

    /** Copies the weather (current, forecasts, alerts, indices) of source into target. */
    private static void applyWeather(City source, City target) {
        target.setCurrentWeather(source.getCurrentWeather());
        target.setM24HoursWeather(new ArrayList<>(source.getM24HoursWeather()));
        target.setM10DayWeather(new ArrayList<>(source.getM10DayWeather()));
        target.setAlerts(new ArrayList<>(source.getAlerts()));
        target.setIndices(new ArrayList<>(source.getIndices()));
    }

    /** A new City with the city's key, names, position and time zone, and no weather. */
    private static City copyInfo(City city) {
        City copy = new City();
        copy.setCityKey(city.getCityKey());
        copy.setLocation(city.isLocation());
        copy.setLocalizedCityName(city.getLocalizedCityName());
        copy.setEnCityName(city.getEnCityName());
        copy.setLocalParentCityName(city.getLocalParentCityName());
        copy.setEnParentCityName(city.getEnParentCityName());
        copy.setLocalizedAreaName(city.getLocalizedAreaName());
        copy.setEnAreaName(city.getEnAreaName());
        copy.setLocalizedCountryName(city.getLocalizedCountryName());
        copy.setEnCountryName(city.getEnCountryName());
        copy.setCountryId(city.getCountryId());
        copy.setLocalizedRegionName(city.getLocalizedRegionName());
        copy.setEnRegionName(city.getEnRegionName());
        copy.setLatitude(city.getLatitude());
        copy.setLongitude(city.getLongitude());
        copy.setTimeZoneName(city.getTimeZoneName());
        copy.setTimeOffset(city.getTimeOffset());
        return copy;
    }

    private void postResult(String tag, City city, boolean success) {
        if (success) {
            post(new CurrentWeatherEvent(tag, city, true));
            post(new HourlyWeatherEvent(tag, city, true));
            post(new DailyWeatherEvent(tag, city, true, city.getM10DayWeather()));
            post(new AlertEvent(tag, city, true));
            post(new CityRefreshEvent(tag, city, true));
            post(new IndicesUpdateEvent(city.getIndices()));
            post(new WeatherUpdatedEvent(city));
        } else {
            post(new CityRefreshEvent(tag, city, false));
        }
        post(new CityUpdateEvent(tag, city, getSourceKey()));
    }

    private static void post(Object event) {
        try {
            EventBus.getInstance().post(event);
        } catch (RuntimeException e) {
            // A subscriber's failure must not stop the other events.
            LogUtil.error(TAG, e);
        }
    }

    /** The app language, e.g. "en": the language the texts are requested in. */
    public static String getLanguage() {
        return LanguageManager.getLocale().getLanguage();
    }

    /** Runs the task on the main thread (later, even when called there). */
    public static void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Runs the task on the providers' worker threads. */
    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** The API key in the system property, or "" (the services refuse an empty key). */
    public static String apiKey(String property) {
        return System.getProperty(property, "");
    }

    /** The system property weather.server when set (the stand-in), else the service's own URL. */
    public static String baseUrl(String serviceUrl) {
        String server = System.getProperty("weather.server");
        if (TextUtils.isEmpty(server)) {
            return serviceUrl;
        }
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /**
     * GETs serviceUrl + path (path starts with "/"; the host is replaced as baseUrl says) with the
     * query parameters given as name, value, name, value...; returns the body. Throws IOException
     * when the service can't be reached or answers with an error status.
     */
    public static String request(String serviceUrl, String path, String... query) throws IOException {
        HttpUrl url = HttpUrl.parse(baseUrl(serviceUrl) + path);
        if (url == null) {
            throw new IOException("bad url " + serviceUrl + path);
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (int i = 0; i + 1 < query.length; i += 2) {
            builder.addQueryParameter(query[i], query[i + 1] == null ? "" : query[i + 1]);
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        try (Response response = getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + url.encodedPath());
            }
            return body.string();
        }
    }

    private static OkHttpClient getClient() {
        return OkGo.getInstance().getOkHttpClient();
    }
}
