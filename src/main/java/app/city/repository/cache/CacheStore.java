package app.city.repository.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppContextHolder;
import com.lb.library.LogUtil;
import com.prisario.weather.entity.City;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The weather cache: per key (a source key, "waqi_weather_aqi", ...) and city, the time the entry
 * was saved and, for entries saved with data, the data itself. Times live in the preferences
 * "weather_cache"; data is kept in memory and in files under files/weather_cache, so it outlives
 * the process. Thread-safe.
 */
public class CacheStore {
    private static final String PREFERENCES = "weather_cache";
    private static final String DIRECTORY = "weather_cache";
    private static volatile CacheStore instance;

    private final Map<String, Serializable> memory = new HashMap<>();

    private CacheStore() {
    }

    public static CacheStore getInstance() {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore();
                }
            }
        }
        return instance;
    }

    /** Records time as the save time of the key's entry for the city (0 marks it out of date). */
    public void saveCache(String key, City city, long time) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null && city != null) {
            preferences.edit().putLong(entryName(key, city), time).apply();
        }
    }

    /** When the key's entry for the city was saved, epoch ms; 0 when never. */
    public long getUpdateTime(String key, City city) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null || city == null) {
            return 0L;
        }
        return preferences.getLong(entryName(key, city), 0L);
    }

    /** Saves data as the key's entry for the city, saved at time. */
    public synchronized void saveData(String key, City city, Serializable data, long time) {
        if (city == null || data == null) {
            return;
        }
        String name = entryName(key, city);
        memory.put(name, data);
        File file = getFile(name);
        if (file != null) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(data);
            } catch (Exception e) {
                LogUtil.error("CacheStore", e);
            }
        }
        saveCache(key, city, time);
    }

    /** The data saved under the key for the city, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Serializable> T getData(String key, City city) {
        if (city == null) {
            return null;
        }
        String name = entryName(key, city);
        File file = getFile(name);
        if (file != null && !file.isFile()) {
            // The file is the record; the memory copy only saves reading it again.
            memory.remove(name);
            return null;
        }
        Serializable data = memory.get(name);
        if (data == null) {
            if (file != null) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    data = (Serializable) in.readObject();
                    memory.put(name, data);
                } catch (Exception e) {
                    LogUtil.error("CacheStore", e);
                }
            }
        }
        try {
            return (T) data;
        } catch (ClassCastException e) {
            return null;
        }
    }

    private static String entryName(String key, City city) {
        return key + "_" + city.getCityKey();
    }

    private static SharedPreferences getPreferences() {
        Context context = AppContextHolder.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static File getFile(String name) {
        Context context = AppContextHolder.getInstance().getContext();
        if (context == null) {
            return null;
        }
        File directory = new File(context.getFilesDir(), DIRECTORY);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return null;
        }
        return new File(directory, name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }
}
