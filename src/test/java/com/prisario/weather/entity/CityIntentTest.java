/*
 * Checks that a saved city, with its current, hourly, daily, air-quality and index data and its
 * alert, survives the alert intents. The intent from PendingIntentFactory is parcelled and handed
 * to WelcomeActivity. The intent that screen starts after its delay is parcelled again before the
 * city is read back. Parcelling each hop mirrors a process boundary, so the final city is a
 * rebuilt copy that must equal the original without being the same object.
 */
package com.prisario.weather.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.prisario.weather.activity.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.city.manager.PendingIntentFactory;
import app.core.weather.module.data.WeatherRepository;
import testsupport.AppSession;
import testsupport.SavedCity;

/**
 * A City with its weather travels as a Serializable extra ("key_next_alert_city") through the
 * alert intents: the notification's intent to WelcomeActivity and on to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CityIntentTest {
    @Rule
    public final AppSession session = new AppSession();

    @Test
    public void aCityWithItsWeatherSurvivesTheAlertIntents() {
        Application app = RuntimeEnvironment.getApplication();
        City bergen = SavedCity.save(WeatherRepository.SOURCE_ACCU, "254946")[0];
        // The saved city must carry at least one alert, or get(0) throws before anything is
        // checked.
        Alert alert = bergen.getAlerts().get(0);

        // The alert notification's intent reaches the splash, which hands the extras on.
        Intent toSplash = parcelled(PendingIntentFactory.createAlertIntent(app, bergen, alert, bergen));
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, toSplash).setup();
        // The splash forwards only after a delay; idling 1600 ms of looper time lets that delayed
        // start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Taken through its whole lifecycle so nothing of it stays live; the intent it started
        // stays recorded on its shadow.
        welcome.pause().stop().destroy();
        Intent toMain = parcelled(shadowOf(welcome.get()).getNextStartedActivity());
        City carried = (City) toMain.getSerializableExtra("key_next_alert_city");
        // assertNotSame proves a copy was rebuilt; the checks below reach nested objects, compare
        // the time zone by ID and compare the temperature with zero tolerance.
        assertNotSame(bergen, carried);
        assertEquals(bergen, carried);
        assertEquals(bergen.getTimeZone().getID(), carried.getTimeZone().getID());
        assertEquals(bergen.getCurrentWeather().getTemperature(), carried.getCurrentWeather().getTemperature(), 0);
        assertEquals(bergen.getM24HoursWeather().size(), carried.getM24HoursWeather().size());
        assertEquals(bergen.getM10DayWeather().get(1).getEveningWeather().getWeatherPhrase(),
                carried.getM10DayWeather().get(1).getEveningWeather().getWeatherPhrase());
        assertEquals(bergen.getAirQuality().getAqi(), carried.getAirQuality().getAqi());
        assertEquals(bergen.getIndices().size(), carried.getIndices().size());
        assertEquals(alert.getDescription(), ((Alert) toMain.getSerializableExtra("key_alert")).getDescription());
    }

    /** The intent as another process receives it. */
    private static Intent parcelled(Intent intent) {
        // Writing and then reading back turns the extras into bytes and rebuilds them; the data
        // position must return to 0 before reading, and the parcel is recycled even if reading
        // fails.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
