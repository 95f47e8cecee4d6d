/*
 * Turns a current-weather record, or a bare icon code with a day/night flag, into the visuals for
 * that weather: an animated Scene, a background color, a background drawable resource and a text
 * color. createScene, getBackgroundColor and getTextColor switch on the same groups of icon codes,
 * so a new code must be added to all three. The getCurrent* methods read the weather from the
 * CityManager singleton and the getWeather* methods unwrap a record; both routes end in the (icon,
 * daytime) methods. While the TempRemindSwitch singleton is enabled, colors become black and the
 * drawable becomes the night one, whatever the weather.
 */
package app.weather.color;

import android.graphics.Color;

import app.city.manager.CityManager;
import app.city.manager.TempRemindSwitch;
import weather.scene.cloudy.CloudyDayScene;
import weather.scene.cloudy.CloudyScene;
import app.scene.overcast.DeepOvercastScene;
import weather.scene.fog.FogNightScene;
import weather.scene.fog.FogScene;
import scene.precipitation.AltRainSnowScene;
import scene.precipitation.RainSnowScene;
import app.weather.scene.rain.DayRainScene;
import app.weather.scene.rain.NightRainScene;
import app.weather.scene.snow.SnowScene;
import app.scene.sunny.SunnyScene;
import app.scene.sunny.SunnyScene2;
import app.scene.thunder.PlainThunderScene;
import app.scene.thunder.ThunderScene;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.module.scene.base.Scene;

import weather.local.weather.forecast.channel.R;

public class SceneFactory {

    /**
     * Picks a day or night scene class for each icon group and builds a new instance on every
     * call. Null weather and any icon without a case (for example 9, 10, 27, 28 or anything above
     * 44) fall through to a daytime SunnyScene, even at night.
     */
    public static Scene createScene(CurrentWeather weather) {
        if (weather != null) {
            switch (weather.getWeatherIcon()) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 30:
                case 33:
                case 34:
                case 37:
                    return weather.isDaytime() ? new SunnyScene() : new SunnyScene2();
                case 4:
                case 6:
                case 7:
                case 35:
                case 36:
                case 38:
                    return weather.isDaytime() ? new CloudyDayScene() : new CloudyScene();
                case 8:
                    // These are written fully qualified because their simple names clash with
                    // other classes in this file. The night class here is not the
                    // weather.scene.cloudy CloudyScene used for the group above.
                    return weather.isDaytime() ? new app.weather.scene.overcast.OvercastScene() : new app.weather.scene.overcast.CloudyScene();
                case 11:
                    return weather.isDaytime() ? new FogScene() : new FogNightScene();
                case 12:
                case 13:
                case 14:
                case 18:
                case 39:
                case 40:
                    return weather.isDaytime() ? new DayRainScene() : new NightRainScene();
                case 15:
                case 16:
                case 17:
                case 41:
                case 42:
                    return weather.isDaytime() ? new PlainThunderScene() : new ThunderScene();
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 29:
                case 43:
                case 44:
                    return weather.isDaytime() ? new RainSnowScene() : new AltRainSnowScene();
                case 24:
                case 25:
                case 26:
                case 31:
                    // The night class is the snow package's SunnyScene, written in full to keep it
                    // apart from the imported app.scene.sunny.SunnyScene.
                    return weather.isDaytime() ? new SnowScene() : new app.weather.scene.snow.SunnyScene();
                case 32:
                    return weather.isDaytime() ? new app.scene.overcast.OvercastScene() : new DeepOvercastScene();
            }
        }
        return new SunnyScene();
    }

    /**
     * Delegates to getWeatherBackgroundColor, so a city manager with no current weather gets the
     * null fallback.
     */
    public static int getCurrentWeatherColor() {
        return getWeatherBackgroundColor(CityManager.getInstance().getCurrentWeather());
    }

    public static int getBackgroundColor(int weatherIcon, boolean daytime) {
        // The switch is checked before the icon switch, so while it is enabled every icon,
        // including unknown ones, yields black.
        if (TempRemindSwitch.getInstance().getEnabled()) {
            return Color.BLACK;
        }
        switch (weatherIcon) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 30:
            case 33:
            case 34:
            case 37:
                return daytime ? 0xff003b78 : 0xff2d3a57;
            case 4:
            case 6:
            case 7:
            case 35:
            case 36:
            case 38:
                return daytime ? 0xff003b78 : 0xff3d4454;
            case 8:
                return daytime ? 0xff436888 : 0xff3b454d;
            case 11:
                return daytime ? 0xff4f636e : 0xff111e25;
            case 12:
            case 13:
            case 14:
            case 18:
            case 39:
            case 40:
                return daytime ? 0xff2d526a : 0xff3d4454;
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                return daytime ? 0xff2d526a : 0xff3d4454;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 29:
            case 43:
            case 44:
                return daytime ? 0xff1a5984 : 0xff3d4454;
            case 24:
            case 25:
            case 26:
            case 31:
                return daytime ? 0xff1a5984 : 0xff3d4454;
            case 32:
                return daytime ? 0xff003b78 : 0xff3d4454;
        }

        // Unmatched icons land here by day or night, including the 0 passed for a null weather;
        // the value equals the daytime color of the first group.
        return 0xff003b78;
    }

    public static int getWeatherBackgroundColor(CurrentWeather currentWeather) {
        // A null record is treated as icon 0 by day, which gives 0xff003b78 unless the switch is
        // on.
        return getBackgroundColor(currentWeather == null ? 0 : currentWeather.getWeatherIcon(), currentWeather == null || currentWeather.isDaytime());
    }

    public static int getCurrentBackgroundRes() {
        return getWeatherBackgroundRes(CityManager.getInstance().getCurrentWeather());
    }

    public static int getBackgroundRes(int weatherIcon, boolean daytime) {
        // The result depends only on the switch: the night drawable when it is enabled, the
        // transparent one otherwise.
        return TempRemindSwitch.getInstance().getEnabled() ? R.drawable.bg_weather_night : R.drawable.bg_weather_transparent;
    }

    public static int getWeatherBackgroundRes(CurrentWeather currentWeather) {
        return getBackgroundRes(currentWeather == null ? 0 : currentWeather.getWeatherIcon(), currentWeather == null || currentWeather.isDaytime());
    }

    public static int getCurrentTextColor() {
        return getWeatherTextColor(CityManager.getInstance().getCurrentWeather());
    }

    public static int getTextColor(int weatherIcon, boolean daytime) {
        if (TempRemindSwitch.getInstance().getEnabled()) {
            return Color.BLACK;
        }
        // daytime text uses the background color
        if (daytime) {
            return getBackgroundColor(weatherIcon, true);
        }
        // From here on daytime is false, so each case yields its night value. For example, icon 8
        // gives 0xff3b454d here, while icon 8 by day has already returned getBackgroundColor(8,
        // true), which is 0xff436888.
        switch (weatherIcon) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 30:
            case 33:
            case 34:
            case 37:
                return daytime ? 0xff0c6acb : 0xff020a26;
            case 4:
            case 6:
            case 7:
            case 35:
            case 36:
            case 38:
                return daytime ? 0xff0c6acb : 0xff17242c;
            case 8:
                return daytime ? 0xff436888 : 0xff3b454d;
            case 11:
                return daytime ? 0xff4f636e : 0xff292e39;
            case 12:
            case 13:
            case 14:
            case 18:
            case 39:
            case 40:
                return daytime ? 0xff2d526a : 0xff17242c;
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                return daytime ? 0xff2d526a : 0xff17242c;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 29:
            case 43:
            case 44:
                return daytime ? 0xff1a5984 : 0xff17242c;
            case 24:
            case 25:
            case 26:
            case 31:
                return daytime ? 0xff1a5984 : 0xff17242c;
            case 32:
                return daytime ? 0xff0c6acb : 0xff17242c;
        }

        // Night fallback for icons that have no case.
        return 0xff0c6acb;
    }

    public static int getWeatherTextColor(CurrentWeather currentWeather) {
        // With a null record daytime is true, so the early branch returns getBackgroundColor(0,
        // true), which is 0xff003b78, not this method's own 0xff0c6acb default.
        return getTextColor(currentWeather == null ? 0 : currentWeather.getWeatherIcon(), currentWeather == null || currentWeather.isDaytime());
    }
}
