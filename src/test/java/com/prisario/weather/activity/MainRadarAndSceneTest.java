/*
 * Drives MainActivity under Robolectric, with native graphics and a large-screen configuration, to
 * check two behaviours. First, the radar card on the current city's page moves its map view into a
 * full-screen container and back. Second, the skin view behind the page picks and draws a scene
 * that matches the city's weather. Each test saves one city and starts the activity through
 * startMain, then drives clicks and looper idles. The controller and server fields are shared with
 * setUp and tearDown, so a started activity is destroyed and the server stopped after every test.
 */
package com.prisario.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.module.scene.base.Scene;
import com.prisario.weather.module.scene.base.SpriteView;
import com.prisario.weather.module.scene.base.WeatherSkinView;
import com.prisario.weather.view.radar.MsnRadarMapView;
import com.prisario.weather.view.radar.MsnRadarMapWebView;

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

import java.time.Duration;

import app.city.manager.TempRemindSwitch;
import app.core.weather.module.data.WeatherRepository;
import app.scene.sunny.SunnyScene;
import app.weather.holder.RadarMapHolder2;
import app.weather.pager.CurrentCityPager;
import app.weather.scene.rain.NightRainScene;
import scene.precipitation.RainSnowScene;
import testsupport.AppRestart;
import testsupport.SavedCity;
import testsupport.StandIn;
import weather.local.weather.forecast.channel.R;
import weather.server.WeatherServer;

/**
 * The main screen's radar overlay, opened from the radar card, and its animated background scene.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w800dp-h1280dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainRadarAndSceneTest {
    /**
     * Passed as the city id to SavedCity.save; both tests show only this city.
     */
    private static final String PARIS = "623";

    private WeatherServer server;
    /**
     * Set by startMain; tearDown runs the closing lifecycle only when a test got that far.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppRestart.restart();
        // The night-mode switch outlives a test; the scenes play only with it off.
        TempRemindSwitch.getInstance().setEnabled(false);
        // Kept so tearDown can hand the same WeatherServer back to StandIn.stop.
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Walks the activity through pause, stop and destroy in that order before the server
            // is stopped.
            controller.pause().stop().destroy();
        }
        StandIn.stop(server);
    }

    @Test
    public void theRadarCardOpensTheOverlayWhichClosesOnBackAndOnItsNarrowButton() {
        SavedCity.save(WeatherRepository.SOURCE_WORLD, PARIS);
        MainActivity main = startMain();
        RadarMapHolder2 card = radarCard(main);
        ViewGroup cardContainer = card.itemView.findViewById(R.id.msn_radar_map_parent);
        MsnRadarMapView map = (MsnRadarMapView) cardContainer.getChildAt(0);
        View overlay = main.findViewById(R.id.radar_container);

        // Until the map page has loaded, a tap on the card does nothing.
        card.itemView.performClick();
        // Idling the main looper runs any posted click work first, so GONE reflects the real
        // outcome and not a handler that had not yet run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());

        MsnRadarMapWebView page = map.findViewById(R.id.msn_radar_map_web_view);
        // The page's WebView client gets onPageFinished with the last loaded URL, then the page
        // reports radar content through its callback; only after both is map.isLoaded() expected
        // to be true.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        page._setRadarContentCallback(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isLoaded());

        card.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Opening moves the map view instance itself into the overlay, which assertSame checks,
        // and shows the narrow button only while the map is there.
        assertSame(overlay, map.getParent());
        assertEquals(View.VISIBLE, map.findViewById(R.id.radar_narrow).getVisibility());

        // Back must close the overlay and return the map to its card container without finishing
        // the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertSame(cardContainer, map.getParent());
        assertEquals(View.GONE, map.findViewById(R.id.radar_narrow).getVisibility());
        assertFalse(main.isFinishing());

        // Reopens the overlay to check the second way of closing it, the narrow button.
        card.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        map.findViewById(R.id.radar_narrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertSame(cardContainer, map.getParent());
    }

    @Test
    public void theBackgroundPlaysTheSceneOfTheCitysWeatherBehindThePage() {
        // save returns an array of saved cities; the first one's current weather is edited in
        // place below.
        City paris = SavedCity.save(WeatherRepository.SOURCE_WORLD, PARIS)[0];
        MainActivity main = startMain();
        WeatherSkinView skin = main.findViewById(R.id.weather_skin_view);
        assertTrue(skin.getChildAt(0) instanceof SpriteView);

        // A sunny day, a rainy night and snow, each with its scene's colours at the top and bottom.
        int[][] cases = {{1, 1, 0xFF0C6ACB, 0xFF003B78}, {12, 0, 0xFF17242C, 0xFF3D4454}, {22, 1, 0xFF1A5984, 0xFF1A5984}};
        // Indexed in step with cases, where each row holds an icon, a daytime flag (1 for day),
        // and the top and bottom row colours. For example, the row with icon 12 and flag 0 expects
        // NightRainScene.
        Class<?>[] scenes = {SunnyScene.class, NightRainScene.class, RainSnowScene.class};
        CurrentWeather weather = paris.getCurrentWeather();
        for (int i = 0; i < cases.length; i++) {
            weather.setWeatherIcon(cases[i][0]);
            weather.setDaytime(cases[i][1] == 1);
            // The same City object is shown again after each edit, so the skin re-evaluates the
            // scene from the changed weather.
            main.showCityWeather(paris);
            Scene scene = skin.getScene();
            assertEquals(scenes[i], scene.getClass());

            // One frame as the sprite view's render thread draws it.
            Bitmap frame = Bitmap.createBitmap(skin.getWidth(), skin.getHeight(), Bitmap.Config.ARGB_8888);
            // The scene is initialised and sized on the test thread, the frame is cleared to
            // transparent, and then the background and foreground are drawn in that order.
            Canvas canvas = new Canvas(frame);
            assertTrue(scene.init(RuntimeEnvironment.getApplication()));
            scene.resize(frame.getWidth(), frame.getHeight());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            scene.draw(canvas, paint);
            scene.drawForeground(canvas, paint);
            // Only the first and last rows are sampled; in the snow row both expect the same
            // colour.
            assertRowColor(cases[i][2], frame, 0);
            assertRowColor(cases[i][3], frame, frame.getHeight() - 1);
        }

        // Other snow keeps the playing scene; in night mode the screen, built again, drops the
        // animation.
        Scene snow = skin.getScene();
        // Only the icon changes, and assertSame requires the existing scene instance to be kept
        // rather than replaced.
        weather.setWeatherIcon(19);
        main.showCityWeather(paris);
        assertSame(snow, skin.getScene());
        TempRemindSwitch.getInstance().setEnabled(true);
        try {
            // The skin view is looked up again from controller.get() after the pause and resume,
            // and it must have no children.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((WeatherSkinView) controller.get().findViewById(R.id.weather_skin_view)).getChildCount());
        } finally {
            // Reset in finally so that a failed assertion cannot leave the switch on for later
            // tests.
            TempRemindSwitch.getInstance().setEnabled(false);
        }
    }

    // ---- helpers

    private MainActivity startMain() {
        // setup() runs create, start and resume; the stored controller is what tearDown and the
        // night-mode check use.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        WeatherRepository repository = WeatherRepository.getInstance();
        // Waits until the repository has no request pending under the pager's tag for the current
        // city, with the string naming the wait. The next step then gives delayed main-thread work
        // 600 ms of looper time.
        StandIn.idleUntil(() -> !repository.isRequestPending(CurrentCityPager.TAG, controller.get().getCurrentCity()), "the page's weather");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller.get();
    }

    /** The radar card of the shown page, scrolled into view. */
    private static RadarMapHolder2 radarCard(MainActivity main) {
        // Only the page at the pager's current item is searched.
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        RecyclerView cards = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.main_weather_recyclerView);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and the looper idled so that its holder is bound;
            // off-screen positions would otherwise give a null holder.
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
            if (holder instanceof RadarMapHolder2) {
                return (RadarMapHolder2) holder;
            }
        }
        // Reached when no adapter position binds a RadarMapHolder2.
        throw new AssertionError("no radar card");
    }

    /** Most of the row (sprites aside) has the colour. */
    private static void assertRowColor(int expected, Bitmap frame, int y) {
        // Counts pixels whose red, green and blue each lie within 3 of the expected colour; alpha
        // is not compared.
        int matching = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            int pixel = frame.getPixel(x, y);
            if (Math.abs(Color.red(pixel) - Color.red(expected)) <= 3 && Math.abs(Color.green(pixel) - Color.green(expected)) <= 3
                    && Math.abs(Color.blue(pixel) - Color.blue(expected)) <= 3) {
                matching++;
            }
        }
        // More than three quarters of the row must match, using integer division: at a width of
        // 800 the threshold is 600, so 601 pixels pass. The message gives the expected colour in
        // hex, the row and the count.
        assertTrue(Integer.toHexString(expected) + " in row " + y + ": " + matching, matching > frame.getWidth() * 3 / 4);
    }
}
