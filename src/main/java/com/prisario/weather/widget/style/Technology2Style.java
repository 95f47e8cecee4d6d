/*
 * Supplies the second technology look to BaseStyle. getContentView returns a new Technology2View
 * filled from the city. getLayoutId selects the land or regular layout from isLandLayout, using
 * the cell size and Technology2View's background ratio.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class Technology2Style extends BaseStyle {
    @Override
    protected View getContentView(Context context, City city, int cellWidth, int cellHeight) {
        Technology2View view = new Technology2View(context);
        view.setCity(city, cellWidth, cellHeight);
        return view;
    }

    @Override
    protected int getLayoutId(Context context, int cellWidth, int cellHeight) {
        if (isLandLayout(context, cellWidth, cellHeight, Technology2View.getBackgroundRatio())) {
            return R.layout.widget_technology2_style_land;
        }
        return R.layout.widget_technology2_style;
    }
}
