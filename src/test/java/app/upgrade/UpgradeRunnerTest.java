/*
 * Builds the state of an old install: a city.db at schema version 4 holding two cities, a stored
 * app version of 140, and AQI cache entries stamped 1000. It then restarts the app and checks the
 * upgrade. The located city's key gains the "Location:" prefix, both AQI entries are reset to
 * update time 0, and the stored version becomes 206. A second restart, with the version already
 * current, leaves a new AQI stamp alone, showing the upgrade runs once.
 */
package app.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.city.manager.CityManager;
import app.city.repository.cache.CacheStore;
import testsupport.AppRestart;
import testsupport.StandIn;

/** The app's start on an old install: a version-4 city.db and an old stored version. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeRunnerTest {
    private static final String AQI = "waqi_weather_aqi";

    private static List<String> storedKeys() {
        List<String> keys = new ArrayList<>();
        // Reads keys straight from the SQLite file in _sort order, bypassing CityManager, so the
        // check sees what the upgrade wrote; flags 0 opens it read-write.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("city.db").getPath(), null, 0);
        try (Cursor cursor = db.rawQuery("SELECT _key FROM city ORDER BY _sort", null)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return keys;
    }

    @Test
    public void anOldInstallGetsTheLocationKeyPrefixAndItsAqiCacheMarkedOldOnce() {
        // No weather service: the start's city-info requests fail as offline.
        StandIn.stop(null);
        Application app = RuntimeEnvironment.getApplication();
        // Deleted first so the table is created fresh and set to version 4.
        app.deleteDatabase("city.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("city.db"), null);
        db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, _key TEXT UNIQUE NOT NULL, _sort INTEGER, "
                + "_city TEXT, _parent_city TEXT, _parent_name TEXT, _area TEXT, _country TEXT, _country_id TEXT, "
                + "_location INTEGER, _latitude TEXT DEFAULT 0, _longitude TEXT DEFAULT 0)");
        // Paris has _location 1 and London 0; only Paris later gets the prefix.
        db.execSQL("INSERT INTO city (_key, _sort, _city, _location, _latitude, _longitude) VALUES ('623', 0, 'Paris', 1, 48.857, 2.353)");
        db.execSQL("INSERT INTO city (_key, _sort, _city, _location, _latitude, _longitude) VALUES ('328328', 1, 'London', 0, 51.507, -0.128)");
        db.setVersion(4);
        db.close();
        // commit writes synchronously, so the old version is stored before the restart reads it.
        app.getSharedPreferences("weather_preference", Context.MODE_PRIVATE).edit().putInt("version", 140).commit();
        City paris = new City();
        paris.setCityKey("623");
        City london = new City();
        london.setCityKey("328328");
        // Stamp 1000 for both cities; after the upgrade both read 0.
        CacheStore.getInstance().saveCache(AQI, paris, 1000L);
        CacheStore.getInstance().saveCache(AQI, london, 1000L);

        AppRestart.restart();
        // Only the located city's key is prefixed, and _sort keeps Paris first.
        assertEquals("[Location:623, 328328]", storedKeys().toString());
        List<City> cities = CityManager.getInstance().getCities();
        assertEquals("623", cities.get(0).getCityKey());
        assertTrue(cities.get(0).isLocation());
        assertEquals(0L, CacheStore.getInstance().getUpdateTime(AQI, paris));
        assertEquals(0L, CacheStore.getInstance().getUpdateTime(AQI, london));
        assertEquals(206, WeatherPreferences.getInstance().getVersion());

        // With the prefix the located city's row can be removed.
        CityManager.getInstance().removeCity(cities.get(0));
        // Removing the located city deletes its prefixed row, leaving London alone.
        assertEquals("[328328]", storedKeys().toString());

        // The next start finds the current version and upgrades nothing.
        CacheStore.getInstance().saveCache(AQI, london, 1000L);
        AppRestart.restart();
        // The stamp saved after the first upgrade survives, so no AQI entry was reset again.
        assertEquals(1000L, CacheStore.getInstance().getUpdateTime(AQI, london));
    }
}
