package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.common.weather.module.data.remote.accu.AccuWeatherService;
import weather.server.WeatherServer;

/** Starts the weather services' stand-in for a test and points the app at it. */
public final class StandIn {
    public static final String[] KEYS = {"accuweather.key", "openweather.key", "weatherbit.key", "worldweather.key", "waqi.key"};
    /** Where requests go while the stand-in is stopped: nothing listens there. */
    static final String OFFLINE = "http://127.0.0.1:1";

    private StandIn() {
    }

    /** Starts the stand-in on a free port of 127.0.0.1, with a key for every service. */
    public static WeatherServer start() throws IOException {
        WeatherServer server = WeatherServer.start(0);
        System.setProperty("weather.server", server.baseUrl());
        for (String key : KEYS) {
            System.setProperty(key, "test-key");
        }
        // The app reads this key once per process (see AppRestart); the keys are the build's.
        AccuWeatherService.API_KEY_1 = "test-key";
        return server;
    }

    /**
     * Stops it; requests then fail as with no network. The requests still running end before this
     * returns, so that their answers reach this test's main looper, not the next test's.
     */
    public static void stop(WeatherServer server) {
        if (server != null) {
            server.stop();
        }
        System.setProperty("weather.server", OFFLINE);
        AppRestart.awaitBackground();
    }

    /** Runs the main looper until the condition holds (the data layer answers on it), 20 s at most. */
    public static void idleUntil(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
