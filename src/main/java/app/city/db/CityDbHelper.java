/*
 * Creates and migrates the SQLite schema of the city table in "city.db" at schema version 5. A new
 * database gets every column at once from createTable. An existing file with a lower version goes
 * through onUpgrade, which adds the columns that version lacks with ALTER TABLE, and
 * ModeChecks.currentMode() decides which migration path runs for the older versions.
 */
package app.city.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.weather.utils.ModeChecks;

public class CityDbHelper extends SQLiteOpenHelper {

    public CityDbHelper(Context context) {
        // Version 5. A stored version below this makes SQLiteOpenHelper call onUpgrade with the
        // old number as oldVersion.
        super(context, "city.db", null, 5);
    }

    private void createTable(SQLiteDatabase db) {
        // The UNIQUE constraint on _key is what lets CityDao's CONFLICT_REPLACE inserts replace a
        // row with the same key.
        db.execSQL("CREATE TABLE IF NOT EXISTS city ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_key TEXT UNIQUE NOT NULL, _sort INTEGER, "
                + "_city TEXT, _city_english TEXT, "
                + "_parent_city TEXT, _parent_name TEXT, _parent_city_english TEXT, "
                + "_area TEXT, _area_english TEXT, "
                + "_country TEXT, _country_english TEXT, _country_id TEXT, "
                + "region_localized TEXT, region_english TEXT, "
                + "_location INTEGER, _latitude TEXT DEFAULT 0, _longitude TEXT DEFAULT 0, "
                + "time_zone_name TEXT, time_zone_gmt_offset TEXT)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int modeId = ModeChecks.currentMode();
        // Mode ids 0, 3 and 4 take the first migration path and every other mode the second. Both
        // paths add the same five columns, in different orders per version.
        if (modeId == 0 || modeId == 3 || modeId == 4) {
            // The checks use <= and are not else-if, so they add up: in this path oldVersion 1
            // runs all three blocks, and oldVersion 3 runs only the last.
            if (oldVersion <= 1) {
                db.execSQL("ALTER TABLE city ADD _parent_name TEXT");
            }
            if (oldVersion <= 2) {
                db.execSQL("ALTER TABLE city ADD _latitude TEXT DEFAULT 0");
                db.execSQL("ALTER TABLE city ADD _longitude TEXT DEFAULT 0");
            }
            if (oldVersion <= 3) {
                db.execSQL("ALTER TABLE city ADD COLUMN _country_id TEXT");
                db.execSQL("ALTER TABLE city ADD COLUMN _parent_city TEXT");
            }
        } else {
            if (oldVersion <= 1) {
                db.execSQL("ALTER TABLE city ADD COLUMN _latitude TEXT DEFAULT 0");
                db.execSQL("ALTER TABLE city ADD COLUMN _longitude TEXT DEFAULT 0");
                db.execSQL("ALTER TABLE city ADD COLUMN _parent_city TEXT");
            }
            if (oldVersion <= 2) {
                db.execSQL("ALTER TABLE city ADD COLUMN _country_id TEXT");
            }
            if (oldVersion <= 2) {
                db.execSQL("ALTER TABLE city ADD COLUMN _parent_name TEXT");
            }
        }
        // Both paths share this step, which adds the English-name, region and time-zone columns
        // for any version up to 4.
        if (oldVersion <= 4) {
            db.execSQL("ALTER TABLE city ADD COLUMN _city_english TEXT");
            db.execSQL("ALTER TABLE city ADD COLUMN _parent_city_english TEXT");
            db.execSQL("ALTER TABLE city ADD COLUMN _area_english TEXT");
            db.execSQL("ALTER TABLE city ADD COLUMN _country_english TEXT");
            db.execSQL("ALTER TABLE city ADD COLUMN region_localized TEXT");
            db.execSQL("ALTER TABLE city ADD COLUMN region_english TEXT");
            db.execSQL("ALTER TABLE city ADD COLUMN time_zone_name TEXT");
            db.execSQL("ALTER TABLE city ADD COLUMN time_zone_gmt_offset TEXT");
        }
    }
}
