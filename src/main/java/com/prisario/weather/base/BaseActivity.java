/*
 * Shared base for the app's screens. onCreate sets the theme before calling super, then sets up
 * the app context, locale, font scale and app wall, and reads the city from the "city_param"
 * extra. Unless a subclass skips it, initContent then inflates the layout, finds the two
 * background views, installs the content, paints the backgrounds and finally calls the subclass's
 * initView. A private destroyed flag replaces the platform isDestroyed so setupBackground can stop
 * early: finish and onDestroy set it, and onCreate and onResume clear it. Static helpers size a
 * top margin view to the status bar or to a measured display cutout, kept in the static
 * cutoutHeight that every screen shares.
 */
package com.prisario.weather.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallConfig;
import com.prisario.weather.activity.AlertActivity;
import com.prisario.weather.activity.CurrentWeatherActivity;
import com.prisario.weather.activity.DaysWeatherActivity;
import com.prisario.weather.activity.EditCityActivity;
import com.prisario.weather.activity.HoursWeatherActivity;
import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.activity.WidgetStyleActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.ActivityLifecycleHelper;
import com.prisario.weather.utils.ImageLoader;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.AppContextHolder;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.MainHandler;
import com.lb.library.permission.PermissionHelper;

import app.common.locale.LanguageManager;
import app.city.manager.CityManager;
import app.city.manager.TempRemindSwitch;
import app.weather.color.SceneFactory;

import java.util.List;

import weather.local.weather.forecast.channel.R;

public abstract class BaseActivity extends AppCompatActivity implements PermissionHelper.PermissionCallbacks {

    /**
     * Set as soon as finish() runs, before the platform destroys the activity, so isDestroyed()
     * already reports true while the screen is finishing.
     */
    private boolean destroyed;
    protected View contentView;
    /**
     * Both background views are looked up by id in initContent and stay null when the layout lacks
     * those ids; setupBackground and applyBackground check for null before using them.
     */
    public AppCompatImageView blurBackground;
    public AppCompatImageView colorBackground;
    /**
     * Resolved in onCreate from the "city_param" extra; stays null when the extra is missing or
     * names no known city.
     */
    public City city;
    public String cityKey;
    public static final String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};
    // Top inset of a display cutout: -1 not measured yet, -2 no cutout taller than the status bar
    public static int cutoutHeight;

    static {
        // Runs once when the class loads, before any subclass inflates a layout, so compat vector
        // drawables can be loaded from resources by every screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Called last by initContent, after setContentView and setupBackground, so contentView and the
     * background views are already in place when it runs.
     */
    protected abstract void initView(View view, Bundle savedInstanceState);

    /**
     * Default colour for colorBackground. A subclass that returns 0 makes applyBackground fall
     * through to getBackgroundResource.
     */
    public int getBackgroundColor() {
        return SceneFactory.getCurrentTextColor();
    }

    /**
     * Read only when getBackgroundColor returns 0; a result of 0 here means no resource is
     * applied.
     */
    public int getBackgroundResource() {
        return 0;
    }

    protected abstract int getLayoutId();

    /**
     * Status bar colour. MainActivity uses the scene colour for its city's current weather and
     * falls back to the scene's current weather colour when the city or its weather is null; every
     * other screen reuses getBackgroundColor.
     */
    public int getWindowBackgroundColor() {
        if (this instanceof MainActivity) {
            if (city != null && city.getCurrentWeather() != null) {
                return SceneFactory.getWeatherBackgroundColor(city.getCurrentWeather());
            } else {
                return SceneFactory.getCurrentWeatherColor();
            }
        } else {
            return getBackgroundColor();
        }
    }

    /**
     * Forwards a launch intent to the screen that matches its action, copying the action onto the
     * new intent. A null intent, null action or unsupported action does nothing. Any failure while
     * starting the activity is caught, so the current screen simply stays.
     */
    public void handleIntentAction(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // A new action must be added both to isSupportedAction and to this switch; if it is added
        // only to the former, nextIntent stays null and nothing starts.
        if (isSupportedAction(action)) {
            Intent nextIntent = null;
            switch (action) {
                case "com.prisario.weather.ACTION_CURRENT_WEATHER":
                    nextIntent = new Intent(this, CurrentWeatherActivity.class);
                    nextIntent.setAction(action);
                    break;
                case "com.prisario.weather.ACTION_HOURLY_WEATHER":
                    nextIntent = new Intent(this, HoursWeatherActivity.class);
                    nextIntent.setAction(action);
                    break;
                case "com.prisario.weather.ACTION_EDIT_CITY":
                    nextIntent = new Intent(this, EditCityActivity.class);
                    nextIntent.setAction(action);
                    break;
                case "com.prisario.weather.ACTION_WIDGET_STYLE":
                    nextIntent = new Intent(this, WidgetStyleActivity.class);
                    nextIntent.putExtra("key_goto_type", "type_style");
                    nextIntent.setAction(action);
                    break;
                case "com.prisario.weather.ACTION_DAILY_WEATHER":
                    nextIntent = new Intent(this, DaysWeatherActivity.class);
                    nextIntent.setAction(action);
                    break;
                case "com.prisario.weather.ACTION_ALERT_CITY":
                    nextIntent = new Intent(this, AlertActivity.class);
                    nextIntent.setAction(action);
                    // Reading serializable extras can throw. The exception is dropped and the
                    // alert screen still starts with whatever extras were copied before the
                    // failure.
                    try {
                        nextIntent.putExtra("key_alert", intent.getSerializableExtra("key_alert"));
                        nextIntent.putExtra("key_next_alert_city", intent.getSerializableExtra("key_next_alert_city"));
                    } catch (Exception ignored) {
                    }
                    break;
            }
            if (nextIntent != null) {
                try {
                    // The city key is copied only when non-empty, as putCityParam checks.
                    putCityParam(nextIntent, intent.getStringExtra("city_param"));
                    startActivity(nextIntent);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Inflating with a null root drops the root element's layout_ attributes; setContentView then
     * gives the view full-window params. The background views are found before setupBackground
     * needs them.
     */
    public void initContent(Bundle savedInstanceState) {
        contentView = getLayoutInflater().inflate(getLayoutId(), null);
        blurBackground = contentView.findViewById(R.id.background_blur);
        colorBackground = contentView.findViewById(R.id.background_color);
        setContentView(contentView);
        setupBackground();
        initView(contentView, savedInstanceState);
    }

    /**
     * Returning true makes onCreate stop after the city lookup, so no content view is set and
     * initView never runs.
     */
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Null or empty actions return false; otherwise the action must exactly match one of the six
     * that handleIntentAction routes.
     */
    public boolean isSupportedAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        return action.equals("com.prisario.weather.ACTION_CURRENT_WEATHER")
                || action.equals("com.prisario.weather.ACTION_HOURLY_WEATHER")
                || action.equals("com.prisario.weather.ACTION_DAILY_WEATHER")
                || action.equals("com.prisario.weather.ACTION_WIDGET_STYLE")
                || action.equals("com.prisario.weather.ACTION_EDIT_CITY")
                || action.equals("com.prisario.weather.ACTION_ALERT_CITY");
    }

    /**
     * onCreate uses this only to decide whether the status bar is made transparent before the
     * content is inflated.
     */
    protected boolean shouldCheckPermission() {
        return true;
    }

    /**
     * The status bar colour is applied even when colorBackground is missing. A colour of 0 falls
     * through to the resource: for example, if getBackgroundColor returns 0 and
     * getBackgroundResource returns a drawable id, the view shows that drawable; any non-zero
     * colour returns before the resource is checked.
     */
    public void applyBackground() {
        int backgroundColor;
        int backgroundResource;
        StatusBarUtil.setStatusBarColor(this, getWindowBackgroundColor(), false);
        if (colorBackground == null) {
            return;
        }
        backgroundColor = getBackgroundColor();
        colorBackground.setBackgroundColor(backgroundColor);
        if (backgroundColor != 0) {
            return;
        }
        backgroundResource = getBackgroundResource();
        if (backgroundResource != 0) {
            colorBackground.setBackgroundResource(backgroundResource);
        }
    }

    /**
     * Skipped once the destroyed flag is set. The default image is loaded into the blur view
     * before the colours are applied.
     */
    protected void setupBackground() {
        if (isDestroyed()) {
            return;
        }
        if (blurBackground != null) {
            ImageLoader.loadDefaultImage(blurBackground);
        }
        applyBackground();
    }

    /**
     * On API 28 and later, lets the window extend into short-edge display cutouts; it has no
     * effect on earlier versions.
     */
    public void enableCutoutMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * Must run before super.onCreate, as onCreate does, for the theme to reach the window. The
     * English preference selects AppTheme or AppThemeNight, otherwise the LTR pair is used; the
     * night variant is picked whenever TempRemindSwitch is enabled.
     */
    public void applyTheme() {
        setTheme(WeatherPreferences.getInstance().isUseEnglish() ? (TempRemindSwitch.getInstance().getEnabled() ? R.style.AppThemeNight : R.style.AppTheme) : (TempRemindSwitch.getInstance().getEnabled() ? R.style.AppThemeLTRNight : R.style.AppThemeLTR));
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Every resource lookup by this activity goes through the context returned by
        // LanguageManager.
        super.attachBaseContext(LanguageManager.wrapContext(context));
    }

    /**
     * Writes the WeatherUnits font scale into the live Configuration and pushes it back with
     * updateConfiguration, so later text measurement on these resources uses it.
     */
    public void applyFontScale() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = WeatherUnits.getInstance().getFontScale();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void finish() {
        // Set before super.finish so isDestroyed() turns true at once.
        destroyed = true;
        super.finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Only a positive cutoutHeight is used. For example, 120 returns 120, while -1 (not measured)
     * and -2 (no tall cutout) both return the platform status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        return cutoutHeight <= 0 ? ScreenUtils.getStatusBarHeight(context) : cutoutHeight;
    }

    @Override
    public boolean isDestroyed() {
        // Reports this class's own flag rather than platform state.
        return destroyed;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // LanguageManager sees the new configuration before the superclass handles it.
        LanguageManager.onConfigurationChanged(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate builds the window.
        applyTheme();
        super.onCreate(savedInstanceState);
        Intent intent;
        AppContextHolder.getInstance().setApplication(getApplication());
        LanguageManager.onCreate(this, savedInstanceState);
        applyFontScale();
        AppWall.getInstance().init(this, new AppWallConfig().setShowAtStart(false));
        destroyed = false;
        intent = getIntent();
        if (intent != null) {
            // A missing extra passes a null key to findCity, and city may stay null.
            city = CityManager.getInstance().findCity(intent.getStringExtra("city_param"));
        }
        if (shouldSkipInit(savedInstanceState)) {
            return;
        }
        if (shouldCheckPermission()) {
            StatusBarUtil.setTransparent(this);
        }
        initContent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Image memory is cleared on every screen's destroy.
        ImageLoader.clearGlideMemory(this);
        LanguageManager.onDestroy(this);
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityLifecycleHelper.onActivityPaused(this);
    }

    static {
        // Static blocks run in order at class load; this one marks the cutout as not measured yet.
        cutoutHeight = -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to PermissionHelper with this activity as the callback.
        PermissionHelper.handleResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The margin view is found by the resource name "action_bar_margin_top", so getIdentifier
     * returns 0 and nothing is resized when no such id exists. Its height becomes
     * getStatusBarHeight, and missing params are created as full width.
     */
    public static void applyCutoutMargin(final Activity activity, final View containerView) {
        if (containerView == null) {
            return;
        }
        int identifier = activity.getResources().getIdentifier("action_bar_margin_top", "id", activity.getPackageName());
        if (identifier > 0) {
            View view = containerView.findViewById(identifier);
            if (view != null) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                }
                lp.height = getStatusBarHeight(activity);
                view.setLayoutParams(lp);
            }
        }

        // Measure the cutout once the view is attached, then re-apply the margin if it is taller than the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && cutoutHeight == -1) {
            // Posted only while cutoutHeight is -1. After a successful measurement the re-entrant
            // call sees a value other than -1 and posts nothing more. If the insets or the cutout
            // are null, the value stays -1 and the next call tries again.
            MainHandler.getInstance().postDelayed(new Runnable() {

                @Override
                public void run() {
                    WindowInsets insets = containerView.getRootWindowInsets();
                    if (insets != null) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            int statusHeight = cutout.getSafeInsetTop();
                            // The 3 dp slack filters cutouts that barely exceed the status bar.
                            // For example, with a 72 px status bar at density 3 the limit is 81
                            // px: an inset of 90 stores 90 and resizes the margin, while an inset
                            // of 80 stores -2.
                            if (statusHeight > ScreenUtils.getStatusBarHeight(activity) + DensityUtils.dp2px(activity, 3.0F)) {
                                cutoutHeight = statusHeight;
                                applyCutoutMargin(activity, containerView);
                            } else {
                                cutoutHeight = -2;
                            }
                        }
                    }
                }
            }, 500L);
        }
    }

    /**
     * A null or empty key leaves the extra unset.
     */
    public static void putCityParam(Intent intent, String cityKey) {
        if (intent != null && !TextUtils.isEmpty(cityKey)) {
            intent.putExtra("city_param", cityKey);
        }
    }

    @Override
    protected void onResume() {
        // Cleared on every resume, so the flag set by finish() or onDestroy() is reset if this
        // instance becomes active again.
        destroyed = false;
        LanguageManager.onResume(this);
        super.onResume();
    }
}
