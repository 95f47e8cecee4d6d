package testsupport;

import org.junit.rules.ExternalResource;

import weather.server.WeatherServer;

/**
 * A test's app as a fresh process would have it: the weather stand-in started and the app restarted
 * before each test (before its @Before methods), the stand-in stopped after it (after its @After methods).
 */
public final class AppSession extends ExternalResource {
    private WeatherServer server;

    @Override
    protected void before() throws Throwable {
        server = StandIn.start();
        AppRestart.restart();
    }

    @Override
    protected void after() {
        StandIn.stop(server);
    }
}
