package com.prisario.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.view.DaysWeatherTitleBar;
import com.prisario.weather.view.HoursWeatherTitleBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.city.manager.CityManager;
import app.core.weather.module.data.WeatherRepository;
import app.weather.pager.CurrentCityPager;
import testsupport.AppRestart;
import testsupport.AppSession;
import testsupport.MainPageCards;
import testsupport.SavedCity;
import testsupport.StandIn;
import testsupport.StarterHost;
import weather.local.weather.forecast.channel.R;

/**
 * The now, hourly and daily screens, opened as the drawer and the main page's cards open them
 * (their static start methods), for a saved city whose weather came from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreensTest {
    private static final String PARIS = "623";
    private static final String BERGEN = "254946";
    @Rule
    public final AppSession session = new AppSession();
    private StarterHost host;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(StarterHost.class).setup().get();
    }


    /** Builds the screen from the intent its starter asked the host (or a screen) to start. */
    static <T extends Activity> T open(Activity starter, Class<T> screen) {
        Intent intent = shadowOf(starter).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        draw(activity.getWindow().getDecorView());
        return activity;
    }

    /** Runs posted work, frames and animations: a second of the main looper. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws the view as a frame would (the charts, the sticky headers). */
    static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** The page the pager shows (computeScroll: the step a drawn frame runs in a smooth scroll). */
    static View shownPage(ViewPager pager) {
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page on screen");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String temperature(double celsius) {
        return WeatherUnits.getInstance().formatTemperature(celsius, false);
    }

    @Test
    public void eachSourcesNowDayAndHourScreensShowItsRows() {
        String[] sources = {"WorldWeatherOnlineSource", "WeatherBitSource", "OpenWeatherSource", "AccuWeatherSource"};
        // Now: feels like, humidity, precipitation (chance for AccuWeather), wind, [UV (none from
        // OpenWeather),] visibility, pressure, cloud cover[, ceiling].
        int[] nowRows = {8, 8, 7, 9};
        // A day: max, [feels like,] chance, amount, wind, gust, UV[, sunrise].
        int[] dayRows = {7, 6, 6, 8};
        for (int i = 0; i < sources.length; i++) {
            City city = SavedCity.save(sources[i], PARIS)[0];
            // The drawer's "now" entry.
            CurrentWeatherActivity.start(host, city);
            CurrentWeatherActivity activity = open(host, CurrentWeatherActivity.class);
            View screen = activity.getWindow().getDecorView();
            CurrentWeather now = city.getCurrentWeather();
            assertEquals(sources[i], temperature(now.getTemperature()), text(screen, R.id.current_weather_temperature));
            assertEquals(now.getWeatherPhrase(), text(screen, R.id.current_weather_description));
            RecyclerView details = activity.findViewById(R.id.current_weather_recycler);
            assertEquals(sources[i], nowRows[i], details.getChildCount());
            View feelsLike = details.getChildAt(0);
            assertEquals(activity.getString(R.string.feel_temperature_2), text(feelsLike, R.id.title));
            assertEquals(temperature(now.getFeelTemperature()), text(feelsLike, R.id.value));
            assertEquals(now.getRelativeHumidity() + "%", text(details.getChildAt(1), R.id.value));
            if ("AccuWeatherSource".equals(sources[i])) {
                // The ceiling in metres, as the main page's visibility card shows it.
                assertEquals(activity.getString(R.string.ceiling), text(details.getChildAt(8), R.id.title));
                assertEquals((int) now.getCeiling() + " m", text(details.getChildAt(8), R.id.value));
            }
            assertEquals(DateUtils.formatTimeShort(CityManager.getInstance().getTodayWeather(city).getSunSet(), city, true),
                    text(screen, R.id.hours_sun_set));
            activity.findViewById(R.id.ll_health).performClick();
            Intent indices = shadowOf(activity).getNextStartedActivity();
            assertEquals(IndicesActivity.class.getName(), indices.getComponent().getClassName());
            assertEquals(city.getCityKey(), indices.getStringExtra("city_param"));

            // The now card's "tomorrow" row.
            DaysWeatherActivity.start(host, city, 1, false);
            ViewPager days = open(host, DaysWeatherActivity.class).findViewById(R.id.days_weather_view_pager);
            assertEquals(1, days.getCurrentItem());
            RecyclerView dayDetails = shownPage(days).findViewById(R.id.day_recycler);
            assertEquals(sources[i], dayRows[i], dayDetails.getChildCount());
            assertEquals(temperature(city.getM10DayWeather().get(1).getMaxTemperature()), text(dayDetails.getChildAt(0), R.id.value));

            // The hourly card's first hour: feels like, humidity, wind, gust, chance, amount,
            // pressure, visibility.
            HoursWeatherActivity.start(host, city, 0);
            ViewPager hours = open(host, HoursWeatherActivity.class).findViewById(R.id.view_pager);
            StandIn.idleUntil(() -> hours.getAdapter().getCount() > 0, "the hour pages");
            settle();
            RecyclerView hourDetails = shownPage(hours).findViewById(R.id.recycler_view);
            assertEquals(sources[i], 8, hourDetails.getChildCount());
            assertEquals(temperature(city.getM24HoursWeather().get(0).getFeelTemperature()), text(hourDetails.getChildAt(0), R.id.content));
        }
    }

    @Test
    public void aTappedHourOpensTheHourPagerAtThatHour() {
        City city = SavedCity.save("OpenWeatherSource", BERGEN)[0];
        List<OneHoursWeather> hours = city.getM24HoursWeather();
        // The drawer's hourly entry.
        HoursWeatherDetailActivity.start(host, city, 0);
        HoursWeatherDetailActivity list = open(host, HoursWeatherDetailActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(hours.size(), rows.getAdapter().getItemCount());
        View third = rows.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(DateUtils.formatTimeWithAmPm(hours.get(3).getDate(), city, true, true), text(third, R.id.time));
        assertEquals(temperature(hours.get(3).getTemperature()), text(third, R.id.temp));

        third.findViewById(R.id.content).performClick();
        HoursWeatherActivity pager = open(list, HoursWeatherActivity.class);
        ViewPager pages = pager.findViewById(R.id.view_pager);
        StandIn.idleUntil(() -> pages.getAdapter().getCount() == hours.size(), "the hour pages");
        settle();
        assertEquals(3, pages.getCurrentItem());
        assertEquals(temperature(hours.get(3).getTemperature()), text(shownPage(pages), R.id.weather_temp));

        // A column of the hour strip above moves the pager to its hour.
        RecyclerView strip = pager.findViewById(R.id.hour_icon_layout);
        assertEquals(hours.size(), strip.getChildCount());
        strip.getChildAt(6).performClick();
        settle();
        assertEquals(6, pages.getCurrentItem());
        assertEquals(temperature(hours.get(6).getTemperature()), text(shownPage(pages), R.id.weather_temp));
        // Hours emptied after they were shown leave no column behind.
        ((HoursWeatherTitleBar) pager.findViewById(R.id.hours_weather_title)).setWeatherData(city, new ArrayList<>());
        settle();
        assertEquals(0, strip.getChildCount());

        // Fresh hours while the pager is open: their pages take the place of the old ones.
        View old = shownPage(pages);
        WeatherRepository.getInstance().requestWeather(CurrentCityPager.TAG, city, true);
        StandIn.idleUntil(() -> !WeatherRepository.getInstance().isRequestPending(CurrentCityPager.TAG, city), "fresh hours");
        AppRestart.awaitBackground();
        settle();
        assertNull(old.getParent());
        assertEquals(6, pages.getCurrentItem());
        assertEquals(temperature(city.getM24HoursWeather().get(6).getTemperature()), text(shownPage(pages), R.id.weather_temp));
    }

    @Test
    public void theHourListFillsWhenTheMissingHoursArrive() {
        City city = SavedCity.save("OpenWeatherSource", BERGEN)[0];
        int hours = city.getM24HoursWeather().size();
        city.setM24HoursWeather(null);
        HoursWeatherDetailActivity.start(host, city, 0);
        RecyclerView rows = open(host, HoursWeatherDetailActivity.class).findViewById(R.id.recycler_view);
        StandIn.idleUntil(() -> rows.getAdapter().getItemCount() == hours, "the requested hours");
    }

    @Test
    public void aTappedDayOrNightOpensTheDayPagerAtThatDay() {
        City city = SavedCity.save("AccuWeatherSource", BERGEN)[0];
        List<OneDayWeather> days = city.getM10DayWeather();
        int today = days.indexOf(CityManager.getInstance().getTodayWeather(city));
        // The drawer's daily entry.
        DaysWeatherDetailActivity.start(host, city, 0);
        DaysWeatherDetailActivity list = open(host, DaysWeatherDetailActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(days.size(), rows.getAdapter().getItemCount());
        rows.scrollToPosition(2);
        settle();
        View day2 = rows.findViewHolderForAdapterPosition(2).itemView;
        View night = day2.findViewById(R.id.night_weather);
        assertEquals(days.get(2).getEveningWeather().getWeatherPhrase(), text(night, R.id.desc));
        assertEquals(temperature(days.get(2).getMinTemperature()), text(night, R.id.temp));

        night.performClick();
        DaysWeatherActivity pager = open(list, DaysWeatherActivity.class);
        ViewPager pages = pager.findViewById(R.id.days_weather_view_pager);
        // The pages start at today.
        assertEquals(days.size() - today, pages.getAdapter().getCount());
        assertEquals(2 - today, pages.getCurrentItem());
        View page = shownPage(pages);
        assertEquals(View.GONE, page.findViewById(R.id.day_weather_info).getVisibility());
        View nightInfo = page.findViewById(R.id.night_weather_info);
        assertEquals(View.VISIBLE, nightInfo.getVisibility());
        assertEquals(days.get(2).getEveningWeather().getWeatherPhrase(), text(nightInfo, R.id.weather_description));
        // The day/night switch on the page brings the day back.
        page.findViewById(R.id.day_night_switch).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.day_weather_info).getVisibility());
        assertEquals(View.GONE, nightInfo.getVisibility());

        // The day panel of the same row opens the day.
        day2.findViewById(R.id.day_weather).performClick();
        Intent dayIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(2, dayIntent.getIntExtra("index_param", -1));
        assertFalse(dayIntent.getBooleanExtra("night_param", true));

        // A column of the day strip above moves the pager to its day.
        RecyclerView strip = pager.findViewById(R.id.day_icon_layout);
        assertEquals(days.size() - today, strip.getChildCount());
        strip.getChildAt(4).performClick();
        settle();
        assertEquals(4, pages.getCurrentItem());
        assertEquals(temperature(days.get(today + 4).getMaxTemperature()), text(shownPage(pages).findViewById(R.id.day_recycler), R.id.value));

        // Days emptied after they were shown leave no column behind.
        ((DaysWeatherTitleBar) pager.findViewById(R.id.days_weather_title)).setWeatherData(city, new ArrayList<>());
        settle();
        assertEquals(0, strip.getChildCount());
    }

    @Test
    public void theDayAndHourListsFollowTheCityChosenWhileTheyWereAway() {
        City[] cities = SavedCity.save("OpenWeatherSource", PARIS, BERGEN);
        // The drawer's daily and hourly entries, for Paris.
        DaysWeatherDetailActivity.start(host, cities[0], 0);
        ActivityController<DaysWeatherDetailActivity> days = Robolectric.buildActivity(DaysWeatherDetailActivity.class,
                MainPageCards.started(host, DaysWeatherDetailActivity.class)).setup();
        HoursWeatherDetailActivity.start(host, cities[0], 0);
        ActivityController<HoursWeatherDetailActivity> hours = Robolectric.buildActivity(HoursWeatherDetailActivity.class,
                MainPageCards.started(host, HoursWeatherDetailActivity.class)).setup();
        settle();

        // Bergen is shown on the main page meanwhile (its pager sets the main index).
        days.pause();
        hours.pause();
        WeatherPreferences.getInstance().setMainIndex(1);
        days.resume();
        hours.resume();
        settle();
        RecyclerView dayRows = days.get().findViewById(R.id.recycler_view);
        dayRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.day_weather).performClick();
        assertEquals(BERGEN, MainPageCards.started(days.get(), DaysWeatherActivity.class).getStringExtra("city_param"));
        RecyclerView hourRows = hours.get().findViewById(R.id.recycler_view);
        hourRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content).performClick();
        assertEquals(BERGEN, MainPageCards.started(hours.get(), HoursWeatherActivity.class).getStringExtra("city_param"));

        // Every city deleted meanwhile, then the main index set again (the widget's city switch
        // does so with no city): no current city is left. The hourly list closes.
        days.pause();
        hours.pause();
        for (City city : cities) {
            CityManager.getInstance().removeCity(city);
        }
        WeatherPreferences.getInstance().setMainIndex(0);
        days.resume();
        hours.resume();
        assertEquals(0, dayRows.getAdapter().getItemCount());
        assertTrue(hours.get().isFinishing());
    }

    @Test
    public void aDayCardOpensItsDayWhenTheForecastStillStartsBeforeToday() {
        City city = SavedCity.save("WeatherBitSource", PARIS)[0];
        // Yesterday's forecast from the cache: a day before today leads the list.
        List<OneDayWeather> days = new ArrayList<>(city.getM10DayWeather());
        OneDayWeather yesterday = days.remove(days.size() - 1);
        yesterday.setDate(days.get(0).getDate() - 24 * 3600 * 1000L);
        days.add(0, yesterday);
        city.setM10DayWeather(days);
        assertEquals(1, days.indexOf(CityManager.getInstance().getTodayWeather(city)));

        // The main page's card passes the position in the full list: 3 is two days after today.
        DaysWeatherActivity.start(host, city, 3, false);
        ViewPager pages = open(host, DaysWeatherActivity.class).findViewById(R.id.days_weather_view_pager);
        assertEquals(days.size() - 1, pages.getAdapter().getCount());
        assertEquals(2, pages.getCurrentItem());
        assertEquals(temperature(days.get(3).getMaxTemperature()), text(shownPage(pages).findViewById(R.id.day_recycler), R.id.value));
    }
}
