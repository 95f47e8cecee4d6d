/*
 * Drives the air-quality screens end to end on a tablet-sized configuration. Before each test, app
 * state is reset, a local WeatherServer is started, Paris and Beijing are saved under the default
 * source, and MainActivity is built, whose air-quality card is the way in. Each test clicks
 * through to AirQualityDetailsActivity, its city list, its scale screen or a pollutant dialog, and
 * compares what the views show with the saved City's AirQuality. Helpers read view texts, record
 * the text a view draws on a Canvas, tap slots of the type switch with synthetic touches, and
 * start a swipe refresh through the layout's private listener.
 */
package com.prisario.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.weather.entity.AirQuality;
import com.prisario.weather.entity.AirQualityDaily;
import com.prisario.weather.entity.City;
import com.prisario.weather.view.HorizontalRadioLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.weather.module.data.WeatherRepository;
import app.weather.holder.AirQualityHolder;
import testsupport.AppRestart;
import testsupport.MainPageCards;
import testsupport.SavedCity;
import testsupport.StandIn;
import weather.local.weather.forecast.channel.R;
import weather.server.WeatherServer;

/**
 * The air quality screens, reached from the main page's air quality card (tablet-sized, where the
 * card's taps are taken), for saved cities whose air quality came from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w800dp-h1280dp")
public class AirQualityScreensTest {
    /**
     * City keys passed to SavedCity.save; the tests treat cities[0] as Paris and cities[1] as
     * Beijing.
     */
    private static final String PARIS = "623";
    private static final String BEIJING = "101924";
    /**
     * The six AQI level names from best to worst; level() and the PM10 dialog check both index
     * into it.
     */
    private static final String[] LEVELS = {"Good", "Moderate", "Unhealthy for sensitive groups", "Unhealthy", "Very unhealthy", "Hazardous"};

    /**
     * Cleared to null when a test stops the server itself.
     */
    private WeatherServer server;
    private City[] cities;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // App state is reset before the server starts and the cities are saved, and MainActivity
        // is built last so that it starts with both cities; idling the main looper runs its posted
        // work before any assertion.
        AppRestart.restart();
        server = StandIn.start();
        cities = SavedCity.save(WeatherRepository.DEFAULT_SOURCE, PARIS, BEIJING);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @Test
    public void aqiCardOpensTheCitysGaugePollutantsPagesAndDialog() throws Exception {
        City paris = cities[0];
        AirQuality air = paris.getAirQuality();
        AirQualityHolder card = MainPageCards.card(main, AirQualityHolder.class);
        // The card shows the AQI and the level name that level() gives for it, e.g. an AQI of 120
        // gives index 2.
        assertEquals(String.valueOf(air.getAqi()), text(card.itemView, R.id.air_num));
        assertEquals(level(air.getAqi()), text(card.itemView, R.id.air_quality_text));

        card.itemView.findViewById(R.id.more).performClick();
        // MainPageCards.open builds the activity that the tap started.
        AirQualityDetailsActivity details = MainPageCards.open(main, AirQualityDetailsActivity.class, 3000);
        assertEquals(String.valueOf(air.getAqi()), text(details, R.id.air_detail_num));
        assertEquals(level(air.getAqi()), text(details, R.id.air_detail_description));
        RecyclerView grid = details.findViewById(R.id.air_recycler);
        String[] names = {"PM2.5", "PM10", "SO2", "NO2", "O3", "CO"};
        // The grid must have exactly one child per pollutant, in this order; getValueByType uses
        // the same index, so PM2.5 is type 0 and CO is type 5.
        assertEquals(names.length, grid.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(grid.getChildAt(i), R.id.air_name));
            assertEquals(names[i], String.valueOf(air.getValueByType(i)), text(grid.getChildAt(i), R.id.num));
        }

        // The map pages get the city's position, the station page its station, through bridges
        // that the pages call.
        Object latLng = page(details, R.id.web, "aqi_map.html", "LatLng");
        // The bridge class is not imported, so its getters are called by reflection; the
        // coordinates must match the city's within 1e-9.
        assertEquals(paris.getLatitude(), (double) latLng.getClass().getMethod("getLatitude").invoke(latLng), 1e-9);
        assertEquals(paris.getLongitude(), (double) latLng.getClass().getMethod("getLongitude").invoke(latLng), 1e-9);
        // The full-screen map view must load the same page with the same bridge.
        page(details, R.id.fullscreen_web, "aqi_map.html", "LatLng");
        // The station widget has its own bridge, whose getStation must return the AirQuality's
        // station.
        Object station = page(details, R.id.web_aqi_widget, "aqi_widget.html", "AqiWidgetCity");
        assertEquals(air.getStation(), station.getClass().getMethod("getStation").invoke(station));

        // A pollutant's tap opens its dialog with its level on its own scale (PM10: 50, 150, ...).
        grid.getChildAt(1).performClick();
        // The dialog shown by the PM10 tap is the latest one that ShadowDialog tracks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int pm10 = air.getValueByType(1);
        assertEquals("PM10", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // PM10 uses the breakpoints 50, 150 and 250 instead of the AQI ones: a value of 120
        // expects index 1, Moderate, and any value above 250 expects index 3.
        assertEquals(LEVELS[pm10 <= 50 ? 0 : pm10 <= 150 ? 1 : pm10 <= 250 ? 2 : 3],
                ((TextView) dialog.findViewById(R.id.aiq_condition)).getText().toString());
        // Its scale carries PM10's thresholds, and the bubble counts up to the value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Idling 2.5 s first lets the count-up finish, so the value drawn on the index view is the
        // final one.
        List<String> scale = drawnTexts(dialog.findViewById(R.id.dialog_air_q_index_view));
        // containsAll ignores order and extra labels, so the value and the three thresholds only
        // need to be drawn somewhere on the index view.
        assertTrue(scale.toString(), scale.containsAll(Arrays.asList(String.valueOf(pm10), "54", "154", "604")));
    }

    @Test
    public void cityListReturnsThePickedCityWhoseAirQualityIsShown() {
        // O3 is picked before leaving, so the reset of the switch to its first type after the city
        // changes can be seen.
        AirQualityDetailsActivity details = openDetails();
        HorizontalRadioLayout typeSwitch = details.findViewById(R.id.type_switch);
        pick(typeSwitch, "O3");
        details.findViewById(R.id.aqi_list).performClick();
        // The list activity is built from the intent that the details screen started for a result,
        // so the same request can be passed to receiveResult later.
        Intent request = MainPageCards.started(details, AirQualityListActivity.class);
        AirQualityListActivity list = Robolectric.buildActivity(AirQualityListActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.aqi_recycler_view);
        // One row per saved city, with Beijing expected in row 1.
        assertEquals(2, rows.getChildCount());
        View beijingRow = rows.getChildAt(1);
        assertEquals("Beijing", text(beijingRow, R.id.name));
        assertEquals(String.valueOf(cities[1].getAirQuality().getAqi()), text(beijingRow, R.id.aqi_value));

        // The tap must finish the list with RESULT_OK and the city's key under city_param; that
        // result is then handed to the details screen as if the list had returned it.
        beijingRow.performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(BEIJING, result.getStringExtra("city_param"));
        shadowOf(details).receiveResult(request, Activity.RESULT_OK, result);
        // Three seconds of looper time let the details screen reload for Beijing before its views
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(String.valueOf(cities[1].getAirQuality().getAqi()), text(details, R.id.air_detail_num));
        assertEquals(level(cities[1].getAirQuality().getAqi()), text(details, R.id.air_detail_description));
        assertEquals("Air quality in Beijing", title(details));
        // The daily chart starts again on its first type, the one highlighted.
        assertEquals(0, typeSwitch.getCheckedIndex());
        // The chart's drawn texts must equal Beijing's PM2.5 averages from its local today on, in
        // the same order.
        assertEquals(averages(cities[1], cities[1].getAirQuality().getPm25Daily()), drawnTexts(details.findViewById(R.id.chart)));
    }

    @Test
    public void dailyForecastSwitchesToO3() {
        AirQualityDetailsActivity details = openDetails();
        // The daily section must be visible for Paris, and PM2.5 must be the switch's first item.
        assertEquals(View.VISIBLE, details.findViewById(R.id.forecast_daily_layout).getVisibility());
        HorizontalRadioLayout typeSwitch = details.findViewById(R.id.type_switch);
        assertEquals("PM2.5", typeSwitch.getItemList()[0]);
        pick(typeSwitch, "O3");

        // The days from the city's today on: the line shows their averages, the bars max and min.
        List<AirQualityDaily> o3 = cities[0].getAirQuality().getO3Daily();
        // averages keeps only the days from the city's local today on; the list must not be empty,
        // so that the chart comparison proves something.
        List<String> averages = averages(cities[0], o3);
        assertFalse(averages.isEmpty());
        assertEquals(averages, drawnTexts(details.findViewById(R.id.chart)));
        List<String> bars = drawnTexts(details.findViewById(R.id.histogram));
        // The bars cover the same trailing days as the line: with 7 O3 days of which 5 are from
        // today on, the sublist checks entries 2 to 6. Both the max and the min of each day must
        // be drawn.
        for (AirQualityDaily day : o3.subList(o3.size() - averages.size(), o3.size())) {
            assertTrue(bars.containsAll(Arrays.asList(String.valueOf(day.getMax()), String.valueOf(day.getMin()))));
        }
        // The tip is hidden for O3 and shown once UV is picked.
        assertEquals(View.GONE, details.findViewById(R.id.tip).getVisibility());
        pick(typeSwitch, "UV");
        assertEquals(View.VISIBLE, details.findViewById(R.id.tip).getVisibility());
    }

    @Test
    public void scaleScreenListsTheSixLevels() {
        AirQualityDetailsActivity details = openDetails();
        details.findViewById(R.id.air_detail_description).performClick();
        // Tapping the level text opens the scale screen, whose six rows must carry the level names
        // with the same AQI breakpoints that level() uses.
        AirQualityScaleActivity scale = MainPageCards.open(details, AirQualityScaleActivity.class, 500);
        RecyclerView rows = scale.findViewById(R.id.report_recyclerview);
        String[] ranges = {"0-50", "51-100", "101-150", "151-200", "201-300", "301-500"};
        assertEquals(6, rows.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(LEVELS[i], text(rows.getChildAt(i), R.id.title));
            assertEquals(ranges[i], text(rows.getChildAt(i), R.id.range));
        }
        // The card's scale button opens the same screen.
        MainPageCards.card(main, AirQualityHolder.class).itemView.findViewById(R.id.air_quality_detail).performClick();
        MainPageCards.started(main, AirQualityScaleActivity.class);
    }

    @Test
    public void refreshSpinsUntilTheAnswerAndToastsAFailure() throws Exception {
        AirQualityDetailsActivity details = openDetails();
        View icon = details.findViewById(R.id.aqi_icon);
        SwipeRefreshLayout refresh = details.findViewById(R.id.refresh);
        // While the refresh runs, the toolbar icon shows the refresh drawable.
        pull(refresh);
        assertEquals(R.drawable.ic_refresh, iconRes(icon));
        // StandIn.idleUntil keeps idling until the layout stops refreshing, after which the icon
        // must be the chart drawable again.
        StandIn.idleUntil(() -> !refresh.isRefreshing(), "refresh to end");
        assertEquals(R.drawable.ic_aqi_chart, iconRes(icon));

        // Loaded: the toolbar icon opens the station page; back closes it, then the full-screen
        // map, then the screen.
        icon.performClick();
        // Each back press removes one layer: the first hides the station widget, the second hides
        // the full-screen map and brings back the city title, and only the third finishes the
        // activity.
        View widget = details.findViewById(R.id.web_aqi_widget_layout);
        assertEquals(View.VISIBLE, widget.getVisibility());
        details.findViewById(R.id.fullscreen).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Map", title(details));
        details.onBackPressed();
        assertEquals(View.GONE, widget.getVisibility());
        details.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.fullscreen_web_layout).getVisibility());
        assertEquals("Air quality in Paris", title(details));
        assertFalse(details.isFinishing());
        details.onBackPressed();
        assertTrue(details.isFinishing());

        // With the server stopped, a new details screen is opened and refreshed, so its request
        // fails.
        StandIn.stop(server);
        server = null;
        details = openDetails();
        SwipeRefreshLayout failing = details.findViewById(R.id.refresh);
        pull(failing);
        // The failure must show a "Load failed" toast and put the icon back to the chart drawable.
        StandIn.idleUntil(() -> "Load failed".equals(ShadowToast.getTextOfLatestToast()), "failure toast");
        assertEquals(R.drawable.ic_aqi_chart, iconRes(details.findViewById(R.id.aqi_icon)));
        // The page's own spinner stops too.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("spinner still spinning", failing.isRefreshing());
    }

    /**
     * Opens the details screen through the card's more button, as the first test does.
     */
    private AirQualityDetailsActivity openDetails() {
        MainPageCards.card(main, AirQualityHolder.class).itemView.findViewById(R.id.more).performClick();
        return MainPageCards.open(main, AirQualityDetailsActivity.class, 3000);
    }

    /**
     * Maps an AQI to a level name with the breakpoints 50, 100, 150, 200 and 300: 100 is Moderate
     * (index 1), 101 is index 2, and anything above 300 is Hazardous.
     */
    private static String level(int aqi) {
        return LEVELS[aqi <= 50 ? 0 : aqi <= 100 ? 1 : aqi <= 150 ? 2 : aqi <= 200 ? 3 : aqi <= 300 ? 4 : 5];
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window through the activity's decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        // A missing id makes getText throw NullPointerException, and a view that is not a TextView
        // makes the cast fail.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        // The title TextView inside the custom toolbar layout.
        return text(activity.findViewById(R.id.custom_toolbar_layout), R.id.title);
    }

    /**
     * Checks that the web view loaded the asset page and that every call the page makes on the
     * bridge is a JavaScript method of the object the app hands it; returns that object.
     */
    private static Object page(Activity activity, int webId, String asset, String bridge) throws Exception {
        WebView web = activity.findViewById(webId);
        // The web view must have loaded the page from the app's assets under exactly this file
        // name.
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        Object object = shadowOf(web).getJavascriptInterface(bridge);
        assertNotNull(bridge, object);
        String html;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Every occurrence of the bridge name followed by a dot, a name and "(" counts as a call.
        // getMethod looks the name up with no parameters, so each call must name a public
        // no-argument method, and that method must carry @JavascriptInterface.
        Matcher call = Pattern.compile(bridge + "\\.(\\w+)\\(").matcher(html);
        int calls = 0;
        while (call.find()) {
            calls++;
            assertNotNull(call.group(1), object.getClass().getMethod(call.group(1)).getAnnotation(JavascriptInterface.class));
        }
        // At least one call must be found, so a page that never uses the bridge fails.
        assertTrue(asset + " uses " + bridge, calls > 0);
        return object;
    }

    /**
     * Keeps, in list order, the averages of the days on or after today in the city's zone. The
     * dates are compared as strings, which follows date order only if getDay uses the same ISO
     * yyyy-MM-dd form that LocalDate.toString produces.
     */
    private static List<String> averages(City city, List<AirQualityDaily> days) {
        String today = LocalDate.now(city.getTimeZone().toZoneId()).toString();
        List<String> averages = new ArrayList<>();
        for (AirQualityDaily day : days) {
            if (day.getDay().compareTo(today) >= 0) {
                averages.add(String.valueOf(day.getAvg()));
            }
        }
        return averages;
    }

    /** Taps the type's slot of the switch. */
    private static void pick(HorizontalRadioLayout typeSwitch, String type) {
        String[] types = typeSwitch.getItemList();
        // The x coordinate is the centre of the type's slot, assuming equal slots: index 2 of 6 on
        // a switch 600 px wide gives (2 + 0.5) * 600 / 6 = 250. A type not in the list gives index
        // -1, which puts the tap left of the view.
        float x = (Arrays.asList(types).indexOf(type) + 0.5f) * typeSwitch.getWidth() / types.length;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap; the two seconds of idling let
        // the work it posts run.
        typeSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        typeSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** What pulling the page down ends in: the layout spins and calls its refresh listener. */
    private static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // mListener is SwipeRefreshLayout's private field that holds the listener the activity
        // registered. setRefreshing(true) comes first, so the spinner is already on when the
        // listener runs, as after a real pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static int iconRes(View icon) {
        // The drawable shadow gives the resource id that the ImageView's current drawable was
        // created from.
        return shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId();
    }

    /** The texts a view draws, in order. */
    private static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // The bitmap is at least 1×1, so a view that has no size yet still gets a canvas. Only the
        // String overload of drawText is overridden, so text drawn through the other overloads is
        // not recorded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        view.draw(canvas);
        return texts;
    }
}
