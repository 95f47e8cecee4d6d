/*
 * Builds a filled NaturalView for a city and picks the portrait or landscape widget layout from
 * the widget size.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class NaturalStyle extends BaseStyle {

    @Override
    protected View getContentView(Context context, City city, int widgetWidth, int widgetHeight) {
        // setCity runs before the view is returned, so the caller gets it already filled.
        NaturalView view = new NaturalView(context);
        view.setCity(city, widgetWidth, widgetHeight);
        return view;
    }

    @Override
    protected int getLayoutId(Context context, int widgetWidth, int widgetHeight) {
        // isLandLayout compares the widget size with NaturalView's background ratio.
        if (isLandLayout(context, widgetWidth, widgetHeight, NaturalView.getBackgroundRatio())) {
            return R.layout.widget_natural_style_land;
        } else {
            return R.layout.widget_natural_style;
        }
    }
}
