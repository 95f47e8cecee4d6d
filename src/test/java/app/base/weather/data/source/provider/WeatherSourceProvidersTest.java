package app.base.weather.data.source.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lb.library.AppContextHolder;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeatherBit;
import com.prisario.weather.entity.CurrentWeatherOpen;
import com.prisario.weather.entity.CurrentWeatherWo;
import com.prisario.weather.entity.DayNightWeatherWo;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneDayWeatherBit;
import com.prisario.weather.entity.OneDayWeatherOpen;
import com.prisario.weather.entity.OneHoursWeatherBit;
import com.prisario.weather.entity.OneHoursWeatherOpen;
import com.prisario.weather.entity.OneHoursWeatherWo;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.base.weather.data.source.provider.openweather.OpenWeatherProvider;
import app.base.weather.data.source.provider.weatherbit.WeatherBitProvider;
import app.base.weather.data.source.provider.worldweather.WeatherLoader;
import app.core.event.EventBus;
import app.core.weather.module.event.CityRefreshEvent;
import app.core.weather.module.event.CityUpdateEvent;
import weather.server.CityData;
import weather.server.Weather;
import weather.server.WeatherServer;

/**
 * The OpenWeather, WeatherBit and WorldWeatherOnline providers load a city through the stand-in
 * as WeatherSourceActivity drives them, into their own entity classes and the app's units; and
 * fail, leaving the city as it was, when the key is missing or the service can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherSourceProvidersTest {
    private static final String[] KEYS = {"openweather.key", "weatherbit.key", "worldweather.key",
            "accuweather.key", "waqi.key"};
    private static final String TAG = "WeatherSourceProvidersTest";

    private WeatherServer server;
    private final Listener listener = new Listener();
    private CityData.Row paris;
    /** The current weather the city had from the cache before the request. */
    private Object cached;

    public static class Listener {
        CityRefreshEvent refresh;
        CityUpdateEvent update;

        @Subscribe
        public void onRefresh(CityRefreshEvent event) {
            refresh = event;
        }

        @Subscribe
        public void onUpdate(CityUpdateEvent event) {
            update = event;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        server = WeatherServer.start(0);
        System.setProperty("weather.server", server.baseUrl());
        for (String key : KEYS) {
            System.setProperty(key, "test-key");
        }
        paris = CityData.byKey("623");
        EventBus.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(listener);
        server.stop();
        System.clearProperty("weather.server");
        for (String key : KEYS) {
            System.clearProperty(key);
        }
    }

    private City city() {
        City city = new City();
        city.setCityKey(paris.key);
        city.setEnCityName(paris.name);
        city.setLatitude(paris.latitude);
        city.setLongitude(paris.longitude);
        city.setTimeZoneName(paris.zone.getId());
        return city;
    }

    /** Loads as WeatherSourceActivity does and waits for the result on the main looper. */
    private City load(BaseProvider provider) throws InterruptedException {
        City city = city();
        provider.bindCity(city);
        provider.prepare();
        provider.loadCache(TAG, city);
        cached = city.getCurrentWeather();
        provider.requestWeather(TAG, city, true);
        long end = System.currentTimeMillis() + 30000;
        while (listener.update == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no result", listener.update);
        assertEquals(TAG, listener.update.getTag());
        assertEquals(provider.getSourceKey(), listener.update.getSourceKey());
        return city;
    }

    @Test
    public void openWeatherGivesHoursAndEightDaysInMetricUnits() throws Exception {
        City city = load(new OpenWeatherProvider());
        assertTrue(listener.refresh.isSuccess());
        assertTrue(city.getCurrentWeather() instanceof CurrentWeatherOpen);
        assertEquals(24, city.getM24HoursWeather().size());
        assertEquals(8, city.getM10DayWeather().size());

        OneHoursWeatherOpen hour = (OneHoursWeatherOpen) city.getM24HoursWeather().get(0);
        Weather.Hour expected = Weather.at(paris, hour.getDate());
        assertEquals(expected.temperature, hour.getTemperature(), 0.05);
        // m/s on the wire, km/h in the entity; m on the wire, km in the entity.
        assertEquals(expected.windSpeed, hour.getWindSpeed(), 0.05);
        assertEquals(Math.min(10, expected.visibility), hour.getVisibility(), 0.01);
        assertEquals(expected.pressure, hour.getPressure());
        assertEquals(expected.precipitationProbability, hour.getPrecipitationProbability());

        OneDayWeather day = city.getM10DayWeather().get(0);
        assertTrue(day instanceof OneDayWeatherOpen);
        Weather.Day expectedDay = Weather.day(paris, Weather.dateAt(paris, day.getDate()));
        assertEquals(expectedDay.maxTemperature, day.getMaxTemperature(), 0.05);
        assertEquals(expectedDay.sunrise / 1000 * 1000, day.getSunRise());
        assertNotNull(day.getDaytimeWeather());
        assertNotNull(day.getEveningWeather());
    }

    @Test
    public void weatherBitGivesHoursAndSixteenDays() throws Exception {
        City city = load(new WeatherBitProvider());
        assertTrue(listener.refresh.isSuccess());
        assertTrue(city.getCurrentWeather() instanceof CurrentWeatherBit);
        assertEquals(24, city.getM24HoursWeather().size());
        assertEquals(16, city.getM10DayWeather().size());

        OneHoursWeatherBit hour = (OneHoursWeatherBit) city.getM24HoursWeather().get(0);
        Weather.Hour expected = Weather.at(paris, hour.getDate());
        assertEquals(expected.temperature, hour.getTemperature(), 0.05);
        assertEquals(expected.windSpeed, hour.getWindSpeed(), 0.05);
        assertEquals(expected.visibility, hour.getVisibility(), 0.05);
        assertEquals(expected.pressure, hour.getPressure());

        OneDayWeather day = city.getM10DayWeather().get(15);
        assertTrue(day instanceof OneDayWeatherBit);
        Weather.Day expectedDay = Weather.day(paris, Weather.dateAt(paris, day.getDate()));
        // The date is the start of the local day.
        assertEquals(expectedDay.start, day.getDate());
        assertEquals(expectedDay.minTemperature, day.getMinTemperature(), 0.05);
    }

    @Test
    public void worldWeatherOnlineGivesHoursAndFourteenDaysWithDayAndNight() throws Exception {
        City city = load(new WeatherLoader());
        assertTrue(listener.refresh.isSuccess());
        assertTrue(city.getCurrentWeather() instanceof CurrentWeatherWo);
        assertEquals(24, city.getM24HoursWeather().size());
        assertEquals(14, city.getM10DayWeather().size());

        OneHoursWeatherWo hour = (OneHoursWeatherWo) city.getM24HoursWeather().get(0);
        Weather.Hour expected = Weather.at(paris, hour.getDate());
        // The service writes whole degrees and km/h.
        assertEquals(expected.temperature, hour.getTemperature(), 0.5);
        assertEquals(expected.windSpeed, hour.getWindSpeed(), 0.5);
        assertEquals(expected.pressure, hour.getPressure());

        OneDayWeather day = city.getM10DayWeather().get(1);
        Weather.Day expectedDay = Weather.day(paris, Weather.dateAt(paris, day.getDate()));
        assertEquals(expectedDay.start, day.getDate());
        assertEquals(expectedDay.sunrise / 60000, day.getSunRise() / 60000);
        assertTrue(day.getDaytimeWeather() instanceof DayNightWeatherWo);
        assertTrue(day.getEveningWeather() instanceof DayNightWeatherWo);
        assertFalse(day.getEveningWeather().getWeatherPhrase().isEmpty());
    }

    @Test
    public void aRefusedKeyFailsAndLeavesTheCityAsItWas() throws Exception {
        // OpenWeather refuses with status 401.
        System.clearProperty("openweather.key");
        City city = load(new OpenWeatherProvider());
        assertFalse(listener.refresh.isSuccess());
        assertSame(cached, city.getCurrentWeather());
    }

    @Test
    public void anErrorAnswerWithStatus200Fails() throws Exception {
        // WorldWeatherOnline refuses with status 200 and data.error.
        System.clearProperty("worldweather.key");
        City city = load(new WeatherLoader());
        assertFalse(listener.refresh.isSuccess());
        assertSame(cached, city.getCurrentWeather());
    }

    @Test
    public void anUnreachableServiceFails() throws Exception {
        System.setProperty("weather.server", "http://127.0.0.1:1");
        City city = load(new WeatherBitProvider());
        assertFalse(listener.refresh.isSuccess());
        assertSame(cached, city.getCurrentWeather());
    }
}
