/*
 * Drives the weather-source screen under Robolectric. Each test saves one city and starts the main
 * screen. The source screen is launched through its own start method and then built from the
 * intent the main activity recorded. Each test waits until all four rows show a temperature other
 * than "--". One test switches tabs, picks row 2 and confirms, then checks that the repository's
 * current source, the city's weather type and the main page's temperature all follow. The other
 * picks row 0 and accepts the prompt, sees nothing change, then confirms row 3 and sees the screen
 * close.
 */
package com.prisario.weather.activity;

import static testsupport.SettingsUi.idle;
import static testsupport.SettingsUi.text;
import static testsupport.SettingsUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeatherBit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.core.weather.module.data.WeatherRepository;
import app.weather.pager.CurrentCityPager;
import testsupport.AppSession;
import testsupport.SavedCity;
import testsupport.SettingsUi;
import testsupport.StandIn;
import weather.local.weather.forecast.channel.R;

/**
 * The four sources side by side for one city: pick one, confirm, and every city is reloaded from
 * it; AccuWeather waits for a rewarded ad, which the ad stand-in never gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2400dp")
public class WeatherSourceActivityTest {
    @Rule
    public final AppSession session = new AppSession();

    @Before
    public void setUp() throws Exception {
        // JUnit runs the session rule around this method, so each test starts from the settings
        // resetSettings restores, on top of what the rule prepares.
        SettingsUi.resetSettings();
    }


    /** The screen as the main page's source card starts it. */
    private static WeatherSourceActivity open(MainActivity main, City city) {
        WeatherSourceActivity.start(main, city);
        // start only fires an intent from the main activity, which Robolectric records rather than
        // launches, so the screen is built here from that intent and taken through create, start
        // and resume.
        Intent intent = shadowOf(main).getNextStartedActivity();
        WeatherSourceActivity screen = Robolectric.buildActivity(WeatherSourceActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // Rows load asynchronously; the wait ends only when exactly four temperature views exist
        // and none shows "--", so later index-based reads see loaded data.
        StandIn.idleUntil(() -> {
            List<String> shown = texts(root, R.id.temperature);
            return shown.size() == 4 && !shown.contains("--");
        }, "the four sources' weather");
        return screen;
    }

    private static void tapRow(WeatherSourceActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The click goes to the row's content view, not the item view; idling the main looper
        // afterwards runs the posted selection update before the caller confirms.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherSourcePickedHereFeedsTheMainPage() {
        City paris = SavedCity.save(WeatherRepository.DEFAULT_SOURCE, "623")[0];
        MainActivity main = SettingsUi.startMain(paris);
        WeatherSourceActivity screen = open(main, paris);
        View root = screen.getWindow().getDecorView();
        // Row order is fixed: index 3 is the saved city's default source and starts selected,
        // while index 2 is the source picked further down.
        assertEquals("Source: World Weather Online", texts(root, R.id.source).get(3));
        assertTrue(((RecyclerView) screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(3)
                .itemView.findViewById(R.id.select_icon).isSelected());
        // Captured before any switch so it can be compared with the main page after the reload;
        // the main page's view lacks the degree sign, which is why the final comparison appends
        // it.
        String bitTemperature = texts(root, R.id.temperature).get(2);

        screen.findViewById(R.id.hourly).performClick();
        idle(100);
        assertFalse(texts(root, R.id.hours_time).isEmpty());
        screen.findViewById(R.id.daily).performClick();
        idle(100);
        // The daily tab's high/low chart spans the day columns.
        View daily = ((RecyclerView) screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(3)
                .itemView.findViewById(R.id.days_weather_view);
        RecyclerView days = daily.findViewById(R.id.recycler_view);
        assertTrue(days.getAdapter().getItemCount() > 0);
        // Chart width must equal one column's width times the column count; for example, 10
        // columns of 64 px must give a 640 px chart.
        assertEquals(days.getChildAt(0).getWidth() * days.getAdapter().getItemCount(), daily.findViewById(R.id.temp_chart).getWidth());
        screen.findViewById(R.id.now).performClick();
        idle(100);

        tapRow(screen, 2);
        screen.findViewById(R.id.confirm).performClick();
        // The source key changes as soon as confirm is clicked, while the screen closes only after
        // the reload, which the wait below covers.
        assertEquals(WeatherRepository.SOURCE_BIT, WeatherRepository.getInstance().getCurrentSourceKey());
        StandIn.idleUntil(screen::isFinishing, "the screen to close after the reload");
        // After the reload the city's current weather is an object of the picked source's type.
        assertTrue(paris.getCurrentWeather() instanceof CurrentWeatherBit);
        idle(500);
        assertEquals(bitTemperature, text(main.getWindow().getDecorView(), R.id.current_temperature) + "°");
    }

    @Test
    public void accuWeatherWaitsForARewardedAdThatNeverComes() {
        City paris = SavedCity.save(WeatherRepository.DEFAULT_SOURCE, "623")[0];
        MainActivity main = SettingsUi.startMain(paris);
        WeatherSourceActivity screen = open(main, paris);

        // Row 0 is the AccuWeather source; confirming it shows a prompt asking to watch ads
        // instead of switching.
        tapRow(screen, 0);
        screen.findViewById(R.id.confirm).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Watch ads and get new data", text(prompt.getWindow().getDecorView(), android.R.id.message));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No reward ever arrives, so the prompt is gone while the source stays the default, the
        // screen stays open and no request for the city is pending on the current-city pager.
        assertFalse(prompt.isShowing());
        assertEquals(WeatherRepository.DEFAULT_SOURCE, WeatherRepository.getInstance().getCurrentSourceKey());
        assertFalse(screen.isFinishing());
        assertFalse(WeatherRepository.getInstance().isRequestPending(CurrentCityPager.TAG, paris));

        // Confirming the source in use only closes the screen.
        tapRow(screen, 3);
        screen.findViewById(R.id.confirm).performClick();
        assertTrue(screen.isFinishing());
    }
}
