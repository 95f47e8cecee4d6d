/*
 * Drives the app under Robolectric to check its notifications. It covers the ongoing notification
 * in the styles picked on WidgetStyleActivity, the notification permission asked at first start,
 * the weather alert of the located city, the temperature-change reminder and the daily push
 * scheduled through WorkManager. The AppSession rule wraps each test. setUp fetches the
 * NotificationManager, and tearDown closes WorkManager's database and restores the default time
 * zone that some tests change. The helpers advance the main looper (idle), run the service starts
 * the app queued and read the ongoing notification (ongoing), inflate RemoteViews (apply), and
 * load the widget city's weather until the repository has no pending request (load).
 */
package app.city.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.prisario.weather.activity.AlertListActivity;
import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.activity.SettingActivity;
import com.prisario.weather.activity.WidgetStyleActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.module.push.DailyPushWorker;
import com.prisario.weather.module.push.PushHelper;
import com.prisario.weather.service.NotificationService;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.common.weather.module.notice.AlertDetail;
import app.core.weather.module.data.WeatherRepository;
import testsupport.AppSession;
import testsupport.SavedCity;
import testsupport.StandIn;
import weather.local.weather.forecast.channel.R;

/**
 * The ongoing notification and its permission, the alert notification, the temperature reminder
 * and the daily push.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Rule
    public final AppSession session = new AppSession();
    private Application app;
    private NotificationManager notifications;
    /**
     * Captured when the test instance is created, before a test sets another zone, so tearDown can
     * put the original back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // WorkManagerImpl.getInstance() is null when nothing in the test initialised WorkManager,
        // so the database is closed only when one exists.
        if (WorkManagerImpl.getInstance() != null) {
            WorkManagerImpl.getInstance().getWorkDatabase().close();
        }
        TimeZone.setDefault(zone);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets NotificationService's delay pass and runs the starts the app asked of it. */
    private Notification ongoing() {
        // Robolectric only records started services, so each queued intent is built into
        // NotificationService and given onStartCommand here. The notification is then read by its
        // id, 90327. A null result means it was cancelled or never posted.
        idle(5000);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        }
        return shadowOf(notifications).getNotification(90327);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View apply(RemoteViews views) {
        return views.apply(app, new FrameLayout(app));
    }

    /** Loads the widget city's weather as WeatherRefreshManager does at its hours, up to its event. */
    private City load() {
        // The city is read before loading so that the wait checks the pending request of that same
        // city under WeatherRefreshManager.TAG.
        City city = WeatherRefreshManager.getInstance().getCurrentCity();
        WeatherRefreshManager.getInstance().loadWeather(true);
        StandIn.idleUntil(() -> !WeatherRepository.getInstance().isRequestPending(WeatherRefreshManager.TAG, city), "the load");
        return city;
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void theNotificationStylePageShowsTheOngoingNotificationInEachStyle() {
        // Saves Paris (key 623) from SOURCE_WORLD and takes the first saved City, whose name and
        // temperature make up the expected title.
        City city = SavedCity.save(WeatherRepository.SOURCE_WORLD, "623")[0];
        String temperature = WeatherUnits.getInstance().formatTemperature(city.getCurrentWeather().getTemperature(), false);
        Intent intent = new Intent(app, WidgetStyleActivity.class).putExtra("key_goto_type", "type_notification");
        Activity page = Robolectric.buildActivity(WidgetStyleActivity.class, intent).setup().get();

        // Theme 2: the hourly style, its six columns from the current hour of weather loaded 2 h ago.
        for (OneHoursWeather hour : city.getM24HoursWeather()) {
            // Shifting every hourly row back by 2 hours makes the list start two hours before the
            // current hour. The current hour therefore sits at index 2, and the sixth column shows
            // index 2 + 5 = 7.
            hour.setDate(hour.getDate() - 7200000L);
        }
        // Clicking a theme makes the app post the ongoing notification again. ongoing() then runs
        // the service and returns what it posted.
        page.findViewById(R.id.notification_theme_2).performClick();
        Notification notification = ongoing();
        assertEquals("Paris " + temperature, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(temperature, text(apply(notification.contentView), R.id.notification_temperature));
        assertEquals(R.layout.layout_notification_hours_big, notification.bigContentView.getLayoutId());
        long sixth = city.getM24HoursWeather().get(2 + 5).getDate();
        assertEquals(DateUtils.formatTimeWithAmPm(sixth, city, true, true), text(apply(notification.bigContentView), R.id.notification_date6));

        // Theme 3 at night: tomorrow and the day after, in the dark layout.
        RuntimeEnvironment.setQualifiers("+night");
        // With night qualifiers set, theme 3 must pick the dark two-days layout.
        page.findViewById(R.id.notification_theme_3).performClick();
        notification = ongoing();
        assertEquals(R.layout.layout_notification_two_days_big_dark, notification.bigContentView.getLayoutId());
        List<OneDayWeather> days = city.getM10DayWeather();
        // Tomorrow and the day after are taken relative to the index of today's entry in the
        // 10-day list, rather than assuming today is at index 0.
        int today = days.indexOf(CityManager.getInstance().getTodayWeather(city));
        View twoDays = apply(notification.bigContentView);
        assertEquals(WeatherUnits.getInstance().formatDailyTemperature(days.get(today + 1)), text(twoDays, R.id.notification_tomorrow_temp));
        assertEquals(WeatherUnits.getInstance().formatDailyTemperature(days.get(today + 2)), text(twoDays, R.id.notification_after_temp));

        // Switched off: the service goes with its notification.
        WeatherPreferences.getInstance().setNotificationSwitch(false);
        // With the switch off, refreshing must leave no ongoing notification once the queued
        // service starts have run.
        NotificationService.refreshNotification(false);
        assertNull(ongoing());
    }

    @Test
    public void theFirstStartAsksThePermissionARefusalLeadsToTheSettingsWhereAllowingShowsIt() {
        SavedCity.save(WeatherRepository.SOURCE_WORLD, "623");
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // 1500 ms lets the first-run units dialog appear. After it is dismissed, idle(0) runs the
        // posted tasks that are due, which request the permission.
        idle(1500);
        // Closing the first-run units dialog asks for the permission.
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // 30913 is the request code the activity asks with. The result below is delivered with the
        // same code.
        assertEquals(30913, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // A denial makes the activity open the app's notification settings for a result, which the
        // next line reads.
        main.onRequestPermissionsResult(30913, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // Granting the permission before the settings screen returns acts out the user allowing it
        // there. The activity must then show the ongoing notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertNotNull(ongoing());
    }

    @Test
    public void anAlertOfTheLocatedCityIsNotifiedOnceAndAtLevelTwoAlsoPopsUp() {
        // Saves city 254946 from SOURCE_ACCU and marks it as the located city, which the alert
        // check applies to.
        City city = SavedCity.save(WeatherRepository.SOURCE_ACCU, "254946")[0];
        city.setLocation(true);
        String title = city.getAlerts().get(0).getDescription();
        // The saved city's weather came before the alert; the widget city's hourly load brings it.
        city.setAlerts(new ArrayList<>());
        // Alert setting 2, which per the test name also brings up the pop-up on top of the
        // notification.
        WeatherPreferences.getInstance().setServerWeatherAlerts(2);
        load();
        // 9527 is the alert notification's id. Its title must be the description of the city's
        // first alert.
        Notification alert = shadowOf(notifications).getNotification(9527);
        assertEquals(title, alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The content intent must open AlertListActivity with the city's key in the city_param
        // extra.
        Intent opens = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(AlertListActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("254946", opens.getStringExtra("city_param"));
        // Level 2: the pop-up over any screen, its button opening the same list.
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp instanceof AlertDetail);
        assertEquals(title, text(popUp.getWindow().getDecorView(), R.id.dialog_title));
        popUp.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(AlertListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After cancelling, a second load with the same alert must post nothing under 9527, so an
        // alert is notified only once.
        notifications.cancelAll();
        load();
        assertNull(shadowOf(notifications).getNotification(9527));
    }

    /** Loads the weather, gives tomorrow a high of today's plus change, and lets the check run. */
    private boolean remindsOf(double change) {
        // Cleared first so that a reminder left by an earlier call cannot make this call return
        // true.
        notifications.cancelAll();
        City city = load();
        List<OneDayWeather> days = city.getM10DayWeather();
        OneDayWeather today = CityManager.getInstance().findDayWeather(city, days);
        OneDayWeather tomorrow = days.get(days.indexOf(today) + 1);
        // Only the high changes. The low is copied from today so that it adds no change of its
        // own.
        tomorrow.setMaxTemperature(today.getMaxTemperature() + change);
        tomorrow.setMinTemperature(today.getMinTemperature());
        // 2000 ms lets the reminder check run. 20200608 is the reminder's notification id.
        idle(2000);
        return shadowOf(notifications).getNotification(20200608) != null;
    }

    /** A zone where it is now the hour and some minutes (Etc/GMT+n is n hours behind). */
    private static TimeZone zoneAt(int hour) {
        // The current UTC hour minus the wanted hour. At 15 UTC, hour 19 gives -4, which is
        // Etc/GMT-4, four hours ahead, where it is 19. Results below -12 wrap by 24: at 2 UTC,
        // hour 19 gives -17, which becomes 7, Etc/GMT+7, where it is 19 of the previous day.
        long behind = System.currentTimeMillis() / 3600000 % 24 - hour;
        behind = behind < -12 ? behind + 24 : behind;
        return TimeZone.getTimeZone("Etc/GMT" + (behind >= 0 ? "+" : "") + behind);
    }

    @Test
    public void aChangeOfTheLimitOrMoreTomorrowIsRemindedOnceADayBetween18And21() {
        SavedCity.save(WeatherRepository.SOURCE_WORLD, "623");
        // Row 2 of the reminder dialog: 6 degrees.
        WeatherPreferences.getInstance().setTempRemindLimit(2);
        TimeZone.setDefault(zoneAt(19));
        // +5 is under the 6-degree limit, so there is no reminder. -6 reaches it, so a drop counts
        // as well as a rise, and the text names the limit, 6. Then +8 gives nothing, because a
        // reminder was already posted that day.
        assertFalse(remindsOf(5));
        assertTrue(remindsOf(-6));
        Notification reminder = shadowOf(notifications).getNotification(20200608);
        assertEquals(app.getString(R.string.temp_remind_message, WeatherUnits.getInstance().formatTemperatureDegree(6)),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(remindsOf(8));

        // At noon nothing is reminded.
        TimeZone.setDefault(zoneAt(12));
        // Even with city 623's own limit set to "0", an 8-degree change gives no reminder at 12,
        // which lies outside the 18 to 21 window.
        WeatherPreferences.getInstance().setCityTempRemindLimit("623", "0");
        assertFalse(remindsOf(8));
    }

    /** Picks a push time in the settings, or "not remind" with a negative hour. */
    private static void pickPushTime(SettingActivity settings, int hour, int minute) {
        settings.findViewById(R.id.daily_push_view).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.time_picker);
        // A negative hour still needs a valid picker value, so 0 is set and the not_remind button
        // is clicked instead of OK.
        time.setHour(Math.max(hour, 0));
        time.setMinute(minute);
        picker.findViewById(hour < 0 ? R.id.not_remind : R.id.dialog_button_ok).performClick();
    }

    private WorkInfo pushWork() throws Exception {
        // Looks up the work by PushHelper.WORK_NAME. The assertion requires exactly one entry
        // under that name.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(PushHelper.WORK_NAME).get();
        assertEquals(1, work.size());
        return work.get(0);
    }

    @Test
    public void theDailyPushTimeSchedulesTheWorkerWhichPostsThePushCitysWeather() throws Exception {
        // Saves Paris and London (328328) and keeps London, the second, whose weather the push
        // must show.
        City london = SavedCity.save(WeatherRepository.SOURCE_WORLD, "623", "328328")[1];
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        pickPushTime(settings, 8, 30);
        // The push city: London (after "current location" and Paris).
        settings.findViewById(R.id.daily_push_city_view).performClick();
        // Runs the due tasks so the city dialog is shown before its RecyclerView is read.
        idle(0);
        RecyclerView cities = ShadowDialog.getLatestDialog().findViewById(R.id.unit_recyclerview);
        cities.findViewHolderForAdapterPosition(2).itemView.performClick();

        // Once a day, first at the next 08:30 of London.
        WorkInfo work = pushWork();
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        // Off the main thread, where WorkManager's database refuses queries.
        WorkSpec spec = CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao()
                .getWorkSpec(work.getId().toString())).get();
        assertEquals(DailyPushWorker.class.getName(), spec.workerClassName);
        // The work runs DailyPushWorker with a one-day interval.
        assertEquals(TimeUnit.DAYS.toMillis(1), spec.intervalDuration);
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/London"));
        ZonedDateTime next = now.withHour(8).withMinute(30).withSecond(0).withNano(0);
        next = next.isAfter(now) ? next : next.plusDays(1);
        // Worked case: at 09:00 London time the next 08:30 is tomorrow, about 23.5 h away. The
        // 60000 ms tolerance covers the time that passed between scheduling and this check.
        assertEquals(next.toInstant().toEpochMilli() - System.currentTimeMillis(), spec.initialDelay, 60000);

        // At its time the service posts the push; started for it alone, it goes again.
        WeatherPreferences.getInstance().setNotificationSwitch(false);
        // Minimal WorkerParameters: a random id, empty input and the default worker factory. The
        // remaining fields are null or 0, since doWork is called directly.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(), null, 0,
                null, null, WorkerFactory.getDefaultWorkerFactory(), null, null);
        assertEquals(ListenableWorker.Result.success(), new DailyPushWorker(app, parameters).doWork());
        // With the switch off, the service started for the push must not leave the ongoing
        // notification. The push itself is under id 90328, titled with London's name and
        // temperature.
        assertNull(ongoing());
        Notification push = shadowOf(notifications).getNotification(90328);
        String temperature = WeatherUnits.getInstance().formatTemperature(london.getCurrentWeather().getTemperature(), false);
        assertEquals("London " + temperature, push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // "Not remind" cancels it (a second tap on the row within a second is dropped).
        Thread.sleep(1000);
        pickPushTime(settings, -1, 0);
        // Choosing "not remind" leaves the unique work in the CANCELLED state, rather than
        // removing it.
        assertEquals(WorkInfo.State.CANCELLED, pushWork().getState());
        // Takes the settings activity through pause, stop and destroy before the test ends.
        controller.pause().stop().destroy();
    }
}
