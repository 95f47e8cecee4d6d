/*
 * Drives WeatherRepository end to end against the StandIn weather server, and sees its results
 * only through events on the shared EventBus. Before each test the server is started, the app
 * restarted and an Events collector registered. After each test the collector is unregistered and
 * the server stopped. Requests finish asynchronously, so await idles the main looper until a
 * matching event lands in the collector. Expected values are recomputed from the same CityData row
 * through Weather, so assertions compare against the server's own model rather than fixed numbers.
 */
package app.core.weather.module.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.CurrentWeatherBit;
import com.prisario.weather.entity.CurrentWeatherOpen;
import com.prisario.weather.entity.CurrentWeatherWo;
import com.prisario.weather.entity.DayNightWeather;
import com.prisario.weather.entity.DayNightWeatherWo;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneDayWeatherBit;
import com.prisario.weather.entity.OneDayWeatherOpen;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.entity.OneHoursWeatherBit;
import com.prisario.weather.entity.OneHoursWeatherOpen;
import com.prisario.weather.entity.OneHoursWeatherWo;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.city.manager.CityManager;
import app.city.repository.cache.CacheStore;
import app.common.weather.main.event.SearchResultEvent;
import app.core.event.EventBus;
import app.core.weather.module.event.CityRefreshEvent;
import app.core.weather.module.event.CityUpdateEvent;
import app.weather.pager.CurrentCityPager;
import testsupport.AppRestart;
import testsupport.SavedCity;
import testsupport.StandIn;
import weather.server.CityData;
import weather.server.Weather;
import weather.server.WeatherServer;

/**
 * The weather data layer against the services' stand-in: city search, the four sources, the
 * cache, and a request while the stand-in is down.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRepositoryTest {
    /** Bergen: rainy enough to have a rain alert every day. */
    private static final String BERGEN = "254946";
    /** Per source: current, hour, day and half-day classes, hours and days. */
    private static final Object[][] SOURCES = {
            {"AccuWeatherSource", CurrentWeather.class, OneHoursWeather.class, OneDayWeather.class, DayNightWeather.class, 24, 10},
            {"OpenWeatherSource", CurrentWeatherOpen.class, OneHoursWeatherOpen.class, OneDayWeatherOpen.class, DayNightWeather.class, 24, 8},
            {"WeatherBitSource", CurrentWeatherBit.class, OneHoursWeatherBit.class, OneDayWeatherBit.class, DayNightWeather.class, 24, 16},
            {"WorldWeatherOnlineSource", CurrentWeatherWo.class, OneHoursWeatherWo.class, OneDayWeather.class, DayNightWeatherWo.class, 24, 14},
    };

    /**
     * Set in setUp and nulled by stopServer, so after a test stops the server early, tearDown
     * hands null to StandIn.stop.
     */
    private WeatherServer server;
    /**
     * One collector per test instance, registered and unregistered around each test so the bus
     * doesn't keep delivering to a finished test.
     */
    private final Events events = new Events();

    /** Collects the data layer's events. */
    public static class Events {
        /**
         * Copy-on-write, so the loop in first never throws if a subscriber appends while it
         * iterates; tests clear it between phases so an earlier event can't satisfy a later await.
         */
        final List<Object> received = new CopyOnWriteArrayList<>();

        /**
         * Otto dispatches by parameter type, so each of the three subscriber methods receives only
         * its own event class.
         */
        @Subscribe
        public void onUpdate(CityUpdateEvent event) {
            received.add(event);
        }

        @Subscribe
        public void onRefresh(CityRefreshEvent event) {
            received.add(event);
        }

        @Subscribe
        public void onSearch(SearchResultEvent event) {
            received.add(event);
        }

        <T> T first(Class<T> type, String tag) {
            // Scans in arrival order and returns the earliest event of the type whose tag matches;
            // a null tag matches any tag, e.g. first(CityRefreshEvent.class, "third") skips
            // refresh events tagged "first" and "second".
            for (Object event : received) {
                if (type.isInstance(event) && (tag == null || tag.equals(tagOf(event)))) {
                    return type.cast(event);
                }
            }
            return null;
        }

        /**
         * Only update and refresh events carry a tag; any other event gives null, which never
         * equals a non-null tag, so a search result is found only with a null tag.
         */
        private static String tagOf(Object event) {
            if (event instanceof CityUpdateEvent) {
                return ((CityUpdateEvent) event).getTag();
            }
            return event instanceof CityRefreshEvent ? ((CityRefreshEvent) event).getTag() : null;
        }
    }

    /**
     * Registration comes last, so events posted while the app restarts are not collected.
     */
    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppRestart.restart();
        EventBus.getInstance().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(events);
        stopServer();
    }

    /**
     * Clearing the field makes the later StandIn.stop call in tearDown receive null rather than
     * the server already stopped here.
     */
    private void stopServer() {
        StandIn.stop(server);
        server = null;
    }

    @Test
    public void searchFindsACityByNameAndAddingItLoadsItsWeather() {
        WeatherRepository repository = WeatherRepository.getInstance();
        repository.setCurrentSource("AccuWeatherSource");
        // "pari" is only a prefix; exactly one result, Paris with key 623, shows the search
        // matches partial names.
        repository.searchCity("pari", "en");
        SearchResultEvent result = await(SearchResultEvent.class, null);

        assertEquals(1, result.cities.size());
        City paris = result.cities.get(0);
        // Coordinates are read from the server's own row for the same key instead of being written
        // into the test.
        CityData.Row row = CityData.byKey("623");
        assertEquals("623", paris.getCityKey());
        assertEquals("Paris", paris.getCityName());
        assertEquals("FR", paris.getCountryId());
        assertEquals(row.latitude, paris.getLatitude(), 1e-6);
        assertEquals("Europe/Paris", paris.getTimeZone().getID());

        // Adding the city starts a load reported under the current-city pager's tag, which the
        // await below waits for.
        CityManager.getInstance().addCity(paris);
        assertTrue(CityManager.getInstance().getCities().contains(paris));
        CityUpdateEvent update = await(CityUpdateEvent.class, CurrentCityPager.TAG);
        assertSame(paris, update.getCity());
        // The model is evaluated at check time, while the server computed its value earlier, hence
        // the 0.6 degree slack.
        assertEquals(Weather.at(row, System.currentTimeMillis()).temperature,
                paris.getCurrentWeather().getTemperature(), 0.6);

        // A name the stand-in doesn't know finds nothing.
        events.received.clear();
        // The clear just above is needed: without it await would at once return the earlier Paris
        // result.
        repository.searchCity("Atlantis", "en");
        assertTrue(await(SearchResultEvent.class, null).cities.isEmpty());
    }

    @Test
    public void eachSourceLoadsWeatherAirQualityAlertsAndIndicesFromTheCitysRow() {
        CityData.Row row = CityData.byKey(BERGEN);
        WeatherRepository repository = WeatherRepository.getInstance();
        // Exactly four source keys, one per row of SOURCES, so the loop covers every source.
        assertEquals(4, repository.getSourceKeys().size());
        for (Object[] expected : SOURCES) {
            String source = (String) expected[0];
            // Clearing per source, plus a fresh city from the row, keeps one source's events and
            // data from satisfying the next source's checks.
            events.received.clear();
            City city = SavedCity.city(row);
            repository.setCurrentSource(source);
            // asked and now (below) bracket the instant the server computed the current weather;
            // the temperature must match the model at one end or the other.
            long asked = System.currentTimeMillis();
            // The source key doubles as the request tag, so one source's events are told apart
            // from another's.
            repository.requestWeather(source, city, true);
            await(CityUpdateEvent.class, source);
            assertTrue(source, events.first(CityRefreshEvent.class, source).isSuccess());
            long now = System.currentTimeMillis();
            boolean world = "WorldWeatherOnlineSource".equals(source);
            // WorldWeatherOnline gives whole degrees and km/h.
            double tolerance = world ? 0.6 : 0.06;

            CurrentWeather current = city.getCurrentWeather();
            // Column 1 of the source's row: each source fills its own current-weather class.
            assertEquals(source, expected[1], current.getClass());
            // The stand-in computed it at some instant in between, and the minute may have turned.
            double temperature = current.getTemperature();
            assertTrue(source + " " + temperature, Math.abs(Weather.at(row, asked).temperature - temperature) <= tolerance
                    || Math.abs(Weather.at(row, now).temperature - temperature) <= tolerance);
            assertEquals(source, "en", current.getLanguage());

            // Column 5 gives the hour count, 24 for every source.
            assertEquals(source, expected[5], city.getM24HoursWeather().size());
            for (OneHoursWeather hour : city.getM24HoursWeather()) {
                // Each hour is compared with the model evaluated at that hour's own timestamp, not
                // at the request time.
                Weather.Hour at = Weather.at(row, hour.getDate());
                assertEquals(source, expected[2], hour.getClass());
                assertEquals(source, at.temperature, hour.getTemperature(), tolerance);
                // m/s (OpenWeather, WeatherBit) on the wire, km/h in the entity.
                assertEquals(source, at.windSpeed, hour.getWindSpeed(), tolerance);
                // OpenWeather gives metres, at most 10 km; the entity holds km.
                double visibility = "OpenWeatherSource".equals(source) ? Math.min(10, at.visibility) : at.visibility;
                // For OpenWeather a model visibility of 16 km is expected as min(10, 16) = 10;
                // values under 10 stay as they are.
                assertEquals(source, visibility, hour.getVisibility(), world ? 0.6 : 0.06);
                // Each stored hour must carry a creation stamp; the cache test compares these
                // stamps.
                assertTrue(source, hour.getCreateTimeMillis() > 0);
            }

            // Column 6 gives the day count per source: 10, 8, 16 and 14 in row order.
            assertEquals(source, expected[6], city.getM10DayWeather().size());
            for (OneDayWeather day : city.getM10DayWeather()) {
                // Each day is matched to the model day for the date Weather.dateAt derives from
                // the entity's timestamp.
                Weather.Day expectedDay = Weather.day(row, Weather.dateAt(row, day.getDate()));
                assertEquals(source, expected[3], day.getClass());
                assertEquals(source, expectedDay.maxTemperature, day.getMaxTemperature(), tolerance);
                assertEquals(source, expectedDay.minTemperature, day.getMinTemperature(), tolerance);
                // WorldWeatherOnline gives whole minutes.
                assertEquals(source, (double) expectedDay.sunrise, (double) day.getSunRise(), 60000d);
                // Daytime and evening both use the half-day class from column 4.
                assertEquals(source, expected[4], day.getDaytimeWeather().getClass());
                assertEquals(source, expected[4], day.getEveningWeather().getClass());
                assertFalse(source, day.getEveningWeather().getWeatherPhrase().isEmpty());
            }

            assertTrue(source, city.getAirQuality().isLoadSuccessful());
            // AQI within 1 of the model at now, and eight daily PM2.5 values for every source.
            assertEquals(source, Weather.aqi(row, now), city.getAirQuality().getAqi(), 1);
            assertEquals(source, 8, city.getAirQuality().getPm25Daily().size());

            List<Weather.Alert> expectedAlerts = Weather.alerts(row, now);
            List<Alert> alerts = city.getAlerts();
            if (world) {
                // WorldWeatherOnline has no alerts.
                assertTrue(alerts.isEmpty());
            } else {
                // Checks the model itself has an alert, so the size comparison can't pass
                // trivially as 0 == 0.
                assertFalse(source, expectedAlerts.isEmpty());
                assertEquals(source, expectedAlerts.size(), alerts.size());
                // Only the first alert's title and start time are compared; the rest are checked
                // by count alone.
                assertEquals(source, expectedAlerts.get(0).title, alerts.get(0).getDescription());
                assertEquals(source, expectedAlerts.get(0).start, alerts.get(0).getStartTime());
            }

            // Every source yields 44 indices.
            assertEquals(source, 44, city.getIndices().size());
        }
    }

    @Test
    public void aSecondRequestWithinTheHourIsServedFromTheCache() {
        WeatherRepository repository = WeatherRepository.getInstance();
        repository.setCurrentSource("OpenWeatherSource");
        // Separate City objects per request, so the second city can only get data through the
        // repository, not from the first object.
        City city = SavedCity.city(CityData.byKey("226396"));
        repository.requestWeather("first", city, true);
        await(CityUpdateEvent.class, "first");
        // The first day's creation stamp; an equal stamp on the second city shows it got the
        // stored entity rather than a new load.
        long fetched = city.getM10DayWeather().get(0).getCreateTimeMillis();

        // With the stand-in gone, only the cache can answer.
        stopServer();
        City again = SavedCity.city(CityData.byKey("226396"));
        repository.requestWeather("second", again, false);
        await(CityUpdateEvent.class, "second");
        assertTrue(events.first(CityRefreshEvent.class, "second").isSuccess());
        // Delta 0: the cached temperature must be identical.
        assertEquals(city.getCurrentWeather().getTemperature(), again.getCurrentWeather().getTemperature(), 0);
        assertEquals(fetched, again.getM10DayWeather().get(0).getCreateTimeMillis());

        // An hour later the entry is out of date: the service is asked, and can't answer.
        CacheStore.getInstance().saveCache("OpenWeatherSource", again, System.currentTimeMillis() - 3601000L);
        repository.requestWeather("third", SavedCity.city(CityData.byKey("226396")), false);
        await(CityUpdateEvent.class, "third");
        assertFalse(events.first(CityRefreshEvent.class, "third").isSuccess());
    }

    @Test
    public void aRequestWhileTheStandInIsDownEndsInTheFailureThePagesShow() {
        // The server is stopped before any request, so the load can only fail.
        stopServer();
        WeatherRepository repository = WeatherRepository.getInstance();
        repository.setCurrentSource("WeatherBitSource");
        City city = SavedCity.city(CityData.byKey("22889"));
        // Tagged as the city pager, so the events are the ones that page would receive.
        repository.requestWeather(CurrentCityPager.TAG, city, true);

        // The city page ends its refresh on this event and, with no current weather, shows its
        // network-error layout.
        assertSame(city, await(CityUpdateEvent.class, CurrentCityPager.TAG).getCity());
        assertFalse(events.first(CityRefreshEvent.class, CurrentCityPager.TAG).isSuccess());
        // The failed load leaves the city without current weather.
        assertNull(city.getCurrentWeather());
    }

    /** Runs the main looper until the event with the tag (any tag when null) arrives. */
    private <T> T await(Class<T> type, String tag) {
        // The message, e.g. "CityUpdateEvent for first", labels the wait; the list only grows
        // until cleared, so the lookup after it returns the event the condition found.
        StandIn.idleUntil(() -> events.first(type, tag) != null, type.getSimpleName() + " for " + tag);
        return events.first(type, tag);
    }
}
