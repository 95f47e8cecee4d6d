/*
 * Exercises EditCityActivity, the screen for searching and managing saved cities, started through
 * EditCityActivity.launch from a real MainActivity while a local WeatherServer runs. Each test
 * starts from reset app state, adds cities through CityManager or by searching and tapping, and
 * drives rows with long presses, drags and swipes. It then checks the saved list, the order stored
 * by CityDao, the titles and the dialogs. Helpers open both screens, lay a RecyclerView out at
 * 1080×1600 so that its view holders exist, and read row texts. close destroys both activities
 * after each test, and restartOffline stops the server and resets state to show what survives a
 * restart.
 */
package com.prisario.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.view.CustomToolbarLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.city.db.CityDao;
import app.city.manager.CityManager;
import app.ui.widgetstyle.BasePanel;
import app.weather.pager.EditCityPager;
import testsupport.AppRestart;
import testsupport.StandIn;
import weather.local.weather.forecast.channel.R;
import weather.server.CityData;
import weather.server.WeatherServer;

/** The city screen, opened from the main screen as the app does, against the weather stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditCityActivityTest {
    private WeatherServer server;
    /**
     * Controllers are kept rather than bare activities, so that close can run the full pause, stop
     * and destroy sequence.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<EditCityActivity> edit;
    private EditCityActivity screen;

    @Before
    public void setUp() throws Exception {
        // Here the server starts before the reset, while restartOffline resets with no server
        // running.
        server = StandIn.start();
        AppRestart.restart();
    }

    @After
    public void tearDown() {
        close();
        StandIn.stop(server);
    }

    /** Destroys the screens, which else stay on the bus and answer the next test's events. */
    private void close() {
        // The city screen is destroyed before the main screen; either one is null when the test
        // never opened it.
        for (ActivityController<?> controller : new ActivityController<?>[]{edit, main}) {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        }
        edit = null;
        main = null;
    }

    /**
     * Starts the app again with the stand-in stopped: the start asks for the cities' info, and an
     * answer arriving in the next test would add the city there.
     */
    private void restartOffline() {
        close();
        StandIn.stop(server);
        server = null;
        AppRestart.restart();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static City stored(String key) {
        // Builds a City from the server's CityData row, filling only the key, the localized name,
        // the country, the coordinates and the zone id; the key must be known to CityData.byKey.
        CityData.Row row = CityData.byKey(key);
        City city = new City();
        city.setCityKey(row.key);
        city.setLocalizedCityName(row.name);
        city.setCountryId(row.countryId);
        city.setLatitude(row.latitude);
        city.setLongitude(row.longitude);
        city.setTimeZoneName(row.zone.getId());
        return city;
    }

    /** The main screen, then the city screen through EditCityActivity.launch. */
    private void open(boolean search) {
        // Earlier screens are closed first, so only one pair of screens is live at a time.
        close();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The recorded starts are cleared, so that getNextStartedActivity returns the intent that
        // launch produced rather than one started while MainActivity was set up.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        EditCityActivity.launch(main.get(), search);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        edit = Robolectric.buildActivity(EditCityActivity.class, intent).setup();
        screen = edit.get();
        idle();
    }

    private RecyclerView list(int id) {
        return laidOut(screen.findViewById(id));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Measuring and laying out at exactly 1080×1600 creates attached view holders; positions
        // below the laid-out area still have none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list;
    }

    private View row(int listId, int position) {
        // Throws NullPointerException for a position that is not laid out.
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> texts(int listId, int textId) {
        RecyclerView list = list(listId);
        List<String> texts = new ArrayList<>();
        // Reads every adapter position, so all rows must fit in the 1600 px layout.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void search(String query) {
        EditText field = screen.findViewById(R.id.edit_search);
        field.setText(query);
        // The editor action is fired as the keyboard's search key would fire it, after the text is
        // set.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Names in CityManager's order, which puts the newest city first: adding London, then
        // Tokyo, then Bergen gives [Bergen, Tokyo, London].
        for (City city : CityManager.getInstance().getCities()) {
            names.add(city.getCityName());
        }
        return names;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_city)).getText().toString();
    }

    @Test
    public void searchingLonAndTappingLondonAddsItToTheMainScreen() {
        open(true);
        // Waiting for the ten top cities first means that the next size check sees the search
        // results rather than the initial list.
        StandIn.idleUntil(() -> list(R.id.search_city_list).getAdapter().getItemCount() == 10, "the top cities");
        search("Lon");
        StandIn.idleUntil(() -> texts(R.id.search_city_list, R.id.item_city_text).size() == 1, "search results");
        // A single row whose text holds the name, the region and the country in parentheses; the
        // list's toString wraps that one entry in brackets.
        assertEquals("[London, London (United Kingdom)]", texts(R.id.search_city_list, R.id.item_city_text).toString());

        row(R.id.search_city_list, 0).performClick();
        idle();
        assertEquals("[London]", savedNames().toString());
        // The search is left for the list of saved cities.
        assertEquals(View.GONE, screen.findViewById(R.id.search_city_list_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recycler_city_edit_layout).getVisibility());
        assertEquals("[London]", texts(R.id.recycler_city_edit, R.id.city_name).toString());
        // The count label has a leading space.
        assertEquals(" (1)", ((TextView) screen.findViewById(R.id.city_num)).getText().toString());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Pausing and resuming the main screen makes it show the newly saved city in its title.
        main.pause().resume();
        idle();
        assertEquals("London", title(main.get()));

        // With London saved, Tokyo then Bergen are added; the tapped Tokyo is the page shown.
        open(false);
        for (String query : new String[]{"Tok", "Berg"}) {
            // search_layout_2_click opens the search again from the saved list before each query.
            screen.findViewById(R.id.search_layout_2_click).performClick();
            search(query);
            StandIn.idleUntil(() -> texts(R.id.search_city_list, R.id.item_city_text).size() == 1, "search results");
            row(R.id.search_city_list, 0).performClick();
            idle();
        }
        assertEquals("[Bergen, Tokyo, London]", savedNames().toString());
        // Tapping Tokyo, at position 1 between Bergen and London, closes the screen and makes
        // Tokyo the page shown on the main screen.
        row(R.id.recycler_city_edit, 1).findViewById(R.id.city_content).performClick();
        assertTrue(screen.isFinishing());
        main.pause().resume();
        idle();
        assertEquals("Tokyo", title(main.get()));
    }

    @Test
    public void anEmptyOrUnknownSearchAddsNothingAndShowsTheEmptyView() {
        open(true);
        View empty = screen.findViewById(R.id.search_empty_view);
        // An empty query starts no search: the empty view stays hidden and no dialog shows.
        search("");
        idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        search("Atlantis");
        // An unknown name must end with the empty view shown, the list hidden and no dialog left
        // open.
        StandIn.idleUntil(() -> empty.getVisibility() == View.VISIBLE, "the empty view");
        assertEquals(View.GONE, screen.findViewById(R.id.search_city_list).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only default cities may be saved; allMatch is also true when no city is saved.
        assertTrue(CityManager.getInstance().getCities().stream().allMatch(City::isDefault));
    }

    @Test
    public void theTopCitiesAreOfferedOnlyWithAnAccuWeatherKey() {
        open(true);
        StandIn.idleUntil(() -> list(R.id.search_city_list).getAdapter().getItemCount() > 0, "the top cities");
        List<String> top = texts(R.id.search_city_list, R.id.item_city_text);
        assertEquals(10, top.size());
        assertTrue(top.contains("London, London (United Kingdom)"));

        // A build without the key.
        System.clearProperty("accuweather.key");
        AppRestart.restart();
        open(true);
        // The list is loaded on a pool thread.
        AppRestart.awaitBackground();
        idle();
        assertEquals(0, list(R.id.search_city_list).getAdapter().getItemCount());
    }

    @Test
    public void nineCitiesAreTheLimitBesidesTheLocatedOne() {
        // Nine keys: eight are stored at once, and the ninth later takes the place of the located
        // city.
        String[] keys = {"178087", "308526", "213490", "254946", "349727", "347625", "56186", "224421", "45881"};
        for (int i = 0; i < 8; i++) {
            CityManager.getInstance().addCity(stored(keys[i]));
        }
        // Eight ordinary cities plus a located one still let the search open.
        City located = stored("328328");
        located.setLocation(true);
        CityManager.getInstance().addCity(located);
        open(false);
        screen.findViewById(R.id.search_layout_2_click).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_city_list_layout).getVisibility());
        screen.onBackPressed();

        // Swapping the located city for a ninth ordinary city reaches the limit: the tap shows the
        // max-size toast and the search stays hidden.
        CityManager.getInstance().removeCity(located);
        CityManager.getInstance().addCity(stored(keys[8]));
        idle();
        screen.findViewById(R.id.search_layout_2_click).performClick();
        assertEquals(screen.getString(R.string.add_city_max_size), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.search_city_list_layout).getVisibility());
    }

    @Test
    public void aCityDraggedAboveAnotherKeepsThatOrderAfterARestart() {
        CityManager.getInstance().addCity(stored("328328"));
        CityManager.getInstance().addCity(stored("623"));
        open(false);
        // Paris, added last, is listed first.
        assertEquals("[Paris, London]", texts(R.id.recycler_city_edit, R.id.city_name).toString());

        // A long press starts edit mode, which shows the drag handles.
        row(R.id.recycler_city_edit, 1).findViewById(R.id.city_content).performLongClick();
        View london = row(R.id.recycler_city_edit, 1);
        View handle = london.findViewById(R.id.city_drag);
        assertEquals(View.VISIBLE, handle.getVisibility());
        RecyclerView list = list(R.id.recycler_city_edit);
        // The touch starts at the centre of London's drag handle.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float from = london.getTop() + london.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Four moves of 0.4 row heights carry the finger 1.6 rows up, e.g. 320 px for a 200 px
        // row, which passes Paris's row; the up event at y 0 ends the drag.
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, from - london.getHeight() * 0.4f * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The new order reaches CityDao only after the drag, so the test waits until London is the
        // first stored city.
        StandIn.idleUntil(() -> "London".equals(CityDao.getInstance().queryAll().get(0).getCityName()), "the stored order");

        // After an offline restart the order can only come from storage.
        restartOffline();
        assertEquals("[London, Paris]", savedNames().toString());
    }

    @Test
    public void aRemovedCityIsGoneAfterARestart() {
        CityManager.getInstance().addCity(stored("328328"));
        CityManager.getInstance().addCity(stored("623"));
        open(false);
        // The weather asked for on opening is answered first: an answer rebinds the rows, which
        // scrolls an opened row back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRestart.awaitBackground();
        idle();
        // Sliding the row left opens its delete button.
        RecyclerView list = list(R.id.recycler_city_edit);
        View paris = row(R.id.recycler_city_edit, 0);
        float y = paris.getTop() + paris.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Five moves of 60 px from x 900 slide the row 300 px left. The row counts as open when
        // its scrollX equals the width of its delete button.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 900 - 60 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 600, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View delete = paris.findViewById(R.id.city_delete);
        assertEquals(delete.getWidth(), paris.getScrollX());
        delete.performClick();
        idle();
        // The deleted Paris row is gone, and the count drops to one.
        assertEquals("[London]", texts(R.id.recycler_city_edit, R.id.city_name).toString());
        assertEquals(" (1)", ((TextView) screen.findViewById(R.id.city_num)).getText().toString());

        restartOffline();
        assertEquals("[London]", savedNames().toString());
    }

    @Test
    public void locatingAsksForPermissionOffersLocationSettingsAndAddsTheLocatedCity() {
        // One city is saved and location is turned off before the screen opens, so locating has to
        // offer the location settings.
        CityManager.getInstance().addCity(stored("328328"));
        android.app.Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);
        open(false);

        // The locate menu item requests permission with code 2000. The grant is set on the
        // application and then reported to the activity by hand, as the system would report it
        // after the prompt.
        shadowOf(screen).clickMenuItem(R.id.menu_location);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2000, asked.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.onRequestPermissionsResult(2000, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();

        // Location is off: the warning offers the location settings.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.gps_setting), ((TextView) warning.findViewById(R.id.dialog_title)).getText().toString());
        warning.findViewById(R.id.dialog_button_ok).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        // OK starts the settings screen for a result with code 3000; returning from it with
        // location turned on lets locating go on.
        assertEquals(3000, settings.requestCode);

        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        // A fix at these coordinates must resolve on the server to key 623.
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.857);
        paris.setLongitude(2.353);
        shadowOf(locationManager).simulateLocation(paris);
        // Waits until the located city has joined London.
        StandIn.idleUntil(() -> CityManager.getInstance().getCities().size() == 2, "the located city");

        // The located city comes first in CityManager and in the stored list, and it carries the
        // location flag. The count label still reads " (1)" with two cities saved, so the located
        // city is not counted.
        City located = CityManager.getInstance().getCities().get(0);
        assertEquals("623", located.getCityKey());
        assertTrue(located.isLocation());
        assertEquals("[Paris, London]", texts(R.id.recycler_city_edit, R.id.city_name).toString());
        assertEquals(View.VISIBLE, row(R.id.recycler_city_edit, 0).findViewById(R.id.city_location_icon).getVisibility());
        assertEquals(" (1)", ((TextView) screen.findViewById(R.id.city_num)).getText().toString());
        assertTrue(CityDao.getInstance().queryAll().get(0).isLocation());
    }

    @Test
    public void locatingRefusedOrWithoutAFixAddsNothing() throws InterruptedException {
        CityManager.getInstance().addCity(stored("328328"));
        open(false);
        shadowOf(screen).clickMenuItem(R.id.menu_location);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Denial is reported with the same request code, after which an alert offers the way to
        // the app's permission settings.
        screen.onRequestPermissionsResult(2000, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        // Refused: the way to the app's permission settings is offered.
        assertEquals(screen.getString(R.string.location_permission_ask_again),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // A second tap within a second (of the wall clock) is ignored.
        Thread.sleep(1100);
        // Now the tap is taken. With no fix arriving, the dialog shows location_fail after 15 s of
        // looper time and is gone a second later.
        shadowOf(screen).clickMenuItem(R.id.menu_location);
        Dialog locating = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(screen.getString(R.string.location_fail), ((TextView) locating.findViewById(R.id.progress_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(locating.isShowing());
        // Nothing was added; only London is still saved.
        assertEquals("[London]", savedNames().toString());
    }

    @Test
    public void openingWithNoCityWhileOfflineWarnsUntilTheNetworkReturns() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network and no saved city, opening the screen must show the network_error
        // dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(false);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.network_error), ((TextView) warning.findViewById(R.id.dialog_title)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The connectivity broadcast after the network returns makes the screen close the warning.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(warning.isShowing());
    }

    @Test
    public void backWithNoCitySavedKeepsTheScreenOpen() {
        open(true);
        // Back first leaves the search.
        screen.onBackPressed();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.search_layout_1).getVisibility());

        // Neither the toolbar's arrow nor back leaves while no city is saved: a tip shows instead.
        Toolbar toolbar = ((CustomToolbarLayout) screen.findViewById(R.id.custom_toolbar_layout)).getToolbar();
        // Every ImageButton child of the toolbar is clicked, which includes its navigation arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.no_city_add), ((TextView) tip.findViewById(R.id.dialog_message)).getText().toString());
        // After the tip is cancelled, back still does not finish the screen, a dialog shows again,
        // and the empty-list view is visible.
        tip.findViewById(R.id.dialog_button_cancel).performClick();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recycler_city_edit_empty).getVisibility());
    }

    @Test
    public void theFahrenheitSwitchIsStoredAndRedrawsTheTemperatures() {
        CityManager.getInstance().addCity(stored("328328"));
        open(false);
        // Waits until the weather fills the first row's temperature, then keeps the Celsius text.
        StandIn.idleUntil(() -> !texts(R.id.recycler_city_edit, R.id.city_temperature).get(0).isEmpty(), "the weather");
        String celsius = texts(R.id.recycler_city_edit, R.id.city_temperature).get(0);

        // The F button stores 1 under unit_temperature, redraws the row and is drawn at full
        // alpha; the C button stores 0 and brings back the Celsius text.
        screen.findViewById(R.id.temperature_unit_f).performClick();
        assertEquals(1, WeatherPreferences.getInstance().getUnitSetting("unit_temperature"));
        assertNotEquals(celsius, texts(R.id.recycler_city_edit, R.id.city_temperature).get(0));
        assertEquals(1f, screen.findViewById(R.id.temperature_unit_f).getAlpha(), 0f);

        screen.findViewById(R.id.temperature_unit_c).performClick();
        assertEquals(0, WeatherPreferences.getInstance().getUnitSetting("unit_temperature"));
        assertEquals(celsius, texts(R.id.recycler_city_edit, R.id.city_temperature).get(0));
    }

    @Test
    public void theMainScreensLastPageOffersTheTopCitiesAndAddsTheTappedOne() {
        CityManager.getInstance().addCity(stored("328328"));
        // The main screen is built here without open, so its pages can be checked: the last page
        // must be an EditCityPager.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        List<BasePanel> pages = main.get().getPagers();
        assertTrue(pages.get(pages.size() - 1) instanceof EditCityPager);
        ((ViewPager) main.get().findViewById(R.id.main_view_pager)).setCurrentItem(pages.size() - 1, false);
        RecyclerView top = pages.get(pages.size() - 1).getView().findViewById(R.id.main_weather_recyclerView);
        StandIn.idleUntil(() -> top.getAdapter().getItemCount() == 10, "the top cities");
        // Row 1 of the ten is Paris; tapping it saves Paris ahead of London and makes it the main
        // screen's title.
        View paris = laidOut(top).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Paris, Ile-de-France (France)", ((TextView) paris.findViewById(R.id.item_city_text)).getText().toString());

        paris.performClick();
        idle();
        assertEquals("[Paris, London]", savedNames().toString());
        assertEquals("Paris", title(main.get()));
    }
}
