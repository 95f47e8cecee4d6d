package com.prisario.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.prisario.weather.widget.style.WidgetStyleManager;

/**
 * The 4x3 custom widget. Its content is drawn by the style chosen in widget_style, through
 * WidgetStyleManager; it is the only provider with the configuration screen.
 */
public class WidgetCustom4x3 extends BaseWidget {

    @Override
    protected Class<?> getCurrentClass() {
        return WidgetCustom4x3.class;
    }

    @Override
    protected RemoteViews getRemoteViews(Context context, int appWidgetId, int width, int height) {
        return WidgetStyleManager.getInstance().getRemoteViews(context, width, height, appWidgetId, reloadBitmapEnable);
    }
}
