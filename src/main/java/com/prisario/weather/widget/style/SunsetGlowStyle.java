/*
 * Supplies the sunset-glow look to BaseStyle. getContentView builds a new SunsetGlowView and fills
 * it from the city before returning it. getLayoutId picks the land or regular widget layout by
 * passing the cell size and that view's static background ratio to isLandLayout.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class SunsetGlowStyle extends BaseStyle {
    @Override
    protected View getContentView(Context context, City city, int cellWidth, int cellHeight) {
        SunsetGlowView sunsetGlowView = new SunsetGlowView(context);
        sunsetGlowView.setCity(city, cellWidth, cellHeight);
        return sunsetGlowView;
    }

    @Override
    protected int getLayoutId(Context context, int cellWidth, int cellHeight) {
        if (isLandLayout(context, cellWidth, cellHeight, SunsetGlowView.getBackgroundRatio())) {
            return R.layout.widget_sunset_glow_style_land;
        }
        return R.layout.widget_sunset_glow_style;
    }
}
