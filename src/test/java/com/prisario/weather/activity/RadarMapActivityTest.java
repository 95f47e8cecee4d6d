/*
 * Tests the radar map screen and the Windy card and screen against the local weather server
 * started for each test. startRadar calls MsnRadarMapActivity.start on a host and builds the
 * activity from the intent the host received. start records each controller it sets up, so that
 * tearDown can destroy them all before it stops the server. The tests play the page's side by
 * hand: they call onPageFinished and the bridge callbacks a script would call. They then read the
 * loaded URLs, the evaluated script and the visibilities of views. position builds the loc value
 * the map URL must carry.
 */
package com.prisario.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.WindyCityBridge;
import com.prisario.weather.view.radar.MsnRadarMapWebView;
import com.prisario.weather.view.radar.WindyWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.weather.module.data.WeatherRepository;
import app.weather.holder.RadarMapHolder;
import app.weather.ui.WeatherCardAdapter;
import testsupport.AppRestart;
import testsupport.SavedCity;
import testsupport.StandIn;
import testsupport.StarterHost;
import weather.local.weather.forecast.channel.R;
import weather.server.WeatherServer;

/**
 * The radar screen (the MSN map page with its "android" bridge) and the Windy screen opened from
 * the radar card (the local page with its WindyCity bridge), against the weather stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w800dp-h1280dp")
public class RadarMapActivityTest {
    private static final String PARIS = "623";

    private WeatherServer server;
    /**
     * Every controller set up through start, in order; tearDown pauses, stops and destroys each
     * one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppRestart.restart();
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // The web views stay on the bus while their activities live.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        StandIn.stop(server);
    }

    @Test
    public void theRadarScreenLoadsTheMapAtTheCitysPositionWithItsBridgeAndFliesThereWhenReady() {
        City paris = SavedCity.save(WeatherRepository.SOURCE_WORLD, PARIS)[0];
        MsnRadarMapActivity radar = startRadar(paris);
        MsnRadarMapWebView page = radar.findViewById(R.id.msn_radar_map_web_view);

        // The first load must use the English map path and contain no whitespace; the city's
        // position travels Base64-encoded in loc.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.msn.com/en-us/weather/maps/wind/in-undefined?loc=") && !url.matches("(?s).*\\s.*"));
        // Decoding loc must give exactly the JSON that position builds from the float coordinates
        // with five decimals.
        assertEquals(position(paris), new String(Base64.decode(Uri.parse(url).getQueryParameter("loc"), Base64.DEFAULT)));
        // The page registers itself as its own JavaScript interface under the name android.
        assertSame(page, shadowOf(page).getJavascriptInterface("android"));
        assertEquals(View.GONE, radar.findViewById(R.id.radar_refresh).getVisibility());

        // The page finishes and its script reports the map content through the bridge.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // Reported as the script would report it; after (true, false) the state becomes 1 and the
        // switch and refresh controls appear.
        page._setRadarContentCallback(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getLoadRadarState());
        assertEquals(View.VISIBLE, radar.findViewById(R.id.radar_switch).getVisibility());
        assertEquals(View.VISIBLE, radar.findViewById(R.id.radar_refresh).getVisibility());
        // The coordinates are cast to float so that their string form matches what is written into
        // the flyToLocation call.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains(
                "flyToLocation([" + (float) paris.getLatitude() + "," + (float) paris.getLongitude() + "]"));
    }

    @Test
    @Config(qualifiers = "fr-rFR-sw600dp-w800dp-h1280dp")
    public void aFailedRadarPageIsRetriedInEnglishThenOffersARetryThatLoadsIt() {
        City paris = SavedCity.save(WeatherRepository.SOURCE_WORLD, PARIS)[0];
        MsnRadarMapActivity radar = startRadar(paris);
        MsnRadarMapWebView page = radar.findViewById(R.id.msn_radar_map_web_view);
        // Under the fr-rFR qualifier the first load uses the French path.
        String french = shadowOf(page).getLastLoadedUrl();
        assertTrue(french, french.startsWith("https://www.msn.com/fr-fr/weather/maps/wind/"));

        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // A (true, true) report makes the page reload in the English path with the same loc, and
        // the failure cover stays hidden.
        page._setRadarContentCallback(true, true);
        shadowOf(Looper.getMainLooper()).idle();
        String english = shadowOf(page).getLastLoadedUrl();
        assertTrue(english.startsWith("https://www.msn.com/en-us/weather/maps/wind/"));
        assertEquals(position(paris), new String(Base64.decode(Uri.parse(english).getQueryParameter("loc"), Base64.DEFAULT)));
        assertEquals(View.GONE, radar.findViewById(R.id.msn_radar_map_empty).getVisibility());

        // English fails as well: the "failed" cover shows, and a tap on it loads the page again.
        page._setRadarContentCallback(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A (false, false) report after the English load gives state -1 and shows the failure
        // cover.
        assertEquals(-1, page.getLoadRadarState());
        assertEquals(View.VISIBLE, radar.findViewById(R.id.msn_radar_map_empty).getVisibility());
        // The tap hides the cover and starts a new load; a later (true, false) report brings state
        // 1 and the switch, as on a first success.
        radar.findViewById(R.id.msn_radar_map_empty_click).performClick();
        assertEquals(View.GONE, radar.findViewById(R.id.msn_radar_map_empty).getVisibility());
        assertTrue(page.isLoading());
        page._setRadarContentCallback(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getLoadRadarState());
        assertEquals(View.VISIBLE, radar.findViewById(R.id.radar_switch).getVisibility());
    }

    @Test
    public void theRadarCardOpensTheWindyScreenWhosePageGetsTheCityAndReportsReady() throws Exception {
        City paris = SavedCity.save(WeatherRepository.SOURCE_WORLD, PARIS)[0];
        // The city's archive is deleted first, so finding it later shows that this visit wrote it.
        File archive = new File(WindyActivity.CACHE_DIR + PARIS + ".mht");
        archive.delete();
        Activity host = start(Robolectric.buildActivity(StarterHost.class));
        // A FrameLayout inside the host's content view gives the card's views a parent within a
        // window.
        FrameLayout parent = new FrameLayout(host);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(parent);
        // The card the adapter builds for the radar key ("cloud_map") below API 23.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed only around the holder's creation and put back in finally, so the
        // real level returns even if creation throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        RadarMapHolder card;
        try {
            card = (RadarMapHolder) new WeatherCardAdapter(host, paris).createViewHolder(parent, 1100);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        parent.addView(card.itemView);
        // Binding the city starts the card map loading the bundled windy page.
        card.bind(paris);
        WindyWebView cardMap = card.itemView.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/windy/windy.html", shadowOf(cardMap).getLastLoadedUrl());

        // Not ready within 15 s: the card offers a retry, which loads the page again; once the
        // page reports ready the map shows and the old fallback no longer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        View noRadar = card.itemView.findViewById(R.id.no_radar_map);
        assertEquals(View.VISIBLE, noRadar.getVisibility());
        noRadar.performClick();
        assertEquals(View.GONE, noRadar.getVisibility());
        ((WindyCityBridge) shadowOf(cardMap).getJavascriptInterface("WindyCity")).onWindyLoaded();
        // 16 s is one second past the 15 s wait, so a timeout still queued from the retry would
        // show the no-radar view again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(View.VISIBLE, cardMap.getVisibility());
        assertEquals(View.GONE, card.itemView.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.GONE, noRadar.getVisibility());

        card.itemView.findViewById(R.id.radar_map_click).performClick();
        // The card's tap starts WindyActivity from the host; the captured intent is reused for
        // both visits below.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WindyActivity.class.getName(), intent.getComponent().getClassName());
        WindyActivity windy = start(Robolectric.buildActivity(WindyActivity.class, intent));
        WindyWebView map = windy.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/windy/windy.html", shadowOf(map).getLastLoadedUrl());
        WindyCityBridge bridge = (WindyCityBridge) shadowOf(map).getJavascriptInterface("WindyCity");
        // The bridge carries the city's name and its coordinates as floats, compared with zero
        // tolerance.
        assertEquals("Paris", bridge.getCityName());
        assertEquals((float) paris.getLatitude(), bridge.getLatitude(), 0);
        assertEquals((float) paris.getLongitude(), bridge.getLongitude(), 0);
        // The page itself reads the bridge and reports ready through it.
        String html;
        try (InputStream in = windy.getAssets().open("windy/windy.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only checks that the bundled page mentions the bridge and its calls; its script is never
        // run here.
        assertTrue(html.contains("WindyCity") && html.contains("getLatitude()") && html.contains("onWindyLoaded()"));
        // Until the ready call the loading layout covers the map.
        assertEquals(View.VISIBLE, windy.findViewById(R.id.loading_layout).getVisibility());

        bridge.onWindyLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, windy.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, map.getVisibility());
        // On this first visit, with no archive, the cache view stays hidden.
        assertEquals(View.GONE, windy.findViewById(R.id.cache).getVisibility());

        // The page is archived 2 s after it is ready; the next visit shows the archive while the
        // live page loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The archive is written under WindyActivity.CACHE_DIR, named by the city key with a .mht
        // suffix.
        assertTrue(archive.exists());
        // A second WindyActivity from the same intent must find the archive written by the first.
        windy = start(Robolectric.buildActivity(WindyActivity.class, intent));
        WindyWebView cached = windy.findViewById(R.id.cache);
        assertEquals(View.VISIBLE, cached.getVisibility());
        // The cache view loads the archive by its file URI while the live map stays hidden until
        // its own ready call.
        assertEquals(Uri.fromFile(archive).toString(), shadowOf(cached).getLastLoadedUrl());
        map = windy.findViewById(R.id.web_view);
        assertEquals(View.GONE, map.getVisibility());
        ((WindyCityBridge) shadowOf(map).getJavascriptInterface("WindyCity")).onWindyLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        // The live map's ready call swaps the two: the cache is hidden and the map shown.
        assertEquals(View.GONE, cached.getVisibility());
        assertEquals(View.VISIBLE, map.getVisibility());
    }

    // ---- helpers

    private MsnRadarMapActivity startRadar(City city) {
        Activity host = start(Robolectric.buildActivity(StarterHost.class));
        // start only makes the host start an activity; the intent is taken from the host's shadow
        // and the activity is built here.
        MsnRadarMapActivity.start(host, city);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return start(Robolectric.buildActivity(MsnRadarMapActivity.class, intent));
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        // setup runs the activity through create, start, resume and visible; the controller is
        // kept for tearDown and the looper is idled so posted work runs.
        started.add(controller.setup());
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The position as the map page expects it in its loc parameter. */
    private static String position(City city) {
        // Longitude is x and latitude y, each printed from its float value with Locale.US so the
        // separator is a point; a longitude of 2.35 gives "2.35000".
        return "{\"x\":\"" + String.format(Locale.US, "%.5f", (float) city.getLongitude())
                + "\",\"y\":\"" + String.format(Locale.US, "%.5f", (float) city.getLatitude()) + "\"}";
    }
}
