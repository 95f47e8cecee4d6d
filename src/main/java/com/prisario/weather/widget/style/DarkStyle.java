/*
 * Dark-themed style that picks the landscape or portrait dark layout by comparing the widget's
 * height-to-width ratio with DarkView's background ratio. It renders a new DarkView, filled with
 * the city's weather, as the content.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class DarkStyle extends BaseStyle {

    @Override
    protected int getLayoutId(Context context, int width, int height) {
        return isLandLayout(context, width, height, DarkView.getBackgroundRatio()) ?
                R.layout.widget_dark_style_land : R.layout.widget_dark_style;
    }

    @Override
    protected View getContentView(Context context, City city, int width, int height) {
        // A new view is built for each redraw; setCity fills it and lays it out before it is
        // drawn.
        DarkView contentView = new DarkView(context);
        contentView.setCity(city, width, height);
        return contentView;
    }
}
