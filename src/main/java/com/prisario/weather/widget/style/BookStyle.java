/*
 * Book-themed style that picks the landscape or portrait book layout by comparing the widget's
 * height-to-width ratio with BookView's 0.6. It renders a new BookView, filled with the city's
 * weather, as the content.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class BookStyle extends BaseStyle {

    @Override
    protected int getLayoutId(Context context, int width, int height) {
        return isLandLayout(context, width, height, BookView.getBackgroundRatio()) ?
                R.layout.widget_book_style_land : R.layout.widget_book_style;
    }

    @Override
    protected View getContentView(Context context, City city, int width, int height) {
        // A new view is built for each redraw, so nothing carries over from the previous one.
        BookView contentView = new BookView(context);
        contentView.setCity(city, width, height);
        return contentView;
    }
}
