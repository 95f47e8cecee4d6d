/*
 * Builds a filled MetalView for a city and picks the widget layout for a given widget size.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class MetalStyle extends BaseStyle {

    @Override
    protected View getContentView(Context context, City city, int widgetWidth, int widgetHeight) {
        // The view gets the city before it is returned, so callers receive it already populated.
        MetalView view = new MetalView(context);
        view.setCity(city, widgetWidth, widgetHeight);
        return view;
    }

    @Override
    protected int getLayoutId(Context context, int widgetWidth, int widgetHeight) {
        // The landscape layout is chosen when isLandLayout judges the size against MetalView's
        // background ratio.
        if (isLandLayout(context, widgetWidth, widgetHeight, MetalView.getBackgroundRatio())) {
            return R.layout.widget_metal_style_land;
        } else {
            return R.layout.widget_metal_style;
        }
    }
}
