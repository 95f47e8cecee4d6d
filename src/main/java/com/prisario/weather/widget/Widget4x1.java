/*
 * Builds the 4x1 widget by drawing an off-screen Widget4x1View for the current city into bitmaps
 * and placing them in RemoteViews. The content view is created first because its size, compared
 * with the widget's pixel size, picks between the portrait and landscape layouts. Click targets, a
 * date line and a loading or no-network overlay are then set on the remote views. A weather load
 * is started when the city has no current weather.
 */
package com.prisario.weather.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.NetworkUtil;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.LogUtil;

import app.core.weather.module.data.WeatherRepository;
import app.city.manager.WeatherRefreshManager;
import app.city.manager.PendingIntentFactory;

import weather.local.weather.forecast.channel.R;

public class Widget4x1 extends BaseWidget {

    @Override
    protected Class<?> getCurrentClass() {
        return Widget4x1.class;
    }

    @Override
    protected RemoteViews getRemoteViews(Context context, int appWidgetId, int width, int height) {
        // Keep the widget text size independent of the system font scale
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = 1;
        Resources resources = context.getResources();
        // The changed configuration is pushed into these Resources before the content view is
        // built, so the view's text uses the forced scale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        LogUtil.log("DevLog", this.getClass().getSimpleName() + " AppWidgetId = " + appWidgetId + " width = " + width + " height = " + height);
        City city = WidgetUtils.getCity();
        View contentView = getContentView(context, city, width, height);
        int remoteLayoutId = getRemoteViewsLayoutId(context, contentView, width, height);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), remoteLayoutId);
        remoteViews.setOnClickPendingIntent(R.id.widget_root, PendingIntentFactory.createLauncherPendingIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.widget_city, PendingIntentFactory.createChangeCityIntent(context, getCurrentClass()));
        remoteViews.setOnClickPendingIntent(R.id.widget_skin, PendingIntentFactory.createChangeSkinPendingIntent(context, getCurrentClass()));
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh, PendingIntentFactory.createRefreshPendingIntent(context, getCurrentClass()));
        // The refresh button and the empty-layout refresh target both send the same refresh
        // intent.
        remoteViews.setOnClickPendingIntent(R.id.widget_empty_refresh, PendingIntentFactory.createRefreshPendingIntent(context, getCurrentClass()));
        if (city != null) {
            WeatherRepository.getInstance().loadCityWeather(city);
        }
        // Only a city that exists but lacks current weather triggers a fresh load here.
        if (city != null && city.getCurrentWeather() == null) {
            WeatherRefreshManager.getInstance().loadWeather(false);
        }
        if (contentView != null) {
            int rootWidth = contentView.getWidth();
            int rootHeight = contentView.getHeight();
            // The placeholder is ALPHA_8 and half the content size in each direction, so a 400x100
            // view gives a 200x50 bitmap. Either bitmap may be null if creation fails.
            Bitmap emptyBitmapData = getEmptyBitmap(rootWidth/2, rootHeight/2);
            Bitmap bitmapData = getViewBitmap(rootWidth, rootHeight, contentView);
            if (LogUtil.debug) {
                LogUtil.log("DevLog", this.getClass().getSimpleName() + " Widget的Bitmap Size = " + WeatherUtils.getBitmapSizeMb(emptyBitmapData) + " MB");
                LogUtil.log("DevLog", this.getClass().getSimpleName() + " Widget的Bitmap Size = " + WeatherUtils.getBitmapSizeMb(bitmapData) + " MB");
            }
            remoteViews.setImageViewBitmap(R.id.content_image, emptyBitmapData);
            remoteViews.setImageViewBitmap(R.id.content_image_real, bitmapData);
        }
        // The date is only set when the city has at least one entry in its 10-day list.
        if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
            remoteViews.setTextViewText(R.id.date, DateUtils.formatDateSlashWeekLong(System.currentTimeMillis(), city));
        }
        // The overlay stays up while the refresh manager is enabled, which covers the 300 ms
        // window after a refresh or city change in BaseWidget, and whenever there is no city or no
        // current weather.
        if (WeatherRefreshManager.getInstance().getEnabled() || city == null || city.getCurrentWeather() == null) {
            setEmptyView(context, remoteViews, city);
        } else {
            remoteViews.setViewVisibility(R.id.widget_empty_layout, View.GONE);
        }
        // Reset after each build, so a later rebuild without the update extra starts from false.
        reloadBitmapEnable = false;
        return remoteViews;
    }

    public int getRemoteViewsLayoutId(Context context, View contentView, int width, int height){
        // On screens at least 600 dp wide below Android M the device orientation decides;
        // elsewhere the widget's aspect ratio is compared with the content view's.
        if (ScreenUtils.getScreenWidthDp(context) >= 600 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    R.layout.widget4x1_land : R.layout.widget4x1;
        } else {
            // Landscape when the widget is flatter than the content: a 400x100 widget (0.25) with
            // 300x100 content (0.33) gives landscape. A zero widget size gives portrait, and a
            // zero-size content view gives NaN, so the comparison fails and portrait is used.
            boolean isLand = width > 0 && height > 0 && ((float) height / width) < ((float) contentView.getHeight() / contentView.getWidth());
            return isLand ? R.layout.widget4x1_land : R.layout.widget4x1;
        }
    }

    private void setEmptyView(Context context, RemoteViews remoteViews, City city) {
        remoteViews.setViewVisibility(R.id.widget_empty_layout, View.VISIBLE);
        // The city name line is hidden when there is no city or its name is empty; the hint
        // reflects current network connectivity.
        if (city == null || TextUtils.isEmpty(city.getCityName())) {
            remoteViews.setViewVisibility(R.id.widget_empty_city, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_empty_city, View.VISIBLE);
            remoteViews.setTextViewText(R.id.widget_empty_city, city.getCityName());
        }
        remoteViews.setTextViewText(R.id.widget_empty_hint, context.getText(NetworkUtil.isNetworkConnected(context) ? R.string.getting_your_weather_data : R.string.no_network));
        remoteViews.setOnClickPendingIntent(R.id.widget_empty_layout, PendingIntentFactory.createLauncherPendingIntent(context));
    }

    public View getContentView(Context context, City city, int width, int height) {
        Widget4x1View widget4x1View = new Widget4x1View(context);
        widget4x1View.setCity(city, width, height);
        return widget4x1View;
    }

}
