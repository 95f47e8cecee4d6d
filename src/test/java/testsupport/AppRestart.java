package testsupport;

import static org.junit.Assert.fail;

import android.app.Application;

import androidx.work.impl.WorkManagerImpl;

import com.lb.library.executor.ThreadPoolManager;
import com.prisario.weather.utils.ClickThrottle;
import com.prisario.weather.utils.LocationHelper;
import com.prisario.weather.utils.MinuteTicker;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.widget.style.WidgetStyleManager;
import com.squareup.otto.Bus;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import app.base.weather.data.source.provider.BaseProvider;
import app.city.db.CityDao;
import app.city.manager.AdHelper;
import app.city.manager.AlertNotifier;
import app.city.manager.CityManager;
import app.city.manager.RefreshScheduler;
import app.city.manager.TempRemindNotifier;
import app.city.manager.TempRemindSwitch;
import app.city.manager.WeatherNotifier;
import app.city.manager.WeatherRefreshManager;
import app.city.repository.cache.CacheStore;
import app.common.weather.module.data.remote.accu.AccuWeatherService;
import app.common.weather.module.notice.CurrentCityHolder;
import app.core.event.EventBus;
import app.core.weather.module.data.WeatherRepository;
import app.version.VersionManager;
import app.weather.holder.RadarMapHolder2;
import app.weather.icon.IconManager;

/**
 * Starts the app again inside a test, as a new process would. Every test class whose tests touch
 * the app's state calls restart() in its @Before (after StandIn.start() when it uses the stand-in):
 * the app's process-wide state outlives a test in one JVM, bound to that test's files and
 * activities, and Robolectric's own start of each test runs MyApplication.onCreate with it.
 */
public final class AppRestart {
    /** The classes whose static fields hold process state (singletons, a clock, weak views). */
    private static final Class<?>[] PROCESS_STATE = {CityManager.class, CityDao.class, WeatherPreferences.class,
            LocationHelper.class, WeatherRepository.class, WeatherRefreshManager.class, RefreshScheduler.class,
            MinuteTicker.class, CacheStore.class, TempRemindSwitch.class, WeatherUnits.class, WidgetStyleManager.class,
            IconManager.class, AlertNotifier.class, TempRemindNotifier.class, WeatherNotifier.class, VersionManager.class,
            ClickThrottle.class, CurrentCityHolder.class, AdHelper.class, RadarMapHolder2.class, WorkManagerImpl.class};

    private AppRestart() {
    }

    public static void restart() {
        awaitBackground();
        // Requests still running are forgotten: their answers are dropped when they come.
        WeatherRepository repository = WeatherRepository.getInstance();
        for (String source : repository.getSourceKeys()) {
            repository.getProvider(source).cancelAll();
        }
        // Earlier activities, pages and listeners stay registered on the bus until they are
        // destroyed, which a test may never do: they would answer this test's events.
        Bus bus = EventBus.getInstance();
        for (Object registered : registered(bus)) {
            bus.unregister(registered);
        }
        for (Class<?> type : PROCESS_STATE) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                    set(field, null);
                }
            }
        }
        // Read when the class loads, i.e. once per process.
        AccuWeatherService.API_KEY_1 = System.getProperty("accuweather.key", "");
        if (System.getProperty("weather.server") == null) {
            // Never the real services: without the stand-in requests fail as offline.
            System.setProperty("weather.server", StandIn.OFFLINE);
        }
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
        // The start hands WeatherUnits.init to the thread pool.
        awaitBackground();
    }

    /**
     * Waits until the app's worker threads (the weather requests, ThreadPoolManager's pool) have
     * no task left; what they hand to the main thread is then queued on the main looper.
     */
    public static void awaitBackground() {
        ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) ThreadPoolManager.getInstance(),
                (ThreadPoolExecutor) get(BaseProvider.class, "EXECUTOR", null)};
        long end = System.currentTimeMillis() + 30000;
        long lastDone = -1;
        while (true) {
            boolean idle = true;
            long done = 0;
            for (ThreadPoolExecutor pool : pools) {
                idle &= pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
                done += pool.getCompletedTaskCount();
            }
            // Idle twice with no task done in between: none was just taken from a queue.
            if (idle && done == lastDone) {
                return;
            }
            lastDone = idle ? done : -1;
            if (System.currentTimeMillis() > end) {
                fail("the app's background work still runs");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> registered(Bus bus) {
        Set<Object> registered = (Set<Object>) get(bus.getClass(), "registered", bus);
        synchronized (registered) {
            return new ArrayList<>(registered);
        }
    }

    private static Object get(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the static field to null, 0 or false. */
    private static void set(Field field, Object owner) {
        try {
            field.setAccessible(true);
            Class<?> type = field.getType();
            Object value = !type.isPrimitive() ? null : type == boolean.class ? Boolean.FALSE
                    : type == long.class ? (Object) 0L : type == float.class ? (Object) 0f
                    : type == double.class ? (Object) 0d : (Object) 0;
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
