/*
 * Upgrade step for stored versions below 190, run after the AQI cache step through
 * super.execute(). It prefixes "Location:" to the key of the city row with _location = 1, so
 * "12345" becomes "Location:12345".
 */
package app.upgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.IoUtil;
import com.lb.library.LogUtil;

import app.city.db.CityDao;

public class LocationKeyUpgrade extends AqiCacheUpgrade {

    @Override
    public void execute() {
        super.execute();
        // With a stored version of 180 only this step runs, with 100 both run, and with 206
        // neither runs.
        if (needsUpgrade(190)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sqLiteDatabase = CityDao.getInstance().openDatabase();
                cursor = sqLiteDatabase.query("city", null, "_location = ?", new String[]{String.valueOf(1)}, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_key");
                    if (index != -1) {
                        String key = cursor.getString(index);
                        // A key that is already prefixed is left alone, so running the step again
                        // changes nothing.
                        if (!key.contains("Location:")) {
                            LogUtil.log("DevLog", "1.9.0补丁: 定位城市Key添加Location");
                            ContentValues values = new ContentValues();
                            values.put("_key", "Location:" + key);
                            sqLiteDatabase.update("city", values, "_location = ?", new String[]{String.valueOf(1)});
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.error("DevLog", e);
            } finally {
                // Releases the database and closes the cursor after both success and failure.
                CityDao.getInstance().release();
                IoUtil.close(cursor);
            }
        }
    }
}
