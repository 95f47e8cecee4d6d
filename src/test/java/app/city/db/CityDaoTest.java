/*
 * Checks that CityDao returns saved cities in insertion order and keeps the located city as a
 * separate row. queryAll lists that row first, and deleteCity of the list city with the same key
 * leaves it in place. The city helper builds every City with the same London coordinates, zone and
 * zero offset, so only the key, the name and the location flag vary between rows.
 */
package app.city.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.lb.library.AppContextHolder;
import com.prisario.weather.entity.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import testsupport.AppRestart;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityDaoTest {

    private static City city(String key, String name, boolean location) {
        City city = new City();
        city.setCityKey(key);
        city.setLocalizedCityName(name);
        city.setLocation(location);
        city.setLatitude(51.5);
        city.setLongitude(-0.12);
        city.setTimeZoneName("Europe/London");
        city.setTimeOffset(0f);
        return city;
    }

    @Test
    public void citiesAreStoredInListOrderAndTheLocationRowIsKeptApart() {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // A fresh city.db: the DAO of an earlier test in this JVM holds that test's rows.
        AppRestart.restart();
        CityDao dao = CityDao.getInstance();
        // London is saved twice under key 328328: once as a list city and once as the location.
        // Both rows must survive, so the key alone does not merge them.
        dao.insertAll(Arrays.asList(city("328328", "London", false), city("226396", "Tokyo", false)));
        dao.saveLocation(city("328328", "London", true));

        // The location row has no list position, so it comes first; the saved cities follow in order.
        List<City> cities = dao.queryAll();
        assertEquals(3, cities.size());
        City location = cities.get(0);
        assertTrue(location.isLocation());
        assertEquals("328328", location.getCityKey());
        // Checks that the location row keeps its coordinates, not only its key and flag.
        assertEquals(51.5, location.getLatitude(), 1e-9);
        assertEquals("London", cities.get(1).getCityName());
        assertEquals("Tokyo", cities.get(2).getCityName());

        // Deleting with a non-location City that has London's key removes only the list row. The
        // location row with that key stays, so the location row and Tokyo remain.
        dao.deleteCity(city("328328", "London", false));
        cities = dao.queryAll();
        assertEquals(2, cities.size());
        assertTrue(cities.get(0).isLocation());
        assertFalse(cities.get(1).isLocation());
    }
}
