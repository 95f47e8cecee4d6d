/*
 * Tests the moon screens for a city whose zone differs from the device zone, so a date taken from
 * the device instead of the city shows up as wrong. setUp changes the default zone, restarts the
 * app, starts the local weather server and saves the city before it builds MainActivity; tearDown
 * stops the server and restores the zone. The tests open MoonPhaseActivity from the sun and moon
 * card, pass SelectedMillis to and back from MoonPhaseDateActivity, and check the month pager's
 * first and last pages. day, text and pickLeftYear read the views or drive the year picker for
 * them.
 */
package com.prisario.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.view.ViewPagerFixed;
import com.prisario.weather.view.moon.MoonPhaseLayout;
import com.wefika.horizontalpicker.HorizontalPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import app.city.manager.CityManager;
import app.core.weather.module.data.WeatherRepository;
import app.weather.holder.SunMoonViewHolder;
import testsupport.AppRestart;
import testsupport.MainPageCards;
import testsupport.SavedCity;
import testsupport.StandIn;
import weather.local.weather.forecast.channel.R;
import weather.server.WeatherServer;

/**
 * The moon screens, reached from the main page's sun and moon card (tablet-sized, where the card's
 * taps are taken), for Los Angeles seen from a device set to another zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w800dp-h1280dp")
public class MoonPhaseScreensTest {
    private static final String LOS_ANGELES = "347625";

    private WeatherServer server;
    private TimeZone deviceZone;
    private City city;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Kept so tearDown can restore the JVM-wide default zone; otherwise later tests would run
        // in the changed zone.
        deviceZone = TimeZone.getDefault();
        // A device zone a day away from the city's, so that "today" is the city's or wrong.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        AppRestart.restart();
        server = StandIn.start();
        // The city is saved before MainActivity is built so the main page has it to show.
        city = SavedCity.save(WeatherRepository.DEFAULT_SOURCE, LOS_ANGELES)[0];
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main page's posted work run so its cards exist before the tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void moonCardOpensTheMoonScreenOnTheCitysDate() {
        SunMoonViewHolder card = MainPageCards.card(main, SunMoonViewHolder.class);
        // The expected phase comes from CityManager's today weather for the city and is compared
        // without regard to case.
        String phase = CityManager.getInstance().getTodayWeather(city).getMoonPhaseDescribe();
        assertTrue(phase, phase.equalsIgnoreCase(text(card.itemView, R.id.moon_phase_describe)));

        MoonPhaseActivity moon = openMoon();
        // Today is taken in the city's zone with an English pattern such as month/day/year then
        // weekday; the device zone set in setUp makes a device-based date differ.
        String today = ZonedDateTime.now(city.getTimeZone().toZoneId()).format(DateTimeFormatter.ofPattern("MM/dd/yyyy EEEE", Locale.ENGLISH));
        assertEquals(today, text(moon.getWindow().getDecorView(), R.id.date));
    }

    @Test
    public void dateScreenReturnsThePickedDayWhosePhaseIsShownForTheCity() {
        MoonPhaseActivity moon = openMoon();
        // The day the layout shows must arrive at the date screen as its SelectedMillis extra.
        long shown = ((MoonPhaseLayout) moon.findViewById(R.id.moon_phase_layout)).getSelectedMillis();
        moon.findViewById(R.id.date).performClick();
        Intent request = MainPageCards.started(moon, MoonPhaseDateActivity.class);
        assertEquals(shown, request.getLongExtra("SelectedMillis", 0));
        // The date screen is built from the captured request, because Robolectric only records the
        // start and does not run the activity.
        MoonPhaseDateActivity dates = Robolectric.buildActivity(MoonPhaseDateActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // It opens on the shown day's month, one page per month from January 2000.
        ViewPagerFixed pager = dates.findViewById(R.id.moon_view_pager);
        HorizontalPicker years = dates.findViewById(R.id.horizontal_picker);
        ZonedDateTime today = ZonedDateTime.now(city.getTimeZone().toZoneId());
        int year = today.getYear();
        // One page per month, so the index is (year - 2000) * 12 + month - 1; three years in,
        // fifth month gives 3 * 12 + 4 = 40. The year picker's item is year - 2000.
        assertEquals((year - 2000) * 12 + today.getMonthValue() - 1, pager.getCurrentItem());
        assertEquals(year - 2000, years.getSelectedItem());

        // The year picker keeps the month; previous and next move a month and carry the year.
        while (year > 2025) {
            // Each left pick steps back one year and must move the pager back exactly twelve
            // pages, so the month is kept.
            int page = pager.getCurrentItem();
            pickLeftYear(years);
            assertEquals(page - 12, pager.getCurrentItem());
            year--;
        }
        // Zero-based month; of the two loops below, at most one runs, and it walks the month to 9
        // with the previous or next button.
        int month = today.getMonthValue() - 1;
        for (; month > 9; month--) {
            dates.findViewById(R.id.moon_view_pager_pre).performClick();
        }
        for (; month < 9; month++) {
            dates.findViewById(R.id.moon_view_pager_next).performClick();
        }
        // 25 * 12 + 9 = 309, that is year offset 25 with zero-based month 9, reached without the
        // year picker.
        assertEquals(25 * 12 + 9, pager.getCurrentItem());
        assertEquals(25, years.getSelectedItem());

        // A tap on a day cell must finish the date screen with RESULT_OK and the day's millis as
        // the result.
        day(pager, "October 2025", "6").performClick();
        assertTrue(dates.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
        Intent result = shadowOf(dates).getResultIntent();
        // The day at midnight in GMT+8, the zone of the lunar calendar.
        assertEquals(ZonedDateTime.parse("2025-10-06T00:00+08:00").toInstant().toEpochMilli(), result.getLongExtra("SelectedMillis", 0));

        // 6 October 2025 is the 15th of the lunar month (the Mid-Autumn Festival): a full moon,
        // which stands high over Los Angeles at the city's midnight.
        shadowOf(moon).receiveResult(request, Activity.RESULT_OK, result);
        // Idling lets the moon screen redraw for the returned day before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = moon.getWindow().getDecorView();
        assertEquals("10/06/2025 Monday", text(screen, R.id.date));
        assertEquals("Full moon", text(screen, R.id.describe));
        assertEquals("15", text(screen.findViewById(R.id.moon_age), R.id.moon_value));
        // The altitude text ends in a degree sign, which is removed before parsing; over 20
        // degrees puts the moon well above the horizon.
        double altitude = Double.parseDouble(text(screen.findViewById(R.id.moon_vertical_angle), R.id.moon_value).replace("°", ""));
        assertTrue("altitude " + altitude, altitude > 20);
        // The distance text ends in " KM"; the bounds sit near the moon's closest and farthest
        // distances from Earth.
        double distance = Double.parseDouble(text(screen.findViewById(R.id.moon_distance), R.id.moon_value).replace(" KM", ""));
        assertTrue("distance " + distance, distance > 356000 && distance < 407000);
    }

    @Test
    public void datePagesStayWithin2000And2048() {
        // A day before the first page opens on page 0, and previous on page 0 leaves the pager
        // there.
        MoonPhaseDateActivity first = dateScreen("1999-06-01T00:00+08:00");
        ViewPagerFixed pager = first.findViewById(R.id.moon_view_pager);
        assertEquals(0, pager.getCurrentItem());
        first.findViewById(R.id.moon_view_pager_pre).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Only checks that the first page holds its first day; day throws if it does not.
        day(pager, "January 2000", "1");

        MoonPhaseDateActivity last = dateScreen("2060-06-01T00:00+08:00");
        pager = last.findViewById(R.id.moon_view_pager);
        // 49 * 12 - 1 = 587, the last page: month 11 of year offset 48. A later day opens here and
        // next stays here.
        assertEquals(49 * 12 - 1, pager.getCurrentItem());
        last.findViewById(R.id.moon_view_pager_next).performClick();
        assertEquals(49 * 12 - 1, pager.getCurrentItem());
        assertEquals(48, ((HorizontalPicker) last.findViewById(R.id.horizontal_picker)).getSelectedItem());
        day(pager, "December 2048", "31");
    }

    /**
     * Taps the moon part of the card and takes the started MoonPhaseActivity through
     * MainPageCards.open.
     */
    private MoonPhaseActivity openMoon() {
        SunMoonViewHolder card = MainPageCards.card(main, SunMoonViewHolder.class);
        card.itemView.findViewById(R.id.moon_phase_layout).performClick();
        return MainPageCards.open(main, MoonPhaseActivity.class, 1000);
    }

    /**
     * Builds the date screen directly from an intent with SelectedMillis and the city parameter,
     * so days outside the pager's range can be given.
     */
    private MoonPhaseDateActivity dateScreen(String selected) {
        Intent intent = new Intent(main, MoonPhaseDateActivity.class);
        intent.putExtra("SelectedMillis", ZonedDateTime.parse(selected).toInstant().toEpochMilli());
        BaseActivity.putCityParam(intent, city.getCityKey());
        MoonPhaseDateActivity dates = Robolectric.buildActivity(MoonPhaseDateActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dates;
    }

    /** Taps the year left of the picked one and runs the picker's scroll to its end. */
    private static void pickLeftYear(HorizontalPicker picker) {
        // DOWN and UP at the same point 50 ms apart make a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        float x = picker.getWidth() * 0.1f;
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        // 100 frames of 16 ms, 1.6 s of looper time, with computeScroll on each frame, so the
        // picker's scroll animation runs to its end.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            picker.computeScroll();
        }
    }

    /** The day's cell on the month page with the title. */
    private static View day(ViewGroup pager, String title, String day) {
        // Idling first lets the pager create its pages; only pages that are its children at that
        // moment are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            if (title.equals(((TextView) page.getChildAt(0)).getText().toString())) {
                // On a matching page child 0 is the title and the week rows start at child 2, each
                // row holding day cells as TextViews.
                for (int row = 2; row < page.getChildCount(); row++) {
                    ViewGroup week = (ViewGroup) page.getChildAt(row);
                    for (int cell = 0; cell < week.getChildCount(); cell++) {
                        if (day.equals(((TextView) week.getChildAt(cell)).getText().toString())) {
                            return week.getChildAt(cell);
                        }
                    }
                }
            }
        }
        // An AssertionError, so a missing page or day fails the test rather than returning null.
        throw new AssertionError("no page " + title + " with day " + day);
    }

    /**
     * Assumes the id names a TextView somewhere under parent; a missing id gives a
     * NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
