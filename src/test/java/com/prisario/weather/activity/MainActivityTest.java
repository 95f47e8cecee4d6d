/*
 * Drives WelcomeActivity and MainActivity under Robolectric against a WeatherServer that StandIn
 * starts before each test and stops after, with AppRestart.restart resetting the app between
 * tests. Each test saves cities through SavedCity, opens screens with start or throughSplash, then
 * acts through gestures, clicks or permission results and checks texts, visibilities, started
 * intents and the ongoing notification. The start helper records every controller in started so
 * tearDown can destroy it, and end destroys one early so a test can restart the app and open a
 * fresh main screen. Most waits idle the main looper for a fixed time; StandIn.idleUntil waits for
 * conditions such as no pending weather request.
 */
package com.prisario.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.weather.base.MyApplication;
import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.City;
import com.prisario.weather.service.NotificationService;
import com.prisario.weather.utils.WeatherPreferences;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.city.db.CityDao;
import app.city.manager.CityManager;
import app.city.manager.PendingIntentFactory;
import app.core.weather.module.data.WeatherRepository;
import app.weather.holder.DailyWeatherListHolder;
import app.weather.holder.HourlyWeatherHolder;
import app.weather.holder.PrecipitationViewHolder;
import app.weather.holder.WindHolder;
import app.weather.pager.CurrentCityPager;
import lib.base.app.AppContext;
import testsupport.AppRestart;
import testsupport.SavedCity;
import testsupport.StandIn;
import weather.local.weather.forecast.channel.R;
import weather.server.CityData;
import weather.server.WeatherServer;

/**
 * The start and the main screen: launcher, splash, the city pages and their cards, the toolbar,
 * the drawer and the first-run locate prompt, against the weather stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MainActivityTest {
    /**
     * City keys passed to SavedCity.save and CityData.byKey; tests compare them with getCityKey
     * and with the city_param extra of started intents.
     */
    private static final String PARIS = "623";
    private static final String BERGEN = "254946";

    /**
     * Reassigned when a test stops the server and starts a new one, so tearDown stops whichever
     * one is current.
     */
    private WeatherServer server;
    /**
     * Main-screen controllers in the order start created them; end removes one, and tearDown
     * destroys every one still listed.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppRestart.restart();
    }

    @After
    public void tearDown() {
        // Live activities stay registered on the bus: end them before the next test.
        for (ActivityController<?> controller : started) {
            // Pause, stop and destroy run in lifecycle order so each live screen leaves the bus
            // before the next test builds new ones.
            controller.pause().stop().destroy();
        }
        StandIn.stop(server);
    }

    @Test
    public void theLauncherIntentPassesTheSplashToTheMainPageWithTheCitysWeather() {
        City paris = SavedCity.save(WeatherRepository.SOURCE_WORLD, PARIS)[0];
        // The splash reads the cached weather of the saved cities.
        paris.setCurrentWeather(null);
        // With the server stopped, the condition passed to throughSplash can only be met from the
        // saved cache, not from a fresh reply.
        StandIn.stop(server);
        Intent next = throughSplash(PendingIntentFactory.createLauncherIntent(app()), () -> paris.getCurrentWeather() != null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // By the time the splash hands on, it has published four dynamic shortcuts.
        assertEquals(4, ShortcutManagerCompat.getDynamicShortcuts(app()).size());

        MainActivity main = start(next);
        assertEquals("Paris", text(main, R.id.title_city));
        // The header shows the rounded temperature with no unit: 12.6 gives "13".
        assertEquals(String.valueOf(Math.round(paris.getCurrentWeather().getTemperature())), text(main, R.id.current_temperature));
        View hourly = card(main, HourlyWeatherHolder.class).itemView;
        TextView firstHour = hourly.findViewById(R.id.hours_time);
        // The hourly card labels its first column "Now" instead of a clock time.
        assertEquals("Now", firstHour.getText().toString());
        // The temperature curve runs under all the hours of the card.
        assertTrue(hourly.findViewById(R.id.hours_weather_chart).getWidth() > hourly.getWidth());
        RecyclerView days = card(main, DailyWeatherListHolder.class).itemView.findViewById(R.id.days_weather_recycler_view);
        // The card lists a week.
        assertEquals(7, days.getAdapter().getItemCount());
        TextView today = days.getChildAt(0).findViewById(R.id.daily_temperature);
        // The daily row reads "max°/min°" from rounded values: 21.4 and 12.5 give "21°/13°".
        assertEquals(Math.round(paris.getM10DayWeather().get(0).getMaxTemperature()) + "°/"
                + Math.round(paris.getM10DayWeather().get(0).getMinTemperature()) + "°", today.getText().toString());
        // Every card of the list has its content: none is left loading.
        RecyclerView cards = main.findViewById(R.id.main_weather_recyclerView);
        // Each position is scrolled in and the looper idled so its holder is laid out;
        // findViewHolderForAdapterPosition finds no holder for a position that isn't laid out.
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View loading = cards.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.progress_bar);
            // A card with no progress_bar at all passes as well as one whose bar is not visible.
            assertTrue("card " + i, loading == null || loading.getVisibility() != View.VISIBLE);
        }
    }

    @Test
    public void anAlertActionPassesThroughTheSplashToTheAlertScreen() {
        City bergen = SavedCity.save(WeatherRepository.SOURCE_ACCU, BERGEN)[0];
        // The main screen runs first, so the alert intent below reaches an existing screen through
        // onNewIntent.
        MainActivity main = start(throughSplash(PendingIntentFactory.createLauncherIntent(app()), null));

        Alert alert = bergen.getAlerts().get(0);
        // Bergen is passed both as the alert's city and as the next alert's city, which the last
        // assertion reads back from key_next_alert_city.
        Intent next = throughSplash(PendingIntentFactory.createAlertIntent(app(), bergen, alert, bergen), null);
        assertEquals(BERGEN, next.getStringExtra("city_param"));
        // The splash's intent is handed to the running main screen, which starts AlertActivity
        // from it.
        main.onNewIntent(next);
        Intent alertScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alertScreen.getComponent().getClassName());
        assertEquals(BERGEN, alertScreen.getStringExtra("city_param"));
        assertEquals(alert.getDescription(), ((Alert) alertScreen.getSerializableExtra("key_alert")).getDescription());
        assertEquals(BERGEN, ((City) alertScreen.getSerializableExtra("key_next_alert_city")).getCityKey());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoCitiesGiveTwoPagesAndTheTitleAndIndicatorFollowASwipe() {
        SavedCity.save(WeatherRepository.SOURCE_WORLD, BERGEN, PARIS);
        MainActivity main = start(new Intent(app(), MainActivity.class));
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // The two cities, then the page of cities to add.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Bergen", text(main, R.id.title_city));
        // Page 0 is shown, so the first dot of the indicator is the opaque one.
        assertEquals(0, brightDot(main));
        // Closing the first-run units dialog asks for the notification permission; once granted,
        // the ongoing notification shows the shown city.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ShadowDialog.getLatestDialog().dismiss();
        // The grant is recorded before the result call, since the result alone does not change
        // what the permission checks report; 0 in the result array is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.onRequestPermissionsResult(30913, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        assertTrue(ongoingTitle().startsWith("Bergen "));

        // A leftward swipe from 90% of the width across 80% of it: on a 360 px pager, from x 324
        // to x 36, enough to move one page on.
        gesture(pager, pager.getWidth() * 0.9f, pager.getHeight() / 2f, -pager.getWidth() * 0.8f, 0, null);

        assertEquals(1, pager.getCurrentItem());
        assertEquals("Paris", text(main, R.id.title_city));
        assertEquals(1, brightDot(main));
        // Swiping also changes the city CityManager reports as current, which the notification
        // then follows.
        assertEquals(PARIS, CityManager.getInstance().getCurrentCity().getCityKey());
        // The ongoing notification follows to the shown city.
        assertTrue(ongoingTitle().startsWith("Paris "));
    }

    @Test
    public void pullToRefreshRequestsFreshWeather() throws Exception {
        City paris = SavedCity.save(WeatherRepository.SOURCE_OPEN, PARIS)[0];
        MainActivity main = start(new Intent(app(), MainActivity.class));
        // The first day's creation time is kept so the wait below can tell a new reply from the
        // cached one.
        long before = paris.getM10DayWeather().get(0).getCreateTimeMillis();

        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        // A straight pull down of 600 px from near the top edge, which starts the refresh.
        gesture(refresh, refresh.getWidth() / 2f, 20, 0, 600, null);
        assertTrue(refresh.isRefreshing());
        // The spinner's view hands the pull on when its animation ends; Robolectric runs the
        // animation but doesn't call the view's end, so it is called as the platform would.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ImageView) {
                animationEnd.invoke(refresh.getChildAt(i));
            }
        }

        // Only a later creation time shows the reply came from the refresh request.
        StandIn.idleUntil(() -> paris.getM10DayWeather().get(0).getCreateTimeMillis() > before, "fresh weather");
        // Lets the refresh layout finish its closing animation before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(refresh.isRefreshing());
        assertEquals(String.valueOf(Math.round(paris.getCurrentWeather().getTemperature())), text(main, R.id.current_temperature));
    }

    @Test
    public void aDraggedCardKeepsItsPlaceAfterARestart() {
        SavedCity.save(WeatherRepository.SOURCE_WORLD, PARIS);
        MainActivity main = start(new Intent(app(), MainActivity.class));
        RecyclerView cards = main.findViewById(R.id.main_weather_recyclerView);
        RecyclerView.ViewHolder wind = card(main, WindHolder.class);
        RecyclerView.ViewHolder rain = card(main, PrecipitationViewHolder.class);
        int windAt = wind.getAdapterPosition();
        // Precondition of the drag: the precipitation card sits directly below the wind card.
        assertEquals(windAt + 1, rain.getAdapterPosition());

        // Press the precipitation card's handle and drag it up over the wind card.
        View handle = rain.itemView.findViewById(R.id.common_drag_icon);
        // The handle's centre is taken from window coordinates and made relative to the list,
        // because dispatchTouchEvent on the list expects its own coordinates.
        int[] handleAt = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(handleAt);
        cards.getLocationInWindow(listAt);
        // The long click runs while the finger is down and starts the drag; moving up by 1.25 card
        // heights carries the card past the wind card's middle.
        gesture(cards, handleAt[0] - listAt[0] + handle.getWidth() / 2f, handleAt[1] - listAt[1] + handle.getHeight() / 2f,
                0, -wind.itemView.getHeight() * 1.25f, () -> assertTrue(handle.performLongClick()));
        // The precipitation card now holds the wind card's old position.
        assertEquals(windAt, card(main, PrecipitationViewHolder.class).getAdapterPosition());

        // The controller is destroyed and dropped from started before the restart, so the new
        // screen reads the order back from storage.
        end(main);
        AppRestart.restart();
        main = start(new Intent(app(), MainActivity.class));
        assertEquals(windAt, card(main, PrecipitationViewHolder.class).getAdapterPosition());
        assertEquals(windAt + 1, card(main, WindHolder.class).getAdapterPosition());
    }

    @Test
    public void withNoCityTheLocatePromptAddsTheLocatedCity() {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With no city saved and GPS enabled, the main screen shows the locate prompt.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = start(new Intent(app(), MainActivity.class));
        View prompt = main.findViewById(R.id.location_layout);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(main.getString(R.string.no_city_add), text(main, R.id.title_city));

        // "OK" asks for the location permission; once granted, the city is located.
        main.findViewById(R.id.location_confirm).performClick();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both location permissions are granted, matching the two 0 entries of the result array.
        main.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0, 0});
        // The prompt stays up while the search runs, with its title switched to the searching
        // text.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(main.getString(R.string.searching_current_location), text(main, R.id.location_title));

        CityData.Row row = CityData.byKey(PARIS);
        // A fix at the stored coordinates of the Paris row, timed now, so locating resolves to
        // that city.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(row.latitude);
        fix.setLongitude(row.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        List<City> cities = CityManager.getInstance().getCities();
        // Waits until the first city is Paris and its weather has arrived.
        StandIn.idleUntil(() -> PARIS.equals(cities.get(0).getCityKey()) && cities.get(0).getCurrentWeather() != null, "the located city's weather");
        // Gives the screen time to hide the prompt and show the located city's page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The located city is flagged as location both in memory and in the rows CityDao stores.
        assertEquals(1, cities.size());
        assertTrue(cities.get(0).isLocation());
        List<City> stored = CityDao.getInstance().queryAll();
        assertEquals(PARIS, stored.get(0).getCityKey());
        assertTrue(stored.get(0).isLocation());
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals("Paris", text(main, R.id.title_city));
        assertEquals(String.valueOf(Math.round(cities.get(0).getCurrentWeather().getTemperature())), text(main, R.id.current_temperature));
    }

    @Test
    public void manageCitiesOnTheLocatePromptOpensTheCityScreen() {
        // No city is saved, so the locate prompt is showing.
        MainActivity main = start(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.location_management).performClick();
        assertEquals(EditCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The prompt is hidden only after this delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, main.findViewById(R.id.location_layout).getVisibility());
    }

    @Test
    public void withoutAFixTheLocatePromptGivesWayToTheCityScreen() {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Permission is granted and the network provider enabled before start, so locating begins
        // at once and the title shows the locating text.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = start(new Intent(app(), MainActivity.class));
        assertEquals(main.getString(R.string.locating), text(main, R.id.title_city));

        // The locate attempt gives up after 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(main.getString(R.string.no_city_add), text(main, R.id.title_city));
        assertEquals(EditCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, main.findViewById(R.id.location_layout).getVisibility());
        // Giving up adds no city.
        assertFalse(CityManager.getInstance().hasCities());
    }

    @Test
    public void withTheStandInDownThePageShowsTheNetworkErrorUntilRetried() throws Exception {
        StandIn.stop(server);
        // The city is added through CityManager directly, and its first request fails because no
        // server is running.
        City paris = SavedCity.city(CityData.byKey(PARIS));
        CityManager.getInstance().addCity(paris);
        MainActivity main = start(new Intent(app(), MainActivity.class));
        WeatherRepository repository = WeatherRepository.getInstance();
        // Waits for the failed request to finish before reading the error state.
        StandIn.idleUntil(() -> !repository.isRequestPending(CurrentCityPager.TAG, paris), "the failed request");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_weather_recyclerView).getVisibility());

        // The new server is kept in the field so tearDown stops it.
        server = StandIn.start();
        // The retry button requests again, now against a running server.
        main.findViewById(R.id.wifi_button).performClick();
        StandIn.idleUntil(() -> paris.getCurrentWeather() != null, "weather after retry");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, main.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(String.valueOf(Math.round(paris.getCurrentWeather().getTemperature())), text(main, R.id.current_temperature));
    }

    @Test
    public void theDrawerItemsStartTheirScreensForTheShownCity() {
        SavedCity.save(WeatherRepository.SOURCE_WORLD, PARIS);
        MainActivity main = start(new Intent(app(), MainActivity.class));
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        Toolbar toolbar = main.getToolbarLayout().getToolbar();
        // Every ImageButton child of the toolbar is clicked; the assertion below checks that this
        // opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer only reports itself open after time passes and a frame is drawn.
        frame(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Parallel arrays: index i gives the drawer item, the screen it starts, its city_param and
        // its key_goto_type, where null means the extra is absent.
        int[] items = {R.id.menu_city_manager, R.id.menu_nowadays, R.id.menu_hours_weather, R.id.menu_days_weather,
                R.id.menu_hours_rainfall, R.id.menu_mode, R.id.menu_icon, R.id.menu_widgets, R.id.menu_notification, R.id.menu_setting};
        Class<?>[] screens = {EditCityActivity.class, CurrentWeatherActivity.class, HoursWeatherDetailActivity.class, DaysWeatherDetailActivity.class,
                TwentyHourRainFallActivity.class, ModeActivity.class, WidgetStyleActivity.class, WidgetStyleActivity.class, WidgetStyleActivity.class, SettingActivity.class};
        String[] cityParams = {null, PARIS, PARIS, PARIS, PARIS, null, null, null, null, null};
        String[] gotoTypes = {null, null, null, null, null, null, "type_icon", "type_style", "type_notification", null};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(cityParams[i], intent.getStringExtra("city_param"));
            assertEquals(gotoTypes[i], intent.getStringExtra("key_goto_type"));
        }
        // Back with the drawer open closes the drawer and leaves the screen running.
        main.onBackPressed();
        frame(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theToolbarCountsTheCitysAlertsAndOpensThemAndTheRadar() {
        City bergen = SavedCity.save(WeatherRepository.SOURCE_ACCU, BERGEN)[0];
        MainActivity main = start(new Intent(app(), MainActivity.class));
        int alerts = bergen.getAlerts().size();
        assertTrue(alerts > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.alert_layout).getVisibility());
        // The count shows from two alerts on.
        assertEquals(alerts > 1 ? View.VISIBLE : View.GONE, main.findViewById(R.id.alert_number_layout).getVisibility());
        // The count text is set even while its layout is hidden.
        assertEquals(String.valueOf(alerts), text(main, R.id.alert_number));

        main.findViewById(R.id.alert_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AlertListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BERGEN, intent.getStringExtra("city_param"));

        // The toolbar's menu button opens the radar for the shown city.
        main.findViewById(R.id.main_title_menu_button).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MsnRadarMapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BERGEN, intent.getStringExtra("city_param"));
    }

    @Test
    @Config(qualifiers = "fr-w360dp-h800dp")
    public void theEnglishChoiceWrapsEachScreenInEnglish() {
        // MyApplication is the running application, and AppContext.context points to it.
        assertTrue(app() instanceof MyApplication);
        assertEquals(app(), AppContext.context);
        MainActivity main = start(new Intent(app(), MainActivity.class));
        // Without the English choice the screen keeps the fr qualifier's locale.
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        end(main);

        // The choice is set between two starts; only the screen started after it runs in English.
        WeatherPreferences.getInstance().setUseEnglish(true);
        main = start(new Intent(app(), MainActivity.class));
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    // ---- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the splash with the intent, runs its 1.5 s and returns the intent it started. */
    private Intent throughSplash(Intent intent, BooleanSupplier whileShown) {
        // A null whileShown skips the wait, for splashes that need no condition met before they
        // hand on.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        if (whileShown != null) {
            StandIn.idleUntil(whileShown, "the splash's work");
        }
        // 1600 ms covers the splash's 1.5 s with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The splash finishes itself once it has started the next screen.
        assertTrue(welcome.get().isFinishing());
        // The splash is destroyed here and never enters started, so tearDown does not touch it.
        welcome.pause().stop().destroy();
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Starts the main screen and waits until every saved city's page has its weather. */
    private MainActivity start(Intent intent) {
        // Every controller is recorded so end or tearDown can destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        // The shown page loads again 300 ms after it is selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        WeatherRepository repository = WeatherRepository.getInstance();
        // True only when no saved city has a pending request for the pager's tag; with no cities
        // it is true at once.
        StandIn.idleUntil(() -> {
            for (City city : CityManager.getInstance().getCities()) {
                if (repository.isRequestPending(CurrentCityPager.TAG, city)) {
                    return false;
                }
            }
            return true;
        }, "the pages' weather");
        // Gives the replies time to reach the pages' views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller.get();
    }

    private void end(MainActivity main) {
        // A copy is iterated because the loop removes from started, which would otherwise throw
        // ConcurrentModificationException.
        for (ActivityController<?> controller : new ArrayList<>(started)) {
            if (controller.get() == main) {
                controller.pause().stop().destroy();
                started.remove(controller);
            }
        }
    }

    /** A finger put down on the view at (x, y), moved by (dx, dy) in eight steps and lifted. */
    private static void gesture(View view, float x, float y, float dx, float dy, Runnable whileDown) {
        // All events share this down time; event times rise from it by 20 ms per step and end at
        // 180 ms.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Runs after the finger goes down and before it moves, which is where a long press must
        // happen.
        if (whileDown != null) {
            whileDown.run();
        }
        for (int i = 1; i <= 8; i++) {
            // Step i moves i/8 of the way: with dx of -288, step 4 is at x - 144.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8, 0));
            // Idling after each move lets posted work, such as a drag starting, run between
            // events.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The finger lifts at the exact end point, 20 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 180, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Lets flings, page settles and refresh animations run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets 500 ms pass and draws the screen, which moves the drawer to where it settles. */
    private static void frame(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View decor = main.getWindow().getDecorView();
        // The decor must be laid out: createBitmap fails on a zero width or height.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets NotificationService's delay pass, runs the starts the app asked of it and reads the ongoing notification's title. */
    private static String ongoingTitle() {
        // Waits out NotificationService's delay before collecting the starts the app asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent intent;
        // Every pending start is run through a built service, so the last command decides the
        // notification.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        }
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must exist, or reading its extras throws a NullPointerException.
        return shadowOf(notifications).getNotification(90327).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(MainActivity main, int id) {
        // The id must belong to a TextView, or the cast throws.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The card of the type on the shown page, scrolled into view. */
    private static <T extends RecyclerView.ViewHolder> T card(MainActivity main, Class<T> type) {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // The shown page is taken as the pager child at the current item's index.
        View page = ((ViewGroup) pager).getChildAt(pager.getCurrentItem());
        RecyclerView cards = page.findViewById(R.id.main_weather_recyclerView);
        // Each position is scrolled in and laid out before its holder is read; the first holder of
        // the type wins, and an AssertionError names the type if none is found.
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
            if (type.isInstance(holder)) {
                return type.cast(holder);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The index of the opaque dot of the page indicator, read from its drawing. */
    private static int brightDot(MainActivity main) {
        View indicator = main.findViewById(R.id.pager_indicator);
        // Drawn at its laid-out size, which must be non-zero for createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int dot = -1;
        int bright = -1;
        boolean inDot = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Only the middle row is scanned; >>> 24 takes the alpha byte of the ARGB pixel.
            int alpha = bitmap.getPixel(x, bitmap.getHeight() / 2) >>> 24;
            // A new dot starts at each step from transparent to visible, so dots are numbered from
            // 0, left to right.
            if (alpha > 0 && !inDot) {
                dot++;
            }
            inDot = alpha > 0;
            // Any pixel above alpha 200 marks the dot it lies in; with an opaque first dot and a
            // faint second one the result is 0.
            if (alpha > 200) {
                bright = dot;
            }
        }
        // -1 when no dot reaches that alpha.
        return bright;
    }
}
