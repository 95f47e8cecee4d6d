/*
 * Verifies the dynamic launcher shortcuts end to end. With a city saved, a first launcher start
 * through the splash must publish exactly four shortcuts. Each shortcut's intent is then sent
 * through the splash, whose next intent must target MainActivity. MainActivity is built from that
 * intent and must start the screen matching the shortcut's position, which is built in turn and
 * must not finish at once. Shortcut order is checked against a fixed array, so publishing them in
 * another order fails the test.
 */
package com.prisario.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.prisario.weather.activity.CurrentWeatherActivity;
import com.prisario.weather.activity.DaysWeatherActivity;
import com.prisario.weather.activity.HoursWeatherActivity;
import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.activity.WelcomeActivity;
import com.prisario.weather.activity.WidgetStyleActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.city.manager.PendingIntentFactory;
import app.core.weather.module.data.WeatherRepository;
import testsupport.AppSession;
import testsupport.SavedCity;

/** The launcher shortcuts: the splash hands their action to the main screen, which opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    @Rule
    public final AppSession session = new AppSession();

    /** Starts the splash with the intent and returns what it starts after its delay. */
    private static Intent splash(Intent intent) {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // The splash forwards after a delay; 1600 ms of looper time lets the delayed start run
        // before the recorded intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void eachShortcutOpensItsScreenThroughTheSplashAndTheMainScreen() {
        SavedCity.save(WeatherRepository.SOURCE_WORLD, "623");
        Application app = RuntimeEnvironment.getApplication();
        // The first start from the launcher icon publishes the shortcuts.
        assertEquals(MainActivity.class.getName(), splash(PendingIntentFactory.createLauncherIntent(app)).getComponent().getClassName());
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app);
        Class<?>[] screens = {CurrentWeatherActivity.class, HoursWeatherActivity.class, DaysWeatherActivity.class, WidgetStyleActivity.class};
        // Exactly as many shortcuts as screens, and position i of the list must open screens[i].
        assertEquals(screens.length, shortcuts.size());
        for (int i = 0; i < screens.length; i++) {
            Intent main = splash(shortcuts.get(i).getIntent());
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            // MainActivity acts on the shortcut's action during setup and starts the matching
            // screen right away, so the intent is already recorded here.
            Intent screen = shadowOf(mainActivity).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            // The cast is unchecked because screens is typed Class<?>; each entry in it is an
            // Activity subclass.
            @SuppressWarnings("unchecked")
            Activity opened = Robolectric.buildActivity((Class<? extends Activity>) screens[i], screen).setup().get();
            // A screen that finished at once would mean it refused the intent it was given.
            assertFalse(opened.isFinishing());
        }
    }
}
