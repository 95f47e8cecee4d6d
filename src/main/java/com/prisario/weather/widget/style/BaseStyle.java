/*
 * Base for widget styles that draw their whole content as one bitmap shown inside RemoteViews.
 * getRemoteViews builds the RemoteViews from the subclass's layout, wires click intents, starts
 * weather loads, then reuses or redraws the cached bitmap and shows or hides the loading overlay.
 * Subclasses supply the layout and a laid-out content view. The bitmap and its hour stamp are
 * instance fields, so a reused style instance redraws at most once per city-local hour unless a
 * reload is forced or the bitmap was recycled.
 */
package com.prisario.weather.widget.style;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.NetworkUtil;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.widget.WidgetCustom4x3;
import com.prisario.weather.widget.WidgetUtils;
import com.lb.library.ListUtils;
import com.lb.library.LogUtil;
import com.lb.library.ScreenUtils;

import app.core.weather.module.data.WeatherRepository;
import app.city.manager.WeatherRefreshManager;
import app.city.manager.PendingIntentFactory;

import java.text.SimpleDateFormat;
import java.util.Locale;

import weather.local.weather.forecast.channel.R;

public abstract class BaseStyle {

    /**
     * Cached rendering of the content view, reused until the hour changes, a reload is requested
     * or the bitmap is recycled.
     */
    public Bitmap mContentBitmap;
    /**
     * Hour stamp in yyyyMMddHH form, recording when mContentBitmap was drawn.
     */
    public String mContentBitmapTime;

    /**
     * Shared static formatter. Its time zone is set to the current city's zone before formatting,
     * so the stamp is that city's local hour.
     */
    public final static SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);

    protected abstract View getContentView(Context context, City city, int width, int height);

    protected abstract int getLayoutId(Context context, int width, int height);

    public RemoteViews getRemoteViews(Context context, int appWidgetId, int width, int height, boolean reloadBitmapEnable) {
        LogUtil.log("AlexLog", getClass().getSimpleName() + " AppWidgetId = " + appWidgetId + " width = " + width + " height = " + height);
        // The layout id can differ with the widget's shape; see isLandLayout.
        @SuppressLint("RemoteViewLayout") RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context, width, height));
        City city = WidgetUtils.getCity();

        remoteViews.setOnClickPendingIntent(R.id.widget_root, PendingIntentFactory.createLauncherPendingIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.widget_city, PendingIntentFactory.createChangeCityIntent(context, WidgetCustom4x3.class));
        remoteViews.setOnClickPendingIntent(R.id.widget_skin, PendingIntentFactory.createStylePendingIntent(context));
        // The change-city intent and both refresh intents pass WidgetCustom4x3 as the target
        // class, whatever the style.
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh, PendingIntentFactory.createRefreshPendingIntent(context, WidgetCustom4x3.class));
        remoteViews.setOnClickPendingIntent(R.id.time_layout, PendingIntentFactory.createAlarmPendingIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.hour_layout, PendingIntentFactory.createAlarmPendingIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.minute_layout, PendingIntentFactory.createAlarmPendingIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.widget_empty_refresh, PendingIntentFactory.createRefreshPendingIntent(context, WidgetCustom4x3.class));

        if (city != null) {
            WeatherRepository.getInstance().loadCityWeather(city);
        }

        // This check runs after loadCityWeather. A full weather load is requested only when the
        // city still has no current weather.
        if (city != null && city.getCurrentWeather() == null) {
            WeatherRefreshManager.getInstance().loadWeather(false);
        }

        boolean bitmapNeedRefresh = true;
        if (city != null) {
            // When there is no city, the formatter keeps whatever zone it had last.
            format.setTimeZone(city.getTimeZone());
        }
        String currentDate = format.format(System.currentTimeMillis());
        // Equal stamps, such as both ending in hour 14, skip the redraw. Once the hour turns to 15
        // the stamp differs and the bitmap is redrawn.
        if (mContentBitmapTime != null && mContentBitmapTime.equals(currentDate)) {
            bitmapNeedRefresh = false;
        }
        if (mContentBitmap == null
                || mContentBitmap.isRecycled()
                || reloadBitmapEnable
                || bitmapNeedRefresh) {
            // The bitmap size comes from the view's own laid-out size, not from the widget width
            // and height passed in.
            View contentView = getContentView(context, city, width, height);
            // A null view leaves the old bitmap and stamp in place, so the next call tries again.
            if (contentView != null) {
                // getViewBitmap may return null. The stamp is still updated, but a null bitmap
                // forces a redraw on the next call.
                mContentBitmap = getViewBitmap(context, contentView.getWidth(), contentView.getHeight(), contentView);
                mContentBitmapTime = currentDate;

                if (LogUtil.debug) {
                    String contentBitmapSizeString = WeatherUtils.getBitmapSizeMb(mContentBitmap) + " MB";
                    LogUtil.log("AlexLog", getClass().getSimpleName() + " Widget的Bitmap Size = " + contentBitmapSizeString);
                }
            }
        }
        // The bitmap is set only when it is usable. Otherwise content_image keeps what the layout
        // gives it.
        if (mContentBitmap != null && !mContentBitmap.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.content_image, mContentBitmap);
        }

        if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
            setTime(remoteViews, city, city.getM10DayWeather().get(0));
        }

        // The overlay shows while the refresh manager is enabled, or while there is no city or no
        // current weather.
        if (WeatherRefreshManager.getInstance().getEnabled() || city == null || city.getCurrentWeather() == null) {
            setEmptyView(context, remoteViews, city);
        } else {
            remoteViews.setViewVisibility(R.id.widget_empty_layout, View.GONE);
        }
        return remoteViews;
    }

    /**
     * Shows the overlay and hides the city line when there is no name. The hint reads "getting
     * data" when a network is connected and "no network" otherwise. Tapping the overlay opens the
     * launcher intent.
     */
    private void setEmptyView(Context context, RemoteViews remoteViews, City city) {
        remoteViews.setViewVisibility(R.id.widget_empty_layout, View.VISIBLE);
        if (city == null || TextUtils.isEmpty(city.getCityName())) {
            remoteViews.setViewVisibility(R.id.widget_empty_city, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_empty_city, View.VISIBLE);
            remoteViews.setTextViewText(R.id.widget_empty_city, city.getCityName());
        }
        remoteViews.setTextViewText(R.id.widget_empty_hint, context.getText(NetworkUtil.isNetworkConnected(context) ? R.string.getting_your_weather_data : R.string.no_network));
        remoteViews.setOnClickPendingIntent(R.id.widget_empty_layout, PendingIntentFactory.createLauncherPendingIntent(context));
    }

    /**
     * Draws the view at its own size, then scales it up so it fills the screen width in portrait,
     * or so its height equals half the screen width in landscape. The scale never drops below 1.
     * In portrait with a 1080 px screen, a 360 px wide view scales by 3.0, while a 1200 px view
     * stays at 1. Any exception, such as a zero size, returns null.
     */
    public Bitmap getViewBitmap(Context context, int width, int height, View view) {
        Bitmap contentBitmap;
        try {
            Bitmap cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cacheBitmap);
            view.draw(canvas);
            Matrix matrix = new Matrix();
            float scale = Math.max((context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    ScreenUtils.getScreenWidth(context) / 2f / height
                    : ScreenUtils.getScreenWidth(context) / (float) width), 1);
            matrix.postScale(scale, scale);
            contentBitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            contentBitmap = null;
        }
        return contentBitmap;
    }

    /**
     * Screens at least 600dp wide running below Android M follow the device orientation. Otherwise
     * a height-to-width ratio below ratio means landscape: with ratio 0.6, 400×200 gives 0.5 and
     * is landscape, while 400×300 gives 0.75 and is portrait. A zero width gives infinity or NaN,
     * which both select portrait.
     */
    public boolean isLandLayout(Context context, int width, int height, float ratio) {
        boolean isLandLayout;
        if (ScreenUtils.getScreenWidthDp(context) >= 600 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isLandLayout = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } else {
            isLandLayout = (float) height / width < ratio;
        }
        return isLandLayout;
    }

    /**
     * Calls setTimeZone, setFormat24Hour and setFormat12Hour on the hour view by name, giving it
     * the city's zone. Both format properties get the same pattern, so the chosen 12- or 24-hour
     * style applies whatever the system setting. Failures are swallowed.
     */
    public void setTime(RemoteViews remoteViews, City city, OneDayWeather oneDayWeather) {
        try {
            remoteViews.setString(R.id.hour, "setTimeZone", city.getTimeZoneName());
            if (WeatherUnits.getInstance().is12HourClock()) {
                remoteViews.setCharSequence(R.id.hour, "setFormat24Hour", "hh");
                remoteViews.setCharSequence(R.id.hour, "setFormat12Hour", "hh");
            } else {
                remoteViews.setCharSequence(R.id.hour, "setFormat24Hour", "HH");
                remoteViews.setCharSequence(R.id.hour, "setFormat12Hour", "HH");
            }
        } catch (Exception ignored) {
        }
    }
}
