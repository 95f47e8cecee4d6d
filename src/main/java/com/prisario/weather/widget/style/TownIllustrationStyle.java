/*
 * Supplies the town-illustration look to BaseStyle. getContentView returns a new
 * TownIllustrationView filled from the city. getLayoutId picks the land or regular layout from
 * isLandLayout, using the cell size and TownIllustrationView's background ratio.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class TownIllustrationStyle extends BaseStyle {
    @Override
    protected View getContentView(Context context, City city, int cellWidth, int cellHeight) {
        TownIllustrationView view = new TownIllustrationView(context);
        view.setCity(city, cellWidth, cellHeight);
        return view;
    }

    @Override
    protected int getLayoutId(Context context, int cellWidth, int cellHeight) {
        if (isLandLayout(context, cellWidth, cellHeight, TownIllustrationView.getBackgroundRatio())) {
            return R.layout.widget_town_illustration_style_land;
        }
        return R.layout.widget_town_illustration_style;
    }
}
