/*
 * Checks that events posted on the shared EventBus change what the app's managers and screens
 * show, with a StandIn server and a restarted app for each test. Activities launched through start
 * are recorded so tearDown can pause, stop and destroy them before stopping the server. The first
 * test follows a repository load into WeatherRefreshManager and a CityListEvent into widget update
 * broadcasts. The second posts unit and notification-style events at an open SettingActivity, then
 * moves a card on one MainActivity city page and checks another page.
 */
package app.core.weather.module.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.activity.SettingActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.city.manager.CityManager;
import app.city.manager.WeatherRefreshManager;
import app.common.weather.core.event.CityListEvent;
import app.core.event.EventBus;
import app.core.weather.module.data.WeatherRepository;
import app.event.NotificationStyleEvent;
import app.weather.holder.WeatherCardHolder;
import app.weather.ui.WeatherCardAdapter;
import testsupport.AppRestart;
import testsupport.SavedCity;
import testsupport.StandIn;
import weather.local.weather.forecast.channel.R;
import weather.server.CityData;
import weather.server.WeatherServer;

/**
 * Events posted through the one bus reach the handlers written for them: WeatherRefreshManager,
 * the settings rows and the other cities' pages.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDeliveryTest {
    private WeatherServer server;
    /**
     * Controllers in creation order; tearDown walks them so no activity outlives its test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppRestart.restart();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        StandIn.stop(server);
    }

    @Test
    public void weatherAndCityListEventsReachWeatherRefreshManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        City bergen = SavedCity.save(WeatherRepository.SOURCE_OPEN, "254946")[0];
        WeatherRefreshManager manager = WeatherRefreshManager.getInstance();
        // The first saved city, Bergen, must be the manager's current city before the event is
        // tested.
        assertEquals(bergen.getCityKey(), manager.getCurrentCity().getCityKey());
        long before = manager.getCurrentCity().getM10DayWeather().get(0).getCreateTimeMillis();
        // Five milliseconds ensure the new load's creation stamp can't equal before by landing in
        // the same millisecond.
        Thread.sleep(5);

        // Another screen loads the city afresh; its CityUpdateEvent makes the manager (which the
        // widgets and the notification read) take the new weather from the cache.
        City other = SavedCity.city(CityData.byKey("254946"));
        WeatherRepository repository = WeatherRepository.getInstance();
        // A different City object and tag, so the manager can only see the new data through the
        // update event.
        repository.requestWeather("another-screen", other, true);
        // No collector is registered here, so the wait polls isRequestPending instead of an event.
        StandIn.idleUntil(() -> !repository.isRequestPending("another-screen", other), "the other screen's load");
        long fresh = other.getM10DayWeather().get(0).getCreateTimeMillis();
        assertNotEquals(before, fresh);
        // The manager's city now carries the fresh stamp, not the one read before.
        assertEquals(fresh, manager.getCurrentCity().getM10DayWeather().get(0).getCreateTimeMillis());

        // A widget switched the city: CityListEvent redraws the widgets.
        shadowOf(app).clearBroadcastIntents();
        // The broadcast log was cleared just before, and it is read with no looper idle after
        // post, so the update broadcast must be sent during post.
        EventBus.getInstance().post(new CityListEvent());
        boolean redrawn = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The or-assignment keeps true once any broadcast carries the widget update action.
            redrawn |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction());
        }
        assertTrue(redrawn);
    }

    @Test
    public void unitNotificationAndCardEventsReachTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        // Two saved cities give MainActivity at least two pages for the card test.
        SavedCity.save(WeatherRepository.SOURCE_OPEN, "623", "254946");

        // A unit changed elsewhere (PanelMessage) and a notification style picked
        // (NotificationStyleEvent): the settings rows show them.
        SettingActivity settings = start(SettingActivity.class, new Intent(app, SettingActivity.class));
        WeatherPreferences.getInstance().setIntPreference("unit_temperature", 1);
        // WeatherUnits is re-read after the preference write, before the event asks the row to
        // redraw; value 1 is expected to show °F.
        WeatherUnits.getInstance().init(app);
        EventBus.getInstance().post(new PanelMessage(CityManager.getInstance().getCurrentCity()));
        assertEquals("°F", text(settings.findViewById(R.id.unit_setting_temperature_text)));
        WeatherPreferences.getInstance().setNotificationType(1);
        EventBus.getInstance().post(NotificationStyleEvent.create());
        assertEquals(app.getString(R.string.hourly_weather), text(settings.findViewById(R.id.notification_style_text)));

        // Two cards swapped on the first city's page (CardSwapEvent): the second city's page
        // shows the new order when it is shown.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        RecyclerView first = cards(main, 0);
        // Holders found on the first page; moving the second onto the first swaps two neighbouring
        // cards.
        RecyclerView.ViewHolder[] pair = twoDraggableCards(first);
        ((WeatherCardAdapter) first.getAdapter()).onItemMove(pair[1], pair[0]);
        List<Integer> order = types(first);
        // The second page differs before it is shown, so the later equality shows the swap reached
        // it.
        assertNotEquals(order, types(cards(main, 1)));
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1, false);
        // Idling lets the switched-to page rebuild its cards before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(order, types(cards(main, 1)));
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through its start-up; the 600 ms idle lets delayed start-up work
        // on the main looper run first.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller.get();
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }

    private static RecyclerView cards(MainActivity main, int page) {
        // The pager index follows page order, so page 0 is the first saved city.
        return main.getPagers().get(page).getView().findViewById(R.id.main_weather_recyclerView);
    }

    /**
     * The list of item view types is what the card-order checks compare.
     */
    private static List<Integer> types(RecyclerView cards) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            types.add(cards.getAdapter().getItemViewType(i));
        }
        return types;
    }

    /** The first two neighbouring cards that can be dragged, scrolled into view. */
    private static RecyclerView.ViewHolder[] twoDraggableCards(RecyclerView cards) {
        // Stops one short of the end because each step looks at positions i and i+1.
        for (int i = 0; i + 1 < cards.getAdapter().getItemCount(); i++) {
            // Scrolling and idling lay out both positions; an unlaid position gives a null holder,
            // which fails the instanceof test.
            cards.scrollToPosition(i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder a = cards.findViewHolderForAdapterPosition(i);
            RecyclerView.ViewHolder b = cards.findViewHolderForAdapterPosition(i + 1);
            if (a instanceof WeatherCardHolder && ((WeatherCardHolder) a).isDraggable()
                    && b instanceof WeatherCardHolder && ((WeatherCardHolder) b).isDraggable()) {
                return new RecyclerView.ViewHolder[]{a, b};
            }
        }
        // Reached only when no neighbouring pair is draggable in the whole list.
        throw new AssertionError("no two draggable cards");
    }
}
