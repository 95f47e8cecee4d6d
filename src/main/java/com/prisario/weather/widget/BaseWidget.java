/*
 * Base provider for home-screen widgets: subclasses name their own class and build the RemoteViews
 * for one widget at a given pixel size, while this class turns broadcasts and size changes into
 * rebuilds. onReceive handles city cycling, refresh, skin toggles and update broadcasts, and
 * routes each through update, which gathers the ids of the concrete provider and calls onUpdate.
 * onUpdate and onAppWidgetOptionsChanged convert the host's dp size options to pixels, choosing
 * width and height by orientation. reloadBitmapEnable carries the update intent's flag to the
 * subclass for the next build.
 */
package com.prisario.weather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.prisario.weather.utils.WeatherPreferences;
import com.lb.library.DensityUtils;
import com.lb.library.executor.BackgroundExecutor;
import com.lb.library.ListUtils;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;

import app.core.event.EventBus;
import app.common.weather.core.event.CityListEvent;
import app.city.manager.CityManager;
import app.city.manager.PendingIntentFactory;
import app.city.manager.WeatherRefreshManager;

public abstract class BaseWidget extends AppWidgetProvider {

    /**
     * Task id for the delayed background refresh queued after a REFRESH click.
     */
    public static final String KEY_WIDGET_DELAY_REFRESH = "WidgetDelayRefresh";

    protected abstract Class<?> getCurrentClass();

    protected abstract RemoteViews getRemoteViews(Context context, int appWidgetId, int width, int height);

    /**
     * Set from each ACTION_APPWIDGET_UPDATE intent just before the rebuild; false when the extra
     * is absent.
     */
    protected boolean reloadBitmapEnable = false;

    public Bitmap getEmptyBitmap(int rootWidth, int rootHeight){
        // Bitmap.createBitmap throws on a zero or negative size, so callers get null instead, for
        // example when either size is 0.
        try {
            return Bitmap.createBitmap(rootWidth, rootHeight, Bitmap.Config.ALPHA_8);
        } catch (Exception e) {
            LogUtil.error("DevLog", e);
        }
        return null;
    }

    private void update(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, getCurrentClass());
        // Uses the concrete subclass from getCurrentClass, so only instances of this provider are
        // rebuilt.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass handles the standard widget broadcasts first; the switch below adds the
        // custom actions.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            // Advances the main city index with wrap-around: with 3 cities, index 2 becomes 3,
            // which is not below 3, so it wraps to 0. With exactly one city there is nothing to
            // cycle to, so the city-edit screen opens instead. This case does not check the
            // intent's component.
            case "com.prisario.weather.widget.CHANGE_CITY": {
                int index = WeatherPreferences.getInstance().getMainIndex();
                int cityCount = ListUtils.getSize(CityManager.getInstance().getCities());
                if (cityCount == 1) {
                    Intent mainIntent = PendingIntentFactory.createEditCityIntent(context);
                    context.startActivity(mainIntent);
                    return;
                }
                // Enabled before update so the rebuilt views show the loading overlay, which
                // Widget4x1.getRemoteViews shows while this flag is on.
                WeatherRefreshManager.getInstance().setEnabled(true);
                index++;
                if (index >= cityCount) {
                    index = 0;
                }
                WeatherPreferences.getInstance().setMainIndex(index);
                update(context);
                WeatherRefreshManager.getInstance().loadWeather(true);
                // After 300 ms on the main thread the flag is turned off, and 200 ms later a city
                // list event is posted from the background executor.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WeatherRefreshManager.getInstance().setEnabled(false);
                        BackgroundExecutor.executeDelayed("WidgetDelayChangeCity", new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getInstance().post(new CityListEvent());
                            }
                        }, 200L);
                    }
                }, 300);
                break;
            }

            case "com.prisario.weather.widget.REFRESH": {
                // Every provider subclass receives this action string, so each one ignores it
                // unless the intent's component names its own class.
                if (intent.getComponent() == null || !getCurrentClass().getName().equals(intent.getComponent().getClassName())) {
                    return;
                }
                WeatherRefreshManager.getInstance().setEnabled(true);
                update(context);
                WeatherRefreshManager.getInstance().loadWeather(true);
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WeatherRefreshManager.getInstance().setEnabled(false);
                        BackgroundExecutor.executeDelayed(KEY_WIDGET_DELAY_REFRESH, new Runnable() {

                            @Override
                            public void run() {
                                WidgetUtils.refreshWidget();
                            }
                        }, 200L);
                    }
                }, 300);
                break;
            }

            case "com.prisario.weather.widget.CHANGE_SKIN": {
                if (intent.getComponent() == null || !getCurrentClass().getName().equals(intent.getComponent().getClassName())) {
                    return;
                }
                // The background choice is stored per provider class name, then every instance of
                // this provider is redrawn.
                WeatherPreferences.getInstance().toggleWidgetBackground(getCurrentClass().getName());
                update(context);
                break;
            }
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                reloadBitmapEnable = intent.getBooleanExtra(WidgetUtils.KEY_RELOAD_BITMAP_ENABLE, false);
                update(context);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One try covers the whole loop, so an exception for one id skips the remaining ids,
        // though super.onUpdate still runs.
        try {
            // Landscape uses the maximum width with the minimum height, portrait the minimum width
            // with the maximum height; both are dp values converted to pixels before
            // getRemoteViews.
            boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                appWidgetManager.updateAppWidget(appWidgetId, getRemoteViews(context,
                        appWidgetId, DensityUtils.dp2px(context, options.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)),
                        DensityUtils.dp2px(context, options.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT))));

            }
        } catch (Exception e) {
            LogUtil.error("DevLog", e);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the given size; sizing and laying out the view
     * is left to the caller. Returns null if allocation or drawing fails.
     */
    public Bitmap getViewBitmap(int rootWidth, int rootHeight, View view) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(rootWidth, rootHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            LogUtil.error("DevLog", e);
            return null;
        }
        return bitmap;
    }

    @Override
    public void onDisabled(Context context) {
        // Clears the flag stored under the provider's class name; onDeleted does the same.
        WeatherPreferences.getInstance().setBooleanPreference(getCurrentClass().getName(), false);
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        WeatherPreferences.getInstance().setBooleanPreference(getCurrentClass().getName(), false);
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Rebuilds only the resized widget, using the same orientation rule for width and height
        // as onUpdate.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        appWidgetManager.updateAppWidget(appWidgetId, getRemoteViews(context, appWidgetId,
                DensityUtils.dp2px(context, newOptions.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)),
                DensityUtils.dp2px(context, newOptions.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT))));
    }

}
