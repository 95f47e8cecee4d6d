package com.prisario.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Properties;

import app.city.manager.PendingIntentFactory;
import app.core.weather.module.data.WeatherRepository;
import testsupport.SavedCity;
import testsupport.StandIn;
import weather.server.WeatherServer;

/**
 * The README's start command ({@code mvn -B test -Dtest=StartApp}): runs the weather stand-in,
 * saves a city, starts the app from the launcher intent and goes through the splash to the main
 * screen, saving a PNG of each screen it reaches in the build directory's screens folder
 * (target/screens). Not part of the test suite (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartProbeTmp {

    @Test
    public void start() throws Exception {
        WeatherServer server = StandIn.start();
        try {
            SavedCity.save(WeatherRepository.DEFAULT_SOURCE, "623");
            Intent launcher = PendingIntentFactory.createLauncherIntent(RuntimeEnvironment.getApplication());
            ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            save(welcome.get(), "1-splash");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            Intent next = shadowOf(welcome.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            welcome.pause().stop().destroy();

            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
            StandIn.idleUntil(() -> !WeatherRepository.getInstance().isRequestPending(app.weather.pager.CurrentCityPager.TAG,
                    main.get().getCurrentCity()), "the main page's weather");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            save(main.get(), "p0");
            main.get().getController().closeMenu();
            for (int k = 0; k < 3; k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); View d = main.get().getWindow().getDecorView(); d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888))); }
            save(main.get(), "q-drawer");
            main.get().getController().closeDrawerIfOpen();
            for (int k = 0; k < 3; k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); View d = main.get().getWindow().getDecorView(); d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888))); }
            ((androidx.viewpager.widget.ViewPager) main.get().findViewById(weather.local.weather.forecast.channel.R.id.main_view_pager)).setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            save(main.get(), "q-hot");
            main.pause().stop().destroy();
            for (com.prisario.weather.entity.City c : new java.util.ArrayList<>(app.city.manager.CityManager.getInstance().getCities())) app.city.manager.CityManager.getInstance().removeCity(c);
            ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(first.get(), "q-first");
            first.get().findViewById(weather.local.weather.forecast.channel.R.id.wifi_button);
        } finally {
            StandIn.stop(server);
        }
    }

    /** Draws the activity's window into a PNG under the build directory's screens folder. */
    private static void save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The build directory, as the build wrote it into Robolectric's test config.
        Properties config = new Properties();
        try (InputStream in = StartProbeTmp.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File screens = new File("/tmp/start-shots");
        screens.mkdirs();
        File file = new File(screens, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
