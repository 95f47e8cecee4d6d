/*
 * Exercises the home-screen widget providers through Robolectric's AppWidgetManager shadow.
 * Widgets are bound by id to a provider class, and WidgetUtils.refreshWidget pushes their
 * RemoteViews. The shadow inflates those views so texts, visibilities and drawn bitmaps can be
 * read. Taps call performClick on the inflated views, which sends their PendingIntent, and the
 * started activity is popped from the application's shadow. Setup resets the widget style,
 * disables WeatherRefreshManager and makes the shadow re-inflate on every update. The tests cover
 * the 4x1, 4x4 and custom 4x3 widgets, the configure and style screens, refresh and city
 * switching, the no-city state and the preview screen.
 */
package com.prisario.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.activity.WelcomeActivity;
import com.prisario.weather.activity.WidgetConfigActivity;
import com.prisario.weather.activity.WidgetStyleActivity;
import com.prisario.weather.activity.WidgetTestActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.StyleRegistry;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.widget.style.WidgetStyleManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import app.city.manager.CityManager;
import app.city.manager.WeatherRefreshManager;
import app.core.event.EventBus;
import app.core.weather.module.data.WeatherRepository;
import app.weather.icon.IconManager;
import testsupport.AppSession;
import testsupport.SavedCity;
import testsupport.StandIn;
import weather.local.weather.forecast.channel.R;

/** The home-screen widgets as a launcher holds them: their RemoteViews applied to views. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Rule
    public final AppSession session = new AppSession();
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the style singleton's state so a style chosen in an earlier test does not change
        // what this test draws.
        WidgetStyleManager.getInstance().reset();
        WeatherRefreshManager.getInstance().setEnabled(false);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Another style is another layout, which the launcher inflates anew.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }


    /** Binds a widget of the provider, as the launcher does on adding it. */
    private int add(int id, Class<?> provider) {
        // Only the provider is set on the info; the id is returned so callers can write int id =
        // add(...).
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        widgets.addBoundWidget(id, info);
        return id;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int widgetId, int viewId) {
        // getViewFor returns the view the shadow inflated from the widget's latest RemoteViews.
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    /** What the image of the widget shows (Robolectric describes the drawables drawn into it). */
    private String drawn(int widgetId, int viewId) {
        // The bitmap shadow keeps a text description of what was drawn, including size and
        // drawable names, which the tests search with startsWith or contains.
        return shadowOf(((BitmapDrawable) ((ImageView) view(widgetId, viewId)).getDrawable()).getBitmap()).getDescription();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a view of the widget: the launcher sends its PendingIntent. */
    private Intent tap(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        // A zero-length idle runs the posted work so the start is recorded; getNextStartedActivity
        // then removes it, so each tap's intent is read only once.
        idle(0);
        return shadowOf(app).getNextStartedActivity();
    }

    private static String temperature(City city) {
        // Formatted with the current unit settings, so the expected text follows whichever unit is
        // set.
        return WeatherUnits.getInstance().formatTemperature(city.getCurrentWeather().getTemperature(), false);
    }

    private static void click(RecyclerView list, int position) {
        // Scrolling and idling first makes the RecyclerView lay out the target row;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.scrollToPosition(position);
        idle(0);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static RecyclerView stylePage(Activity styles) {
        ViewGroup pager = styles.findViewById(R.id.view_pager);
        // Returns the first pager child that is a RecyclerView, which is the style grid; the loop
        // assumes such a child is present.
        for (int i = 0; ; i++) {
            if (pager.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) pager.getChildAt(i);
            }
        }
    }

    @Test
    public void eachWidgetShowsTheCitysWeatherAndOpensTheApp() {
        City city = SavedCity.save(WeatherRepository.SOURCE_WORLD, "623")[0];
        add(1, Widget4x1.class);
        add(2, Widget4x4.class);
        add(3, WidgetCustom4x3.class);
        // One call updates every bound widget of all three providers.
        WidgetUtils.refreshWidget();
        idle(0);
        for (int id = 1; id <= 3; id++) {
            // A GONE empty layout means each widget has a city with weather to show.
            assertEquals(View.GONE, view(id, R.id.widget_empty_layout).getVisibility());
        }
        // The 4x1 and 4x4 widgets show their content view drawn into a bitmap.
        Widget4x1[] providers = {new Widget4x1(), new Widget4x4()};
        for (int i = 0; i < 2; i++) {
            // Widget4x4 fits in a Widget4x1 array, so it is a subclass; the content view is
            // rebuilt for the widget's city so its measured size can be compared with the bitmap
            // description.
            View content = providers[i].getContentView(app, WidgetUtils.getCity(), 0, 0);
            assertEquals("Paris", text(content, R.id.city_name));
            assertEquals(temperature(city), text(content, R.id.current_temp));
            // i + 1 is the widget id bound above: 1 for the 4x1 widget and 2 for the 4x4 widget.
            assertTrue(drawn(i + 1, R.id.content_image_real).startsWith("Bitmap (" + content.getWidth() + " x " + content.getHeight()));
        }
        // The entry name of the widget icon for the current weather code must appear among the
        // drawables drawn into widget 1.
        String icon = app.getResources().getResourceEntryName(
                IconManager.getInstance().getWidgetIconResource(city.getCurrentWeather().getWeatherIcon()));
        assertTrue(drawn(1, R.id.content_image_real).contains(icon));
        // With the style reset in setUp, the custom widget draws the natural background.
        assertTrue(drawn(3, R.id.content_image).contains("widget_natural_bg"));

        // The widget opens the app as the launcher icon does; the custom one's skin button the style page.
        Intent open = tap(1, R.id.widget_root);
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
        // The launcher category shows the widget's intent matches the launcher icon's.
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
        Intent style = tap(3, R.id.widget_skin);
        assertEquals(WidgetStyleActivity.class.getName(), style.getComponent().getClassName());
        // This extra tells the style page which tab to open.
        assertEquals("type_style", style.getStringExtra("key_goto_type"));
    }

    @Test
    public void theConfigurationAndTheStylePageRestyleTheCustomWidget() {
        SavedCity.save(WeatherRepository.SOURCE_WORLD, "623");
        int id = add(3, WidgetCustom4x3.class);
        // The launcher's configure step: a style of the grid keeps the widget (RESULT_OK).
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity config = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
        // Grid position 4 is expected to draw the dark background; RESULT_OK tells the launcher to
        // keep the widget.
        click(config.findViewById(R.id.recycler_view), 4);
        idle(0);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(drawn(id, R.id.content_image).contains("widget_dark_bg"));

        // The style page from the widget's skin button: the book style redraws the placed widget.
        Activity styles = Robolectric.buildActivity(WidgetStyleActivity.class, tap(id, R.id.widget_skin)).setup().get();
        idle(600);
        // Grid positions sit 4 past style indices: 4 + 9 picks style 9, as the preference check
        // confirms, and the pin test picks style 2 at position 6.
        click(stylePage(styles), 4 + 9);
        idle(200);
        assertEquals(9, WeatherPreferences.getInstance().getWidgetStyle());
        assertTrue(drawn(id, R.id.content_image).contains("widget_book_bg"));
        // Opened from the widget, the page returns to the home screen.
        assertTrue(styles.isFinishing());
        // Before finishing, the page starts the home screen.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void refreshLoadsNewWeatherTheCityButtonTurnsToTheNextCityTheSkinButtonTheBackground() {
        // Two cities are saved; the first is shown, and the city button moves to the second.
        SavedCity.save(WeatherRepository.SOURCE_WORLD, "623", "328328");
        int id = add(1, Widget4x1.class);
        WidgetUtils.refreshWidget();
        idle(0);
        City shown = WidgetUtils.getCity();
        assertEquals("Paris", shown.getCityName());
        String fresh = temperature(shown);

        // Stale weather: REFRESH shows the loading state, then the stand-in's answer.
        shown.getCurrentWeather().setTemperature(99);
        tap(id, R.id.widget_refresh);
        // The loading state shows right after the tap, before any answer comes.
        assertEquals(View.VISIBLE, view(id, R.id.widget_empty_layout).getVisibility());
        assertEquals(app.getString(R.string.getting_your_weather_data), text(view(id, R.id.widget_root), R.id.widget_empty_hint));
        // The wait ends when the temperature formats as it did before the change; the extra second
        // lets the widget redraw and hide the loading layout.
        StandIn.idleUntil(() -> fresh.equals(temperature(shown)), "the refreshed weather");
        idle(1000);
        assertEquals(View.GONE, view(id, R.id.widget_empty_layout).getVisibility());

        tap(id, R.id.widget_city);
        // The second city has no weather until it loads, so the wait ends only when its weather is
        // set.
        StandIn.idleUntil(() -> WidgetUtils.getCity().getCurrentWeather() != null, "London's weather");
        idle(1000);
        // A main index of 1 shows the city button moved the stored preference and not only the
        // widget.
        assertEquals(1, WeatherPreferences.getInstance().getMainIndex());
        assertEquals("London", text(new Widget4x1().getContentView(app, WidgetUtils.getCity(), 0, 0), R.id.city_name));

        // The skin button swaps the transparent background for the weather's.
        String before = drawn(id, R.id.content_image_real);
        tap(id, R.id.widget_skin);
        assertNotEquals(before, drawn(id, R.id.content_image_real));
    }

    @Test
    public void withNoCityTheWidgetShowsItsEmptyState() throws Exception {
        // A first start: no saved city, and WeatherRefreshManager without a copy of one.
        for (City city : new ArrayList<>(CityManager.getInstance().getCities())) {
            CityManager.getInstance().removeCity(city);
        }
        // The old manager leaves the bus, its static instance is cleared by reflection, and a new
        // one is created and registered, so it holds no city.
        EventBus.getInstance().unregister(WeatherRefreshManager.getInstance());
        Field instance = WeatherRefreshManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WeatherRefreshManager.getInstance().register();

        int id = add(2, Widget4x4.class);
        WidgetUtils.refreshWidget();
        idle(0);
        assertEquals(View.VISIBLE, view(id, R.id.widget_empty_layout).getVisibility());
        // The loading hint shows while the city part of the empty layout stays hidden.
        assertEquals(View.GONE, view(id, R.id.widget_empty_city).getVisibility());
        assertEquals(app.getString(R.string.getting_your_weather_data), text(view(id, R.id.widget_root), R.id.widget_empty_hint));
        assertEquals(WelcomeActivity.class.getName(), tap(id, R.id.widget_empty_layout).getComponent().getClassName());
    }

    @Test
    public void withoutAPlacedWidgetAStyleIsPinnedWithoutPinningTheTipsShowAndTheIconTabSetsTheIcons() {
        SavedCity.save(WeatherRepository.SOURCE_WORLD, "623");
        // With pinning supported, choosing a style asks the launcher to pin a custom widget, and
        // the shadow grants it.
        widgets.setRequestPinAppWidgetSupported(true);
        Intent intent = new Intent(app, WidgetStyleActivity.class).putExtra("key_goto_type", "type_style");
        Activity activity = Robolectric.buildActivity(WidgetStyleActivity.class, intent).setup().get();
        idle(600);
        RecyclerView page = stylePage(activity);

        // Sunset glow (style 2): the launcher pins the widget and answers; it is drawn in that style.
        click(page, 4 + 2);
        idle(700);
        assertEquals(2, WeatherPreferences.getInstance().getWidgetStyle());
        assertEquals(app.getString(R.string.add_custom_widget_success), ShadowToast.getTextOfLatestToast());
        // No other custom widget is bound in this test, so ids[0] is the one just pinned.
        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetCustom4x3.class));
        assertTrue(drawn(ids[0], R.id.content_image).contains("widget_sunset_glow_bg"));
        // Position 6 is 4 + 2, the row of the chosen style, whose check mark is now visible.
        assertEquals(View.VISIBLE, page.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.widget_bg_check).getVisibility());

        // A launcher that can't pin: the 4x1 widget gets the tips, page by page.
        widgets.setRequestPinAppWidgetSupported(false);
        // Without pin support, tapping the 4x1 row opens a tips dialog, and its right button turns
        // to the second page.
        click(page, 1);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dlg_add_widget_tips_1), text(tips.getWindow().getDecorView(), R.id.tips));
        tips.findViewById(R.id.right).performClick();
        assertEquals(app.getString(R.string.dlg_add_widget_tips_2), text(tips.getWindow().getDecorView(), R.id.tips));

        // The icon tab beside it: the second icon set.
        activity.findViewById(R.id.select_icon_2).performClick();
        // assertSame checks identity: the icon set is the very object at index 1 of the registry.
        assertSame(StyleRegistry.getStyles().get(1), IconManager.getInstance().getIconSet());
    }

    @Test
    public void theTestScreenPreviewsTheCityInEachStyleItsMenuNames() {
        SavedCity.save(WeatherRepository.SOURCE_WORLD, "623");
        WidgetTestActivity activity = Robolectric.buildActivity(WidgetTestActivity.class).setup().get();
        // The menu is built by hand and passed to onCreateOptionsMenu so each item can be selected
        // directly.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ViewGroup preview = activity.findViewById(R.id.test_view);
        // Fourteen items; each selection replaces the preview's first child with a view whose
        // simple class name equals the item's title and which shows the saved city's name.
        assertEquals(14, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            activity.onOptionsItemSelected(menu.getItem(i));
            assertEquals(menu.getItem(i).getTitle().toString(), preview.getChildAt(0).getClass().getSimpleName());
            assertEquals("Paris", text(preview.getChildAt(0), R.id.city_name));
        }
    }
}
