/*
 * Checks two weather providers against one case: when a provider's service refuses a request, the
 * load must report failure and the city must keep the weather it already had. Before each test,
 * setUp starts the server with StandIn.start, restarts the app with AppRestart.restart and
 * registers Listener on the EventBus. tearDown unregisters Listener and stops the server. The load
 * helper puts a provider through the same calls WeatherSourceActivity makes, then idles until
 * Listener has caught the CityRefreshEvent for this test's tag. The test loads once with the key
 * property set, clears the property to force a refusal, and then restores it.
 */
package app.base.weather.data.source.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.base.weather.data.source.provider.openweather.OpenWeatherProvider;
import app.base.weather.data.source.provider.worldweather.WeatherLoader;
import app.core.event.EventBus;
import app.core.weather.module.event.CityRefreshEvent;
import testsupport.AppRestart;
import testsupport.StandIn;
import weather.server.CityData;
import weather.server.WeatherServer;

/**
 * A provider driven as WeatherSourceActivity drives it fails when its service refuses the request,
 * and the city keeps the weather it had.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSourceProvidersTest {
    /**
     * Used as the request tag. Listener ignores events with any other tag, so a refresh started
     * elsewhere cannot end the wait in load.
     */
    private static final String TAG = "WeatherSourceProvidersTest";

    private WeatherServer server;
    private final Listener listener = new Listener();

    public static class Listener {
        /**
         * The last CityRefreshEvent carrying TAG, or null while none has arrived since load
         * cleared it.
         */
        CityRefreshEvent refresh;

        @Subscribe
        public void onRefresh(CityRefreshEvent event) {
            if (TAG.equals(event.getTag())) {
                refresh = event;
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppRestart.restart();
        EventBus.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(listener);
        StandIn.stop(server);
    }

    @Test
    public void aRefusedRequestFailsAndTheCityKeepsItsWeather() {
        // OpenWeather refuses a missing key with status 401; WorldWeatherOnline with status 200
        // and data.error.
        Object[][] cases = {{new OpenWeatherProvider(), "openweather.key"}, {new WeatherLoader(), "worldweather.key"}};
        for (Object[] refusal : cases) {
            BaseProvider provider = (BaseProvider) refusal[0];
            String key = (String) refusal[1];
            City city = new City();
            CityData.Row paris = CityData.byKey("623");
            city.setCityKey(paris.key);
            city.setLatitude(paris.latitude);
            city.setLongitude(paris.longitude);
            city.setTimeZoneName(paris.zone.getId());
            // The first load, with the key present, must succeed. Its CurrentWeather object is
            // kept so the later check can compare by identity.
            assertTrue(key, load(provider, city));
            CurrentWeather loaded = city.getCurrentWeather();

            // Removing the property sends the request without a key, which makes the service
            // refuse it as the comment above describes.
            System.clearProperty(key);
            assertFalse(key, load(provider, city));
            System.setProperty(key, "test-key");
            // assertSame checks identity: the failed load must leave the very same CurrentWeather
            // object in place, and the 24 hourly rows from the first load must remain.
            assertSame(key, loaded, city.getCurrentWeather());
            assertEquals(key, 24, city.getM24HoursWeather().size());
        }
    }

    /** Loads as WeatherSourceActivity does; true when the load succeeded. */
    private boolean load(BaseProvider provider, City city) {
        // Cleared first so that the wait below ends only on this request's event, not on one left
        // over from the previous load.
        listener.refresh = null;
        // The order follows WeatherSourceActivity: bind the city, prepare, load the cache under
        // TAG, then request with the third argument true.
        provider.bindCity(city);
        provider.prepare();
        provider.loadCache(TAG, city);
        provider.requestWeather(TAG, city, true);
        StandIn.idleUntil(() -> listener.refresh != null, provider.getSourceKey());
        return listener.refresh.isSuccess();
    }
}
