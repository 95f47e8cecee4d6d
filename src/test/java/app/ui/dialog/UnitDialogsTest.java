/*
 * Opens MainActivity for a saved Paris through SettingsUi and inspects the dialogs it shows with
 * Robolectric's ShadowDialog. The AppSession rule and resetSettings prepare each test. The first
 * test checks that cancelling the first-run unit dialog stores nothing while OK stores every unit
 * and turns notifications off. The second checks that both wind dialogs show speeds in the unit
 * chosen beforehand.
 */
package app.ui.dialog;

import static testsupport.SettingsUi.idle;
import static testsupport.SettingsUi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.core.weather.module.data.WeatherRepository;
import app.weather.holder.WindHolder;
import testsupport.AppSession;
import testsupport.SavedCity;
import testsupport.SettingsUi;
import weather.local.weather.forecast.channel.R;

/** The unit dialogs the main page opens: the first-run unit set-up and the two wind dialogs. */
@RunWith(RobolectricTestRunner.class)
public class UnitDialogsTest {
    @Rule
    public final AppSession session = new AppSession();

    @Before
    public void setUp() throws Exception {
        SettingsUi.resetSettings();
    }


    @Test
    public void firstRunUnitDialogStoresTheUnitsOnOkAndNothingOnBack() {
        WeatherPreferences prefs = WeatherPreferences.getInstance();
        // With has_set_unit cleared the main page opens the unit dialog, which getLatestDialog
        // then returns.
        prefs.setBooleanPreference("has_set_unit", false);
        City paris = SavedCity.save(WeatherRepository.DEFAULT_SOURCE, "623")[0];
        MainActivity main = SettingsUi.startMain(paris);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Back after flipping every switch stores nothing.
        dialog.findViewById(R.id.unit_dialog_switch).performClick();
        // Cancel is the back path; the defaults remain, temperature unit 0 and notifications on.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getUnitSetting("unit_temperature"));
        assertTrue(prefs.isNotificationSwitchOn());

        // A second dialog is built directly, since the first-run one was cancelled.
        UnitInitDialog again = new UnitInitDialog(main);
        again.show();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.unit_dialog_switch).performClick();
        dialog.findViewById(R.id.ok).performClick();
        idle(500);
        assertFalse(dialog.isShowing());
        // After one switch flip and OK, these are the values stored for each unit and for
        // notifications.
        assertEquals(1, prefs.getUnitSetting("unit_temperature"));
        assertEquals(-1, prefs.getUnitSetting("unit_time"));
        assertEquals(1, prefs.getUnitSetting("unit_wind_speed"));
        assertEquals(2, prefs.getUnitSetting("unit_precipitation"));
        assertFalse(prefs.isNotificationSwitchOn());
        // Fahrenheit is Celsius × 1.8 + 32, e.g. 20 °C gives 68, compared after rounding with the
        // page's text.
        double fahrenheit = paris.getCurrentWeather().getTemperature() * 1.8 + 32;
        assertEquals(String.valueOf(Math.round(fahrenheit)), text(main.getWindow().getDecorView(), R.id.current_temperature));
    }

    @Test
    @Config(qualifiers = "w800dp-h2400dp")
    public void windDialogsShowTheChosenSpeedUnit() {
        // Wind unit 2 is the one expected to show m/s below.
        WeatherPreferences.getInstance().setIntPreference("unit_wind_speed", 2);
        WeatherUnits.getInstance().init(RuntimeEnvironment.getApplication());
        City paris = SavedCity.save(WeatherRepository.DEFAULT_SOURCE, "623")[0];
        MainActivity main = SettingsUi.startMain(paris);

        main.findViewById(R.id.temp_layout).performClick();
        Dialog direction = ShadowDialog.getLatestDialog();
        idle(100);
        // The entity holds km/h, and × 5 / 18 converts to m/s, e.g. 36 km/h gives 10 m/s before
        // rounding.
        String speed = Math.round(paris.getM24HoursWeather().get(0).getWindSpeed() * 5 / 18) + "m/s";
        assertEquals(speed, text(direction.getWindow().getDecorView(), R.id.wind_speed));
        direction.dismiss();

        RecyclerView cards = main.findViewById(R.id.main_weather_recyclerView);
        View windCard = null;
        // Scrolls one position at a time until a WindHolder is laid out; the loop has no other
        // exit, so a wind card must exist.
        for (int position = 0; windCard == null; position++) {
            cards.scrollToPosition(position);
            idle(100);
            if (cards.findViewHolderForAdapterPosition(position) instanceof WindHolder) {
                windCard = cards.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        windCard.findViewById(R.id.common_tip_icon).performClick();
        Dialog levels = ShadowDialog.getLatestDialog();
        idle(100);
        RecyclerView list = levels.findViewById(R.id.recycler_view);
        View calm = list.findViewHolderForAdapterPosition(1).itemView;
        // The row at position 1 gives its range in the chosen m/s unit.
        assertEquals("0.3~1.5 m/s", text(calm, R.id.describe));
    }
}
