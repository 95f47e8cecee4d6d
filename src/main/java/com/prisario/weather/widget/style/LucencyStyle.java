/*
 * Builds the lucency widget content. getContentView creates a LucencyView filled from the city at
 * the given size. getLayoutId picks the land layout when isLandLayout, given the size and
 * LucencyView's background ratio, returns true.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class LucencyStyle extends BaseStyle {
    @Override
    protected View getContentView(Context context, City city, int width, int height) {
        LucencyView lucencyView = new LucencyView(context);
        lucencyView.setCity(city, width, height);
        return lucencyView;
    }

    @Override
    protected int getLayoutId(Context context, int width, int height) {
        return isLandLayout(context, width, height, LucencyView.getBackgroundRatio()) ?
                R.layout.widget_lucency_style_land : R.layout.widget_lucency_style;
    }
}
