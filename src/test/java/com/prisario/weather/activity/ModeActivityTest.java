/*
 * Checks that choosing dark or general mode on ModeActivity sets WeatherPreferences' night flag
 * and switches the checkboxes, and that activities created afterwards resolve a dark or light
 * theme. The single test runs MainActivity, ModeActivity and SettingActivity one after another.
 * They share the preference singleton, and isLightTheme reads the theme attribute that every theme
 * assertion relies on.
 */
package com.prisario.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;

import com.prisario.weather.utils.WeatherPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppRestart;
import weather.local.weather.forecast.channel.R;

/** General or dark mode, chosen on ModeActivity and applied to the screens' themes. */
@RunWith(RobolectricTestRunner.class)
public class ModeActivityTest {

    @Before
    public void setUp() {
        // Gives each test a freshly restarted app state; the first assertions expect the light
        // theme and the general checkbox.
        AppRestart.restart();
    }

    /**
     * Resolves appcompat's isLightTheme attribute against the activity's current theme, following
     * references; nonzero data means light and zero means dark.
     */
    static boolean isLightTheme(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void darkModeGivesTheDarkThemeAfterRecreate() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        assertTrue(isLightTheme(main.get()));
        // MainActivity is only paused and stopped, not destroyed, so it can be restarted later and
        // must show the mode chosen in between.
        main.pause().stop();
        // The menu starts it with ModeActivity.start.
        ActivityController<ModeActivity> controller = Robolectric.buildActivity(ModeActivity.class,
                new Intent()).setup();
        ModeActivity mode = controller.get();
        assertTrue(isLightTheme(mode));
        assertTrue(mode.findViewById(R.id.checkbox_general).isSelected());

        mode.findViewById(R.id.layout_dark).performClick();
        assertTrue(WeatherPreferences.getInstance().isNightMode());
        assertTrue(mode.findViewById(R.id.checkbox_dark).isSelected());
        assertFalse(mode.findViewById(R.id.checkbox_general).isSelected());

        // The dark theme is checked only on the recreated instance, which has to read the stored
        // night flag when it is created.
        controller.recreate();
        assertFalse(isLightTheme(controller.get()));
        assertTrue(controller.get().findViewById(R.id.checkbox_dark).isSelected());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        assertFalse(isLightTheme(settings));
        // Back on the main page, it shows the chosen mode.
        main.restart().start().resume();
        // Idling the main looper lets work posted while MainActivity resumes run before its theme
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isLightTheme(main.get()));
        main.pause().stop().destroy();

        // Tapping general on the recreated instance covers the switch back to the light theme.
        controller.get().findViewById(R.id.layout_general).performClick();
        assertFalse(WeatherPreferences.getInstance().isNightMode());
        controller.recreate();
        assertTrue(isLightTheme(controller.get()));
        assertEquals(true, controller.get().findViewById(R.id.checkbox_general).isSelected());
    }
}
