/*
 * Checks that SceneFactory.createScene maps each weather-icon group, by day and by night, to its
 * scene class, and that every scene it returns can be drawn, released and loaded again. A null
 * weather and the unlisted icon 9 both fall back to SunnyScene.
 */
package app.weather.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.module.scene.base.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.scene.overcast.DeepOvercastScene;
import app.scene.sunny.SunnyScene;
import app.scene.sunny.SunnyScene2;
import app.scene.thunder.PlainThunderScene;
import app.scene.thunder.ThunderScene;
import app.weather.scene.rain.DayRainScene;
import app.weather.scene.rain.NightRainScene;
import app.weather.scene.snow.SnowScene;
import scene.precipitation.AltRainSnowScene;
import scene.precipitation.RainSnowScene;
import weather.scene.cloudy.CloudyDayScene;
import weather.scene.fog.FogNightScene;
import weather.scene.fog.FogScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneFactoryTest {

    @Test
    public void eachWeatherGroupGetsItsDayAndNightSceneAndEachSceneDrawsFramesAfterAReload() {
        // Weather icon, day scene, night scene; 9 is a code no group lists.
        Object[][] cases = {
                {1, SunnyScene.class, SunnyScene2.class},
                {38, CloudyDayScene.class, weather.scene.cloudy.CloudyScene.class},
                {8, app.weather.scene.overcast.OvercastScene.class, app.weather.scene.overcast.CloudyScene.class},
                {11, FogScene.class, FogNightScene.class},
                {18, DayRainScene.class, NightRainScene.class},
                {41, PlainThunderScene.class, ThunderScene.class},
                {29, RainSnowScene.class, AltRainSnowScene.class},
                {31, SnowScene.class, app.weather.scene.snow.SunnyScene.class},
                {32, app.scene.overcast.OvercastScene.class, DeepOvercastScene.class},
                {9, SunnyScene.class, SunnyScene.class},
        };
        // One bitmap, canvas and paint are shared by every case; eraseColor(0) clears the bitmap
        // to fully transparent before each pass, so the alpha check only sees that pass.
        Bitmap frame = Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Object[] row : cases) {
            // Pass 0 sets daytime and expects column 1; pass 1 is night and expects column 2,
            // hence row[1 + night].
            for (int night = 0; night < 2; night++) {
                CurrentWeather weather = new CurrentWeather();
                weather.setWeatherIcon((Integer) row[0]);
                weather.setDaytime(night == 0);
                Scene scene = SceneFactory.createScene(weather);
                assertEquals("icon " + row[0] + (night == 0 ? " day" : " night"), row[1 + night], scene.getClass());
                // Drawn, released as when the surface goes, loaded again and drawn later on.
                for (int load = 0; load < 2; load++) {
                    // init must return true on both passes, which shows that release leaves the
                    // scene able to load again.
                    assertTrue(scene.init(RuntimeEnvironment.getApplication()));
                    scene.resize(frame.getWidth(), frame.getHeight());
                    frame.eraseColor(0);
                    scene.draw(canvas, paint);
                    scene.drawForeground(canvas, paint);
                    // Time is advanced before the second foreground draw, so a foreground that
                    // depends on elapsed time is also drawn in a later state.
                    scene.advanceTime(2500);
                    scene.drawForeground(canvas, paint);
                    // The unsigned shift takes the alpha byte of the centre pixel without sign
                    // extension; 0xFF means the scene painted the middle opaquely over the cleared
                    // bitmap.
                    assertEquals(0xFF, frame.getPixel(90, 160) >>> 24);
                    scene.release();
                }
            }
        }
        // A null weather must not throw.
        assertEquals(SunnyScene.class, SceneFactory.createScene(null).getClass());
    }
}
