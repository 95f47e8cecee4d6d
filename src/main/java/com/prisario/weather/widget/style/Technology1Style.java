/*
 * Supplies the first technology look to BaseStyle. getContentView returns a new Technology1View
 * already filled from the city. getLayoutId chooses the land or regular layout by calling
 * isLandLayout with the cell size and Technology1View's background ratio.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class Technology1Style extends BaseStyle {
    @Override
    protected View getContentView(Context context, City city, int cellWidth, int cellHeight) {
        Technology1View view = new Technology1View(context);
        view.setCity(city, cellWidth, cellHeight);
        return view;
    }

    @Override
    protected int getLayoutId(Context context, int cellWidth, int cellHeight) {
        if (isLandLayout(context, cellWidth, cellHeight, Technology1View.getBackgroundRatio())) {
            return R.layout.widget_technology1_style_land;
        }
        return R.layout.widget_technology1_style;
    }
}
