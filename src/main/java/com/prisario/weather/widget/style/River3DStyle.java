/*
 * Builds a filled River3DView for a city and picks the portrait or landscape widget layout to host
 * it.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class River3DStyle extends BaseStyle {

    @Override
    protected View getContentView(Context context, City city, int widgetWidth, int widgetHeight) {
        // The view is filled through setCity before it is returned.
        River3DView view = new River3DView(context);
        view.setCity(city, widgetWidth, widgetHeight);
        return view;
    }

    @Override
    protected int getLayoutId(Context context, int widgetWidth, int widgetHeight) {
        // Landscape is chosen when isLandLayout judges the widget size against River3DView's
        // background ratio.
        if (isLandLayout(context, widgetWidth, widgetHeight, River3DView.getBackgroundRatio())) {
            return R.layout.widget_river_3d_style_land;
        } else {
            return R.layout.widget_river_3d_style;
        }
    }
}
