/*
 * Tests the rain, indices, alert and chart screens for cities saved under several weather sources,
 * with data from the local weather server. Each test saves cities with SavedCity and starts a
 * screen through its static start method from a StarterHost. It then takes the started activity
 * with the open helper from ForecastScreensTest, which also supplies settle, draw, shownPage,
 * temperature and text. Expected values come from the city's stored weather, or from
 * AccuWeatherService's answer for the indices. They are compared with the texts and item counts
 * the screens show. cairoSavedOffline stops the server first, to get a city whose weather request
 * failed.
 */
package com.prisario.weather.activity;

import static com.prisario.weather.activity.ForecastScreensTest.draw;
import static com.prisario.weather.activity.ForecastScreensTest.open;
import static com.prisario.weather.activity.ForecastScreensTest.settle;
import static com.prisario.weather.activity.ForecastScreensTest.shownPage;
import static com.prisario.weather.activity.ForecastScreensTest.temperature;
import static com.prisario.weather.activity.ForecastScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.city.manager.CityManager;
import app.common.weather.module.data.remote.accu.AccuWeatherService;
import app.core.weather.module.data.WeatherRepository;
import app.weather.pager.CurrentCityPager;
import testsupport.AppRestart;
import testsupport.SavedCity;
import testsupport.StandIn;
import testsupport.StarterHost;
import weather.local.weather.forecast.channel.R;
import weather.server.CityData;
import weather.server.WeatherServer;

/**
 * The rain, indices, alert and chart screens, opened as the drawer and the main page's cards open
 * them, for saved cities whose weather came from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RainIndicesAlertChartScreensTest {
    private static final String LONDON = "328328";
    private static final String BERGEN = "254946";
    private static final String DUBAI = "323091";
    private static final String TOKYO = "226396";
    /** AccuWeather's icon numbers of rain, snow, sleet and storms. */
    private static final List<Integer> RAIN = Arrays.asList(12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
            24, 25, 26, 29, 39, 40, 41, 42, 43, 44);
    private WeatherServer server;
    private StarterHost host;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppRestart.restart();
        // The activity on which each test calls the screens' start methods.
        host = Robolectric.buildActivity(StarterHost.class).setup().get();
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /**
     * Counts the adapter's items, not the laid-out children, so rows off screen count as well.
     */
    private static int count(View screen, int recyclerId) {
        return ((RecyclerView) screen.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    @Test
    public void rainShowsTheHoursAndDaysAndListsOnlyTheRainyDays() {
        City london = SavedCity.save("AccuWeatherSource", LONDON)[0];
        // The drawer's precipitation entry.
        TwentyHourRainFallActivity.start(host, london);
        TwentyHourRainFallActivity rain = open(host, TwentyHourRainFallActivity.class);
        // One hourly item per stored hour and one daily item per stored day.
        assertEquals(london.getM24HoursWeather().size(), count(rain.findViewById(R.id.rain_probability_view), R.id.recycler_view));
        assertEquals(london.getM10DayWeather().size(), count(rain.findViewById(R.id.days_rainfall_view), R.id.recycler_view));

        rain.findViewById(R.id.days_rainfall_detail).performClick();
        RainFallDetailActivity detail = open(rain, RainFallDetailActivity.class);
        List<OneDayWeather> rainy = new ArrayList<>();
        // A day counts as rainy when its daytime or its evening icon is in RAIN; the detail list
        // must hold exactly those days.
        for (OneDayWeather day : london.getM10DayWeather()) {
            if (RAIN.contains(day.getDaytimeWeather().getWeatherIcon()) || RAIN.contains(day.getEveningWeather().getWeatherIcon())) {
                rainy.add(day);
            }
        }
        // Without any rainy day the count check below would pass against an empty list.
        assertFalse(rainy.isEmpty());
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        assertEquals(rainy.size(), rows.getAdapter().getItemCount());
        // The first row must show the first rainy day's maximum, so the list keeps the days'
        // order.
        assertEquals(temperature(rainy.get(0).getMaxTemperature()), text(rows.getChildAt(0), R.id.temperature_max));
        assertEquals(View.GONE, detail.findViewById(R.id.empty).getVisibility());

        // A dry city: the empty view.
        City dubai = SavedCity.save("AccuWeatherSource", DUBAI)[0];
        RainFallDetailActivity.start(host, dubai);
        // A city with no rainy day shows the empty view instead of rows.
        assertEquals(View.VISIBLE, open(host, RainFallDetailActivity.class).findViewById(R.id.empty).getVisibility());
    }

    /**
     * Reads only the laid-out children, so the names are the visible cells in screen order.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i), R.id.indices_name));
        }
        return names;
    }

    /** Each cell shows the category and value that the service gives the city for that index. */
    private static void assertReadings(RecyclerView grid, String cityKey) throws Exception {
        // Fetches the readings again with the accuweather.key system property, expecting the same
        // answer the app received.
        JSONArray answer = new JSONArray(AccuWeatherService.getIndices(cityKey, "en", System.getProperty("accuweather.key")));
        // Matched by name without "Forecast": CityManager.reorderIndices drops the word from one.
        Map<String, JSONObject> byName = new HashMap<>();
        for (int i = 0; i < answer.length(); i++) {
            // Keys are names with Forecast removed; two names that match after removal keep only
            // the last reading.
            byName.put(answer.getJSONObject(i).getString("Name").replace("Forecast", ""), answer.getJSONObject(i));
        }
        assertTrue(grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // A cell whose name has no reading gets null here and fails with a
            // NullPointerException.
            JSONObject reading = byName.get(text(cell, R.id.indices_name).replace("Forecast", ""));
            assertEquals(reading.getString("Category"), text(cell, R.id.indices_category));
            assertEquals(reading.getString("Value"), text(cell, R.id.indices_value));
        }
    }

    private static void touch(RecyclerView grid, int action, long down, float x, float y) {
        // Each event of a gesture carries its down time, with the current uptime as event time,
        // and is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Long press on the first cell, drag it by (dx, dy) in 8 px steps (cells swap once the dragged
     * one's edge passes the other's), let go.
     */
    private static void dragFirstCell(RecyclerView grid, float dx, float dy) {
        View first = grid.getChildAt(0);
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_DOWN, down, x, y);
        // A settle after the down comes before the first move, as the drag starts from the long
        // press.
        settle();
        // Steps of at most 8 px on the longer axis, plus one: a 20 px drag gives 20 / 8 = 2, so 3
        // steps, the last landing exactly on (dx, dy).
        int steps = (int) (Math.max(Math.abs(dx), Math.abs(dy)) / 8) + 1;
        for (int i = 1; i <= steps; i++) {
            touch(grid, MotionEvent.ACTION_MOVE, down, x + dx * i / steps, y + dy * i / steps);
            settle();
        }
        // The release is at the full offset, where the last move ended.
        touch(grid, MotionEvent.ACTION_UP, down, x + dx, y + dy);
        settle();
    }

    /** The drawer's indices entry; the screen asks for fresh weather, whose answer redraws the grid. */
    private IndicesActivity openIndices(City city) {
        IndicesActivity.start(host, city);
        IndicesActivity indices = open(host, IndicesActivity.class);
        // Waits until the repository has no pending request for the city under
        // CurrentCityPager.TAG, so the grid is read after the answer arrives.
        StandIn.idleUntil(() -> !WeatherRepository.getInstance().isRequestPending(CurrentCityPager.TAG, city), "the indices");
        settle();
        return indices;
    }

    @Test
    public void indicesShowEachCitysReadingsAndKeepTheOrderADragGivesThem() throws Exception {
        City[] cities = SavedCity.save("AccuWeatherSource", BERGEN, TOKYO);
        City bergen = cities[0];
        IndicesActivity indices = openIndices(bergen);
        RecyclerView grid = indices.findViewById(R.id.indices_recyclerview);
        // One cell per stored index.
        assertEquals(bergen.getIndices().size(), grid.getAdapter().getItemCount());
        assertReadings(grid, BERGEN);
        List<String> dragged = names(grid);
        // Expected order: the first name moved to index 2, so A B C D becomes B C A D.
        dragged.add(2, dragged.remove(0));

        // The first cell dragged past the third.
        dragFirstCell(grid, 2.25f * grid.getChildAt(0).getWidth(), 0);
        // 2.25 cell widths carry the first cell's edge past the third cell in its row.
        assertEquals(dragged, names(grid));

        // Opened again, the grid keeps the dragged order.
        indices.finish();
        assertEquals(dragged, names(openIndices(bergen).findViewById(R.id.indices_recyclerview)));

        // Another city's grid shows that city's own readings.
        assertReadings(openIndices(cities[1]).findViewById(R.id.indices_recyclerview), TOKYO);
    }

    @Test
    public void indicesKeepTheOrderADragDownOneRowGivesThem() {
        City bergen = SavedCity.save("AccuWeatherSource", BERGEN)[0];
        IndicesActivity indices = openIndices(bergen);
        RecyclerView grid = indices.findViewById(R.id.indices_recyclerview);
        // Three cells a row: the first cell dropped on the one below it becomes the fourth.
        List<String> dragged = names(grid);
        dragged.add(3, dragged.remove(0));

        // The first cell dragged straight down past the cell below.
        dragFirstCell(grid, 0, 1.25f * grid.getChildAt(0).getHeight());
        // 1.25 cell heights carry the cell's edge past the cell below; A B C D becomes B C D A, as
        // built above.
        assertEquals(dragged, names(grid));

        // Opened again, the grid keeps the order it showed.
        indices.finish();
        assertEquals(dragged, names(openIndices(bergen).findViewById(R.id.indices_recyclerview)));
    }

    @Test
    public void alertsListTheCitysAlertsAndShowOneWithItsTextAndTimes() {
        City bergen = SavedCity.save("OpenWeatherSource", BERGEN)[0];
        List<Alert> alerts = bergen.getAlerts();
        // Bergen under OpenWeatherSource must have alerts for the list checks to mean anything.
        assertFalse(alerts.isEmpty());
        // The main page's alert card.
        AlertListActivity.start(host, bergen);
        AlertListActivity list = open(host, AlertListActivity.class);
        View title = list.findViewById(R.id.custom_toolbar_layout);
        // The toolbar count is the alert_count string filled with the number of alerts.
        assertEquals(list.getString(R.string.alert_count, alerts.size()), text(title, R.id.alert_count));
        RecyclerView rows = list.findViewById(R.id.alert_recyclerview);
        assertEquals(alerts.size(), rows.getAdapter().getItemCount());

        rows.getChildAt(0).performClick();
        // Tapping the first row opens AlertActivity for that alert.
        View screen = open(list, AlertActivity.class).getWindow().getDecorView();
        Alert first = alerts.get(0);
        assertEquals(first.getDescription(), text(screen, R.id.alert_title));
        assertEquals(first.getText(), text(screen, R.id.text));
        assertEquals(first.getSource(), text(screen, R.id.source));
        // Each time is shown as the city's date and then its time, joined by one space, in the
        // start or end row.
        for (long time : new long[]{first.getStartTime(), first.getEndTime()}) {
            String shown = DateUtils.formatDateByUnit(time, bergen) + " " + DateUtils.formatTimeDefault(time, bergen);
            assertEquals(shown, text(screen, time == first.getStartTime() ? R.id.start_time : R.id.end_time));
        }

        // WorldWeatherOnline gives no alerts: the list closes at once.
        City paris = SavedCity.save("WorldWeatherOnlineSource", "623")[0];
        AlertListActivity.start(host, paris);
        assertTrue(open(host, AlertListActivity.class).isFinishing());
    }

    @Test
    public void backOnAnAlertShowsTheNextCitysAlert() {
        City[] cities = SavedCity.save("AccuWeatherSource", "623", BERGEN);
        // On most days the stand-in has alerts for Bergen alone: Paris's is the one a
        // notification would carry.
        Alert storm = new Alert();
        // The alert is built by hand with only a description and a start time, not taken from the
        // city's data.
        storm.setDescription("Wind Advisory");
        storm.setStartTime(System.currentTimeMillis());
        // The alert intent as the main screen forwards it (BaseActivity.handleIntentAction).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class)
                .setAction("com.prisario.weather.ACTION_ALERT_CITY")
                .putExtra("key_alert", storm).putExtra("key_next_alert_city", cities[1]);
        // The first saved city is the alert's city; key_next_alert_city carries the second as the
        // one to show after back.
        BaseActivity.putCityParam(intent, cities[0].getCityKey());
        AlertActivity first = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        assertEquals("Wind Advisory", text(first.getWindow().getDecorView(), R.id.alert_title));
        // No end time: the end row is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.end_time).getVisibility());

        // Back finishes this screen and, through the application, starts AlertActivity for the
        // next city.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AlertActivity second = Robolectric.buildActivity(AlertActivity.class, next).setup().get();
        // The second screen shows the first of Bergen's stored alerts.
        Alert bergens = cities[1].getAlerts().get(0);
        assertEquals(bergens.getDescription(), text(second.getWindow().getDecorView(), R.id.alert_title));
        assertEquals(bergens.getText(), text(second.getWindow().getDecorView(), R.id.text));
        // Bergen is the last city with alerts: back there ends the chain.
        second.onBackPressed();
        // Back on the second screen starts no further activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void chartsShowEachValueOfTheCityOnItsPage() {
        City bergen = SavedCity.save("OpenWeatherSource", BERGEN)[0];
        // The first hour and the first day supply the values the charts' header cards are expected
        // to show.
        OneHoursWeather hour = bergen.getM24HoursWeather().get(0);
        OneDayWeather day = bergen.getM10DayWeather().get(0);
        WeatherUnits units = WeatherUnits.getInstance();
        // The UV card opens the charts on its page.
        ChartListActivity.start(host, bergen, 4);
        ChartListActivity charts = open(host, ChartListActivity.class);
        ViewPager pages = charts.findViewById(R.id.chart_view_pager);
        // Index 4 is the UV page, as the toolbar title below confirms.
        assertEquals(4, pages.getCurrentItem());
        // The title is the page's name and the city's name, with a middle dot between them.
        assertEquals(charts.getString(R.string.uv_index) + " \u00b7 Bergen", text(charts.findViewById(R.id.custom_toolbar_layout), R.id.title));

        // Expected header values in page order; the pressure value needs the hour cast to
        // OneHoursWeatherOpen, the type this source's hours have.
        String[] values = {
                units.formatTemperatureFull(hour.getFeelTemperature(), false, false),
                units.formatWindSpeedFull(hour.getWindSpeed(), true, false),
                day.getDaytimeWeather().getPrecipitationProbability() + "%",
                units.formatVisibilityDecimal(hour.getVisibility()) + units.getVisibilityUnit(),
                day.getUVIndexCategory() + " Lv " + day.getUVIndexValue(),
                hour.getRelativeHumidity() + "%",
                ((com.prisario.weather.entity.OneHoursWeatherOpen) hour).getPressure() + "hPa"};
        // Precipitation and UV are charted by day, the others by hour.
        assertEquals(values.length, pages.getAdapter().getCount());
        // Each page is shown without animation, settled and drawn before its header is read, so
        // its views exist and hold data.
        for (int i = 0; i < values.length; i++) {
            pages.setCurrentItem(i, false);
            settle();
            draw(shownPage(pages));
            View card = shownPage(pages).findViewById(R.id.trending_conditions_layout_1);
            assertTrue(i + ": " + text(card, R.id.content), text(card, R.id.content).endsWith(": " + values[i]));
            // Pages 2 and 4 count days, and the rest count hours.
            int items = (i == 2 || i == 4 ? bergen.getM10DayWeather() : bergen.getM24HoursWeather()).size();
            assertEquals(i + "", items, count(card.findViewById(R.id.trending_conditions_view), R.id.recycler_view));
        }

        // The UV page's D/H switch shows the hourly card.
        pages.setCurrentItem(4, false);
        settle();
        View uv = shownPage(pages);
        // The switch hides the daily card with INVISIBLE, which keeps its space, and shows the
        // second card.
        uv.findViewById(R.id.index_switch).performClick();
        assertEquals(View.INVISIBLE, uv.findViewById(R.id.trending_conditions_layout_1).getVisibility());
        View hourly = uv.findViewById(R.id.trending_conditions_layout_2);
        assertEquals(View.VISIBLE, hourly.getVisibility());
        assertEquals(bergen.getM24HoursWeather().size(), count(hourly.findViewById(R.id.trending_conditions_view), R.id.recycler_view));

        // The humidity row of the now card opens its page by key.
        ChartListActivity.start(charts, bergen, "chart_humidity");
        // Starting by key opens the humidity page, index 5 in the order of values above.
        assertEquals(5, ((ViewPager) open(charts, ChartListActivity.class).findViewById(R.id.chart_view_pager)).getCurrentItem());

        // AccuWeather's hours carry no pressure: the pressure page is not offered.
        City accuBergen = SavedCity.save("AccuWeatherSource", BERGEN)[0];
        // The same city under AccuWeatherSource has one page fewer than the seven above.
        ChartListActivity.start(host, accuBergen, 0);
        ViewPager accuPages = open(host, ChartListActivity.class).findViewById(R.id.chart_view_pager);
        assertEquals(values.length - 1, accuPages.getAdapter().getCount());
    }

    /** Cairo, the only city, saved under the source while the services can't be reached. */
    private City cairoSavedOffline(String source) {
        // With the server stopped, the city's weather request fails and it keeps no fresh weather.
        StandIn.stop(server);
        CityManager manager = CityManager.getInstance();
        // Iterates over a copy because removeCity changes the manager's list.
        for (City old : new ArrayList<>(manager.getCities())) {
            manager.removeCity(old);
        }
        // The source is set before the city is added, so its request goes to that source.
        WeatherRepository.getInstance().setCurrentSource(source);
        City cairo = SavedCity.city(CityData.byKey("127164"));
        manager.addCity(cairo);
        manager.setSelectedIndex(0);
        // Returns only after the failed request is no longer pending, so the tests see the city's
        // final state.
        StandIn.idleUntil(() -> !WeatherRepository.getInstance().isRequestPending(CurrentCityPager.TAG, cairo), "the failed request");
        return cairo;
    }

    @Test
    public void theRainAndUvSwitchesOfACityWithoutDailyForecastShowTheOtherCard() {
        // No daily forecast to chart.
        City cairo = cairoSavedOffline(WeatherRepository.SOURCE_WORLD);
        // The precipitation and UV cards open their pages; a tap on the page's switch shows the
        // second card.
        for (int page : new int[]{2, 4}) {
            ChartListActivity.start(host, cairo, page);
            View shown = shownPage(open(host, ChartListActivity.class).findViewById(R.id.chart_view_pager));
            shown.findViewById(R.id.index_switch).performClick();
            // The page number is the message, so a failure names the page.
            assertEquals(page + "", View.INVISIBLE, shown.findViewById(R.id.trending_conditions_layout_1).getVisibility());
            assertEquals(page + "", View.VISIBLE, shown.findViewById(R.id.trending_conditions_layout_2).getVisibility());
        }
    }

    @Test
    public void aCityWithoutWeatherShowsEachScreensEmptyState() {
        City cairo = cairoSavedOffline("WeatherBitSource");
        // Under WeatherBitSource with no server, the city is left with no current weather.
        assertNull(cairo.getCurrentWeather());

        CurrentWeatherActivity.start(host, cairo);
        // These four screens finish at once for a city without weather.
        assertTrue(open(host, CurrentWeatherActivity.class).isFinishing());
        TwentyHourRainFallActivity.start(host, cairo);
        assertTrue(open(host, TwentyHourRainFallActivity.class).isFinishing());
        AlertListActivity.start(host, cairo);
        assertTrue(open(host, AlertListActivity.class).isFinishing());
        DaysWeatherActivity.start(host, cairo, 0, false);
        assertTrue(open(host, DaysWeatherActivity.class).isFinishing());

        HoursWeatherDetailActivity.start(host, cairo, 0);
        // The detail, indices and chart screens stay open but list nothing.
        assertEquals(0, count(open(host, HoursWeatherDetailActivity.class).getWindow().getDecorView(), R.id.recycler_view));
        DaysWeatherDetailActivity.start(host, cairo, 0);
        assertEquals(0, count(open(host, DaysWeatherDetailActivity.class).getWindow().getDecorView(), R.id.recycler_view));
        IndicesActivity.start(host, cairo);
        assertEquals(0, count(open(host, IndicesActivity.class).getWindow().getDecorView(), R.id.indices_recyclerview));
        ChartListActivity.start(host, cairo, 0);
        View card = shownPage(open(host, ChartListActivity.class).findViewById(R.id.chart_view_pager)).findViewById(R.id.trending_conditions_layout_1);
        // The chart header's content text is empty and its list has no items.
        assertEquals("", text(card, R.id.content));
        assertEquals(0, count(card.findViewById(R.id.trending_conditions_view), R.id.recycler_view));
    }
}
