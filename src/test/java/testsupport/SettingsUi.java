/*
 * Puts the app's stored choices back to a fixed start, builds the main screen, and reads texts off
 * views, all on Robolectric's main looper. resetSettings is to be called after
 * AppRestart.restart(), and it re-initialises WeatherUnits last, once every preference is written.
 * startMain waits for the city's weather, so StandIn must be running and the city saved, as
 * SavedCity.save does. The text helpers cast what they find to TextView.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.city.manager.TempRemindSwitch;
import app.core.weather.module.data.WeatherRepository;
import app.version.VersionManager;

/** Settings put back between tests, the main screen started, and the texts a screen shows. */
public final class SettingsUi {
    private SettingsUi() {
    }

    /** The choices these tests start from (after AppRestart.restart(), which forgets the old ones). */
    public static void resetSettings() {
        WeatherPreferences prefs = WeatherPreferences.getInstance();
        for (String key : new String[]{"unit_temperature", "unit_date", "unit_precipitation", "unit_wind_speed",
                "unit_pressure", "unit_visibility", "unit_font_size"}) {
            // Each of these seven unit keys gets 0, the same value as "unit_time" below.
            prefs.setIntPreference(key, 0);
        }
        prefs.setIntPreference("unit_time", 0);
        prefs.setUseEnglish(false);
        prefs.setDailyPushHours(-1);
        prefs.setDailyPushMinutes(-1);
        prefs.setDailyPushCityKey("");
        prefs.setTempRemindLimit(0);
        prefs.setServerWeatherAlerts(1);
        prefs.setMainTheme(0);
        prefs.setNotificationSwitch(true);
        prefs.setNotificationType(2);
        VersionManager.getInstance().setHideUpdateReminder(false);
        TempRemindSwitch.getInstance().setEnabled(false);
        WeatherRepository.getInstance().setCurrentSource(WeatherRepository.DEFAULT_SOURCE);
        // Runs after every preference above has been written.
        WeatherUnits.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** The main screen with the city's weather on it. */
    public static MainActivity startMain(City city) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Fails the test if the weather is not there within StandIn's 20 s limit.
        StandIn.idleUntil(() -> city.getCurrentWeather() != null, "the city's weather");
        // Then moves the looper's clock on 1500 ms, so work posted for that span also runs.
        idle(1500);
        return main;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String text(View root, int id) {
        // A missing id gives a NullPointerException and a view that is not a TextView gives a
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Every text shown under root in views with the id. */
    public static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        // Root is checked before its children, so texts come parent first, in tree order; no match
        // gives an empty list.
        if (root.getId() == id && root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            // A matching view that is not a TextView is skipped, but its children are still
            // searched.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
