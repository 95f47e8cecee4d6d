package com.prisario.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SettingsUi.idle;
import static testsupport.SettingsUi.startMain;
import static testsupport.SettingsUi.text;
import static testsupport.SettingsUi.texts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeatherOpen;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.core.weather.module.data.WeatherRepository;
import app.version.VersionManager;
import testsupport.AppRestart;
import testsupport.SavedCity;
import testsupport.SettingsUi;
import testsupport.StandIn;
import weather.local.weather.forecast.channel.R;
import weather.server.WeatherServer;

/**
 * The settings screen through its real rows (android:onClick="settingClick") and the dialogs they
 * open, against the weather stand-in: each choice is stored and shows where the code reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2400dp")
public class SettingActivityTest {
    /**
     * Id of the previous tap, compared by tap to decide whether it must wait; it is static, so
     * setUp sets it back to 0 to keep a test's first tap from waiting on the last tap of the
     * previous test.
     */
    private static int lastTapped;
    private WeatherServer server;
    /**
     * Taken only after the restart and reset, so it is not a handle obtained before them.
     */
    private WeatherPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Restarting and resetting before every test keeps one test's stored choices out of the
        // next; aChoiceCancelledInADialogChangesNothing relies on the defaults this gives
        // (temperature unit 0, server alerts 1, push hour -1).
        AppRestart.restart();
        SettingsUi.resetSettings();
        prefs = WeatherPreferences.getInstance();
        lastTapped = 0;
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /** Settings as the menu starts it (AndroidUtil.start: a plain intent). */
    private static ActivityController<SettingActivity> openSettings() {
        // setup() takes the activity through create, start and resume, so its rows are laid out
        // and clickable before the first tap.
        return Robolectric.buildActivity(SettingActivity.class, new Intent()).setup();
    }

    /** Taps a view as a user would: ClickThrottle drops a second tap on one id within a real second. */
    private static void tap(Activity activity, int id) {
        // Only a repeat of the same id waits, and different ids go through at once;
        // notificationRowSwitchesTheOngoingNotification taps notification_view three times in a
        // row, so the second and third taps each sleep a second.
        if (id == lastTapped) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test rather than letting the tap through early,
                // where the throttle could drop it.
                throw new AssertionError(e);
            }
        }
        lastTapped = id;
        activity.findViewById(id).performClick();
        // Running the posted work here means the next assertion sees the opened dialog or the
        // stored value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the list dialog that is showing. */
    private static void pick(int position) {
        // The latest dialog is the one the preceding tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.unit_recyclerview);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a row the list currently shows.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fahrenheitAndTheTwelveHourClockShowOnTheMainPage() {
        City paris = SavedCity.save(WeatherRepository.DEFAULT_SOURCE, "623")[0];
        MainActivity main = startMain(paris);
        // Baseline before any change: Celsius rounded to a whole number and a 24-hour "HH:00" hour
        // label; size > 2 guards the get(1).
        double celsius = paris.getCurrentWeather().getTemperature();
        assertEquals(String.valueOf(Math.round(celsius)), text(main, R.id.current_temperature));
        List<String> hours = texts(main.getWindow().getDecorView(), R.id.hours_time);
        assertTrue(hours.toString(), hours.size() > 2 && hours.get(1).matches("\\d\\d:00"));

        SettingActivity settings = openSettings().get();
        tap(settings, R.id.unit_setting_temperature_view);
        pick(1);
        tap(settings, R.id.unit_setting_time_view);
        // List positions are not the stored values: row 2 of the time dialog stores unit 1, as
        // asserted below.
        pick(2);
        // Gives the main page time to redraw with the new units before it is read.
        idle(500);

        assertEquals(1, prefs.getUnitSetting("unit_temperature"));
        assertEquals(1, prefs.getUnitSetting("unit_time"));
        assertEquals("°F", text(settings, R.id.unit_setting_temperature_text));
        assertTrue(text(settings, R.id.unit_setting_time_text).matches("\\d{1,2}:\\d\\d (AM|PM)"));
        // Rounding comes after the conversion: 20.4 °C gives 20.4 * 1.8 + 32 = 68.72, shown as 69,
        // while rounding first would give 68.
        assertEquals(String.valueOf(Math.round(celsius * 1.8 + 32)), text(main, R.id.current_temperature));
        hours = texts(main.getWindow().getDecorView(), R.id.hours_time);
        assertTrue(hours.toString(), hours.get(1).matches("\\d{1,2} (AM|PM)"));
        // The daily card's first day, high/low.
        OneDayWeather day = paris.getM10DayWeather().get(0);
        // The first daily card uses the same conversion for its high and low, joined as
        // "high°/low°".
        assertEquals(Math.round(day.getMaxTemperature() * 1.8 + 32) + "°/" + Math.round(day.getMinTemperature() * 1.8 + 32) + "°",
                texts(main.getWindow().getDecorView(), R.id.daily_temperature).get(0));
    }

    @Test
    public void windPressureAndDateUnitsShowOnTheDetailScreen() {
        City paris = SavedCity.save(WeatherRepository.DEFAULT_SOURCE, "623")[0];
        MainActivity main = startMain(paris);
        SettingActivity settings = openSettings().get();
        tap(settings, R.id.unit_setting_windspeed_view);
        pick(2);
        tap(settings, R.id.unit_setting_pressure_view);
        pick(4);
        tap(settings, R.id.unit_setting_date_view);
        pick(1);
        assertEquals("m/s", text(settings, R.id.unit_setting_windspeed_text));
        assertEquals("inHg", text(settings, R.id.unit_setting_pressure_text));
        // The row shows today in the pattern the other screens use for the stored choice.
        assertEquals(DateUtils.formatDateByUnit(System.currentTimeMillis(), null), text(settings, R.id.unit_setting_date_text));

        // start() on a Robolectric activity only records the intent; the shadow hands it back and
        // it is built here into the detail screen.
        CurrentWeatherActivity.start(main, paris);
        Intent detail = shadowOf(main).getNextStartedActivity();
        CurrentWeatherActivity screen = Robolectric.buildActivity(CurrentWeatherActivity.class, detail).setup().get();
        idle(500);
        List<String> values = texts(screen.getWindow().getDecorView(), R.id.value);
        // The factor 5/18 turns km/h into m/s, e.g. 36 * 5 / 18 = 10, shown as "10m/s".
        String wind = Math.round(paris.getCurrentWeather().getWindSpeed() * 5 / 18) + "m/s";
        assertTrue(values.toString(), values.contains(wind));
        // Pressure in inHg is matched by pattern, e.g. "29.92inHg", with two whole digits and at
        // least one decimal.
        assertTrue(values.toString(), values.stream().anyMatch(v -> v.matches("\\d\\d\\.\\d+inHg")));
    }

    @Test
    @Config(qualifiers = "fr-w320dp-h2400dp")
    public void englishSwitchRecreatesTheScreenInEnglishAndReloadsTheWeather() {
        City paris = SavedCity.save(WeatherRepository.DEFAULT_SOURCE, "623")[0];
        // The city is saved while the device locale is French, so its weather starts in French.
        assertEquals("fr", paris.getCurrentWeather().getLanguage());
        ActivityController<SettingActivity> controller = openSettings();
        SettingActivity before = controller.get();
        assertEquals("fr", before.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // One tap both stores English and recreates the screen; no dialog is involved.
        tap(before, R.id.language_options_view);

        assertTrue(prefs.isUseEnglish());
        // After recreation the controller returns the new instance, so assertNotSame proves the
        // screen was rebuilt.
        SettingActivity after = controller.get();
        assertNotSame(before, after);
        assertEquals("en", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(after.findViewById(R.id.language_switch).isSelected());
        StandIn.idleUntil(() -> "en".equals(paris.getCurrentWeather().getLanguage()), "the weather in English");
    }

    @Test
    public void dailyPushTimeAndCityAreStored() {
        SavedCity.save(WeatherRepository.DEFAULT_SOURCE, "623");
        SettingActivity settings = openSettings().get();
        // Defaults: no time is set, and the city row stays hidden until one is.
        assertEquals("Not remind", text(settings, R.id.daily_push_text));
        assertEquals(View.GONE, settings.findViewById(R.id.daily_push_city_view).getVisibility());

        // Without the overlay permission the row asks for it; the picker opens once it is granted.
        ShadowSettings.setCanDrawOverlays(false);
        tap(settings, R.id.daily_push_view);
        assertEquals("Open overlay permission", ShadowToast.getTextOfLatestToast());
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result is RESULT_CANCELED, yet the picker still opens, so the screen checks the
        // permission again rather than the result code.
        shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED, null);

        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.time_picker);
        time.setHour(7);
        time.setMinute(5);
        // A direct performClick skips tap's looper idle; the values asserted next are therefore
        // stored synchronously by the OK button.
        picker.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(7, prefs.getDailyPushHours());
        assertEquals(5, prefs.getDailyPushMinutes());
        assertEquals("07:05", text(settings, R.id.daily_push_text));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.daily_push_city_view).getVisibility());
        // Before any city is chosen, the push city reads "Current location".
        assertEquals("Current location", text(settings, R.id.daily_push_city_text));

        tap(settings, R.id.daily_push_city_view);
        // Row 1 is the saved city, key "623".
        pick(1);
        assertEquals("623", prefs.getDailyPushCityKey());
        assertEquals("Paris", text(settings, R.id.daily_push_city_text));

        tap(settings, R.id.daily_push_view);
        // "Not remind" clears both settings: the hour goes back to -1, the city key to empty, and
        // the city row is hidden again.
        ShadowDialog.getLatestDialog().findViewById(R.id.not_remind).performClick();
        assertEquals(-1, prefs.getDailyPushHours());
        assertEquals("", prefs.getDailyPushCityKey());
        assertEquals("Not remind", text(settings, R.id.daily_push_text));
        assertEquals(View.GONE, settings.findViewById(R.id.daily_push_city_view).getVisibility());
    }

    @Test
    public void aChoiceCancelledInADialogChangesNothing() {
        // With the permission already granted, the push row opens the time picker directly instead
        // of asking first.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<SettingActivity> controller = openSettings();
        SettingActivity settings = controller.get();
        // All six ids differ, so the loop's taps never wait on the throttle.
        int[] rows = {R.id.unit_setting_temperature_view, R.id.unit_setting_font_size_view, R.id.weather_temp_remind_view,
                R.id.server_weather_alerts_view, R.id.setting_data_source_view, R.id.daily_push_view};
        for (int row : rows) {
            tap(settings, row);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            if (row == R.id.daily_push_view) {
                ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(9);
                dialog.findViewById(R.id.dialog_button_cancel).performClick();
            } else {
                if (row == R.id.setting_data_source_view) {
                    // A tapped source only moves the mark; the choice waits for the confirm button.
                    ((RecyclerView) dialog.findViewById(R.id.unit_recyclerview)).getChildAt(1).performClick();
                }
                dialog.cancel();
            }
            // Dismissal is posted, so the looper is idled before isShowing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }

        assertEquals(0, prefs.getUnitSetting("unit_temperature"));
        assertEquals(0, prefs.getUnitSetting("unit_font_size"));
        assertEquals(0, prefs.getTempRemindLimit());
        assertEquals(1, prefs.getServerWeatherAlerts());
        assertEquals(WeatherRepository.DEFAULT_SOURCE, WeatherRepository.getInstance().getCurrentSourceKey());
        assertEquals(-1, prefs.getDailyPushHours());
        // The same instance shows that no cancelled choice, such as font size, recreated the
        // screen.
        assertSame(settings, controller.get());
        assertEquals("°C", text(settings, R.id.unit_setting_temperature_text));
        assertEquals("Off", text(settings, R.id.weather_temp_remind_info));
        assertEquals("World Weather Online", text(settings, R.id.setting_data_source_text));
        assertEquals("Not remind", text(settings, R.id.daily_push_text));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void fontSizeRecreatesTheScreenAtTheChosenScale() {
        ActivityController<SettingActivity> controller = openSettings();
        SettingActivity before = controller.get();
        // Scrolled before choosing, so the recreated screen can be checked for the same offset.
        before.findViewById(R.id.scroll_view).scrollTo(0, 300);
        tap(before, R.id.unit_setting_font_size_view);
        // Row 5 is "Largest", which maps to a font scale of 1.3.
        pick(5);

        assertEquals(5, prefs.getUnitSetting("unit_font_size"));
        SettingActivity after = controller.get();
        assertNotSame(before, after);
        assertEquals(1.3f, after.getResources().getConfiguration().fontScale, 0.001f);
        assertEquals("Largest", text(after, R.id.unit_setting_font_size_text));
        // The restored scroll is applied after layout, hence the idle before reading it.
        idle(100);
        assertEquals(300, after.findViewById(R.id.scroll_view).getScrollY());
        // A newly built, unrelated activity also gets 1.3, so the scale applies beyond the
        // settings screen.
        ModeActivity next = Robolectric.buildActivity(ModeActivity.class, new Intent()).setup().get();
        assertEquals(1.3f, next.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void notificationRowSwitchesTheOngoingNotification() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Set before opening, so the row starts switched on and shows "Hourly weather".
        prefs.setNotificationType(1);
        SettingActivity settings = openSettings().get();
        assertTrue(settings.findViewById(R.id.notification_switch).isSelected());
        assertEquals("Hourly weather", text(settings, R.id.notification_style_text));
        // Cleared so the next started service is the one the tap starts.
        shadowOf(app).clearStartedServices();

        tap(settings, R.id.notification_view);
        assertFalse(prefs.isNotificationSwitchOn());
        assertFalse(settings.findViewById(R.id.notification_switch).isSelected());
        assertFalse(settings.findViewById(R.id.notification_style_view).isEnabled());
        assertEquals("action_hide_notification", shadowOf(app).getNextStartedService().getAction());

        // Turning it on needs the permission: without it, it is asked for and nothing changes.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        tap(settings, R.id.notification_view);
        assertFalse(prefs.isNotificationSwitchOn());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        tap(settings, R.id.notification_view);
        assertTrue(prefs.isNotificationSwitchOn());
        assertTrue(settings.findViewById(R.id.notification_style_view).isEnabled());
        assertEquals("action_show_notification", shadowOf(app).getNextStartedService().getAction());
        tap(settings, R.id.notification_style_view);
        // The style row opens an activity told by the "key_goto_type" extra which page to show.
        assertEquals("type_notification", shadowOf(settings).getNextStartedActivity().getStringExtra("key_goto_type"));
    }

    @Test
    public void themeRowOpensMainStyleWhoseChoiceTheRowShows() {
        SettingActivity settings = openSettings().get();
        assertEquals("Simple", text(settings, R.id.theme_style_text));
        // The row's label keeps its room beside the value.
        assertTrue(((ViewGroup) settings.findViewById(R.id.theme_style_view)).getChildAt(0).getWidth() > 0);
        tap(settings, R.id.theme_style_view);
        Intent started = shadowOf(settings).getNextStartedActivity();
        MainStyleActivity style = Robolectric.buildActivity(MainStyleActivity.class, started).setup().get();
        assertTrue(style.findViewById(R.id.checkbox_simple).isSelected());

        // Choosing on the style screen updates the settings row without reopening settings.
        style.findViewById(R.id.layout_circle).performClick();
        assertEquals(1, prefs.getMainTheme());
        assertTrue(style.findViewById(R.id.checkbox_circle).isSelected());
        assertEquals("Circle", text(settings, R.id.theme_style_text));
    }

    @Test
    public void temperatureReminderAndServerAlertLevel() {
        SettingActivity settings = openSettings().get();
        tap(settings, R.id.weather_temp_remind_view);
        // Row 6 stores limit 6, and the text reads 10°: the stored value is an index, not degrees.
        pick(6);
        assertEquals(6, prefs.getTempRemindLimit());
        assertEquals("Remind me when tomorrow is 10° warmer or 10° colder", text(settings, R.id.weather_temp_remind_info));

        // Alert level 2 needs the overlay permission: asked for first, stored once it is granted.
        ShadowSettings.setCanDrawOverlays(false);
        tap(settings, R.id.server_weather_alerts_view);
        // Level 2 is not stored yet: the value stays 1 and the permission is requested.
        pick(2);
        assertEquals(1, prefs.getServerWeatherAlerts());
        assertEquals("Notification push", text(settings, R.id.server_weather_alerts));
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Once the permission is granted, the pending level 2 is stored even though the result is
        // RESULT_CANCELED.
        assertEquals(2, prefs.getServerWeatherAlerts());
        assertEquals("Dialog and notification push", text(settings, R.id.server_weather_alerts));
    }

    @Test
    public void updateRowsAndPrivacyPolicy() {
        SettingActivity settings = openSettings().get();
        tap(settings, R.id.hide_update_reminder);
        assertTrue(VersionManager.getInstance().isHideUpdateReminder());
        assertTrue(settings.findViewById(R.id.hide_update_reminder_switch).isSelected());

        tap(settings, R.id.app_update_new);
        // The check reports the current version as latest and hides the new-version badge.
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, settings.findViewById(R.id.app_update_new_image).getVisibility());

        tap(settings, R.id.privacy_policy_view);
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataSourceDialogSwitchesTheSourceAndReloadsEveryCity() {
        City paris = SavedCity.save(WeatherRepository.DEFAULT_SOURCE, "623")[0];
        SettingActivity settings = openSettings().get();
        tap(settings, R.id.setting_data_source_view);
        Dialog sources = ShadowDialog.getLatestDialog();
        ((RecyclerView) sources.findViewById(R.id.unit_recyclerview)).getChildAt(1).performClick();
        sources.findViewById(R.id.confirm).performClick();

        assertEquals(WeatherRepository.SOURCE_OPEN, WeatherRepository.getInstance().getCurrentSourceKey());
        assertEquals("OpenWeather", text(settings, R.id.setting_data_source_text));
        // Confirming a new source shows a loading dialog while every saved city is refetched.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The reload is done when the city's current weather becomes OpenWeather's type; the extra
        // idle lets the loading dialog close.
        StandIn.idleUntil(() -> paris.getCurrentWeather() instanceof CurrentWeatherOpen, "OpenWeather's weather");
        idle(600);
        assertFalse(loading.isShowing());

        // AccuWeather asks for a rewarded ad first; the ad stand-in answers "not rewarded".
        tap(settings, R.id.setting_data_source_view);
        sources = ShadowDialog.getLatestDialog();
        ((RecyclerView) sources.findViewById(R.id.unit_recyclerview)).getChildAt(0).performClick();
        sources.findViewById(R.id.confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WeatherRepository.SOURCE_OPEN, WeatherRepository.getInstance().getCurrentSourceKey());
        assertEquals("OpenWeather", text(settings, R.id.setting_data_source_text));
    }
}
