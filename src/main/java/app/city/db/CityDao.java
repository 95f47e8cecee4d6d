/*
 * Keeps the user's saved cities in the SQLite table "city" and converts each row to and from a
 * City object. One shared instance holds a reference-counted database handle. Each public
 * operation calls openDatabase, which opens the writable database for the first holder, and calls
 * release in a finally block, which closes it when the count falls back to zero, so every
 * openDatabase must be matched by one release. Rows are identified by _key, and the
 * current-location city is stored with a "Location:" prefix on its key and _location set to 1.
 * Exceptions are logged and swallowed, so a failed call leaves the table unchanged or returns an
 * empty list.
 */
package app.city.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prisario.weather.entity.City;
import com.lb.library.AppContextHolder;
import com.lb.library.IoUtil;
import com.lb.library.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CityDao {

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile CityDao instance;

    /**
     * Assigned only when openDatabase raises the count from 0 to 1, and reused by every holder
     * until release drops the count back to 0.
     */
    private SQLiteDatabase database;
    private final CityDbHelper dbHelper;
    /**
     * Counts the callers currently holding the database. openDatabase and release are both
     * synchronized, so a count change and the open or close it triggers happen together.
     */
    private final AtomicInteger openCount = new AtomicInteger();

    private CityDao() {
        // The helper gets its context from AppContextHolder rather than from a caller.
        dbHelper = new CityDbHelper(AppContextHolder.getInstance().getContext());
    }

    /**
     * Builds every column except _id and _sort. The location city's key gets a prefix, so key
     * "123" is stored as "Location:123" and can exist beside a saved city "123" under the UNIQUE
     * _key constraint.
     */
    private ContentValues toContentValues(City city) {
        ContentValues values = new ContentValues();
        values.put("_key", city.isLocation() ? "Location:" + city.getCityKey() : city.getCityKey());
        values.put("_city", city.getLocalizedCityName());
        values.put("_city_english", city.getEnCityName());
        values.put("_parent_city", city.getLocalParentCityName());
        values.put("_parent_city_english", city.getEnParentCityName());
        values.put("_area", city.getLocalizedAreaName());
        values.put("_area_english", city.getEnAreaName());
        values.put("_country", city.getLocalizedCountryName());
        values.put("_country_english", city.getEnCountryName());
        values.put("_country_id", city.getCountryId());
        values.put("region_localized", city.getLocalizedRegionName());
        values.put("region_english", city.getEnRegionName());
        // Stored as 1 or 0; queryAll treats only 1 as a location.
        values.put("_location", city.isLocation() ? 1 : 0);
        values.put("_latitude", city.getLatitude());
        values.put("_longitude", city.getLongitude());
        values.put("time_zone_name", city.getTimeZoneName());
        values.put("time_zone_gmt_offset", city.getTimeOffset());
        return values;
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks, so this helper and the int, float
     * and string helpers below return -1, -1.0f, -1 or null instead of throwing.
     */
    private double getDouble(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex != -1) {
            return cursor.getDouble(columnIndex);
        }
        return -1.0d;
    }

    private float getFloat(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex != -1) {
            return cursor.getFloat(columnIndex);
        }
        return -1.0f;
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the outer check from each creating one.
     */
    public static CityDao getInstance() {
        if (instance == null) {
            synchronized (CityDao.class) {
                if (instance == null) {
                    instance = new CityDao();
                }
            }
        }
        return instance;
    }

    private int getInt(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex != -1) {
            return cursor.getInt(columnIndex);
        }
        return -1;
    }

    private String getString(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex != -1) {
            return cursor.getString(columnIndex);
        }
        return null;
    }

    /**
     * Only the caller that brings the count to exactly 0 closes the database; earlier callers just
     * decrement.
     */
    public synchronized void release() {
        if (this.openCount.decrementAndGet() == 0) {
            IoUtil.close(null, this.database);
        }
    }

    public void deleteCity(City city) {
        try {
            SQLiteDatabase db = openDatabase();
            // The key has to be prefixed exactly as toContentValues does, or the delete matches no
            // row.
            db.delete("city", "_key = ?", new String[]{city.isLocation() ? "Location:" + city.getCityKey() : city.getCityKey()});
        } catch (Exception e) {
            LogUtil.error("JaneDoeLog", e);
        } finally {
            release();
        }
    }

    /**
     * The first holder opens the database and later holders share it; after a close at count 0,
     * the next call opens it again.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (this.openCount.incrementAndGet() == 1) {
            this.database = this.dbHelper.getWritableDatabase();
        }
        return this.database;
    }

    public List<City> queryAll() {
        Cursor cursor = null;
        ArrayList<City> arrayList = new ArrayList<>();
        try {
            // _sort comes from the list position in insertAll. A row that never went through
            // insertAll has a NULL _sort, and SQLite sorts NULL first in ascending order.
            cursor = openDatabase().rawQuery("SELECT * FROM city ORDER BY [_sort] ASC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    City city = new City();
                    String cityKey = getString(cursor, "_key");
                    if (cityKey != null) {
                        // Undoes the prefix added by toContentValues; replace removes every
                        // occurrence of it.
                        cityKey = cityKey.replace("Location:", "");
                    }
                    city.setCityKey(cityKey);
                    city.setLocalizedCityName(getString(cursor, "_city"));
                    city.setEnCityName(getString(cursor, "_city_english"));
                    String localParentCityName = getString(cursor, "_parent_city");
                    // Falls back to the _parent_name column when _parent_city is null or empty.
                    if (TextUtils.isEmpty(localParentCityName)) {
                        localParentCityName = getString(cursor, "_parent_name");
                    }
                    city.setLocalParentCityName(localParentCityName);
                    city.setEnParentCityName(getString(cursor, "_parent_city_english"));
                    city.setLocalizedAreaName(getString(cursor, "_area"));
                    city.setEnAreaName(getString(cursor, "_area_english"));
                    city.setLocalizedCountryName(getString(cursor, "_country"));
                    city.setEnCountryName(getString(cursor, "_country_english"));
                    city.setCountryId(getString(cursor, "_country_id"));
                    city.setLocalizedRegionName(getString(cursor, "region_localized"));
                    city.setEnRegionName(getString(cursor, "region_english"));
                    // Any other value, including the -1 returned for a missing column, reads as a
                    // normal city.
                    city.setLocation(getInt(cursor, "_location") == 1);
                    city.setLatitude(getDouble(cursor, "_latitude"));
                    city.setLongitude(getDouble(cursor, "_longitude"));
                    city.setTimeZoneName(getString(cursor, "time_zone_name"));
                    city.setTimeOffset(getFloat(cursor, "time_zone_gmt_offset"));
                    arrayList.add(city);
                }
            }
        } catch (Exception e) {
            LogUtil.error("JaneDoeLog", e);
        } finally {
            // The cursor is closed before release, so it is finished before the database can be
            // closed.
            IoUtil.close(cursor);
            release();
        }
        return arrayList;
    }

    public void updateCity(City city) {
        try {
            SQLiteDatabase db = openDatabase();
            // Rewrites every column from toContentValues. _sort is not among them, so the row
            // keeps its position.
            db.update("city", toContentValues(city), "_key = ?", new String[]{city.isLocation() ? "Location:" + city.getCityKey() : city.getCityKey()});
        } catch (Exception e) {
            LogUtil.error("JaneDoeLog", e);
        } finally {
            release();
        }
    }

    /**
     * The list position becomes _sort. The conflict algorithm is CONFLICT_REPLACE, so an existing
     * row with the same _key is removed and the new one inserted in its place.
     */
    public void insertAll(List<City> cities) {
        // A null or empty list returns before openDatabase, so there is nothing to release.
        if (cities == null || cities.size() == 0) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            // All inserts commit together. If any insert throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back the whole batch.
            database.beginTransaction();
            for (int i = 0; i < cities.size(); i++) {
                ContentValues contentValues = toContentValues(cities.get(i));
                contentValues.put("_sort", i);
                database.insertWithOnConflict("city", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.error("JaneDoeLog", e);
        } finally {
            // database stays null only when openDatabase itself threw, in which case there is no
            // transaction to end.
            if (database != null) {
                database.endTransaction();
            }
            release();
        }
    }

    /**
     * Keeps one location row. If any row has _location = 1, it is overwritten, including its _key;
     * otherwise a new row is inserted without _sort.
     */
    public void saveLocation(City location) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            ContentValues values = toContentValues(location);
            cursor = database.query("city", null, "_location = ?", new String[]{String.valueOf(1)}, null, null, null);
            // A null cursor counts the same as no matching rows and leads to an insert.
            if (cursor == null || cursor.getCount() <= 0) {
                database.insert("city", null, values);
            } else {
                database.update("city", values, "_location = ?", new String[]{String.valueOf(1)});
            }
        } catch (Exception e) {
            LogUtil.error("JaneDoeLog", e);
        } finally {
            release();
            IoUtil.close(cursor);
        }
    }
}
