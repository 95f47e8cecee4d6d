package testsupport;

import android.app.Application;

import com.prisario.weather.utils.LocationHelper;
import com.prisario.weather.utils.WeatherPreferences;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.city.db.CityDao;
import app.city.manager.CityManager;
import app.core.weather.module.data.WeatherRepository;

/**
 * Starts the app again inside a test, as a new process would: the city list, city.db, the
 * preferences and the location helper are forgotten (they outlive a test in one JVM, bound to the
 * previous test's files), then MyApplication.onCreate runs again and loads the cities from this
 * test's city.db.
 */
public final class AppRestart {
    private AppRestart() {
    }

    public static void restart() {
        for (Class<?> type : new Class<?>[]{CityManager.class, CityDao.class, WeatherPreferences.class, LocationHelper.class}) {
            try {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Requests the previous test left running are forgotten: their answers were queued on
        // that test's main looper, so they would stay pending and block the same requests here.
        WeatherRepository repository = WeatherRepository.getInstance();
        for (String source : repository.getSourceKeys()) {
            repository.getProvider(source).cancelAll();
        }
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
    }
}
