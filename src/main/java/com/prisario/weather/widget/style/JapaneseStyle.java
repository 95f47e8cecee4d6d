/*
 * Builds the Japanese widget content. getContentView creates a JapaneseView filled from the city
 * at the given size. getLayoutId chooses the land layout when isLandLayout, given the size and
 * JapaneseView's background ratio, returns true.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class JapaneseStyle extends BaseStyle {
    @Override
    protected View getContentView(Context context, City city, int width, int height) {
        JapaneseView japaneseView = new JapaneseView(context);
        japaneseView.setCity(city, width, height);
        return japaneseView;
    }

    @Override
    protected int getLayoutId(Context context, int width, int height) {
        return isLandLayout(context, width, height, JapaneseView.getBackgroundRatio()) ?
                R.layout.widget_japanese_style_land : R.layout.widget_japanese_style;
    }
}
