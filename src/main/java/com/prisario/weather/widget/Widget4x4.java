package com.prisario.weather.widget;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

/**
 * The 4x4 general widget: the 4x1 widget's RemoteViews with a Widget4x4View drawn into its
 * content bitmap, in one layout for every size.
 */
public class Widget4x4 extends Widget4x1 {

    @Override
    protected Class<?> getCurrentClass() {
        return Widget4x4.class;
    }

    @Override
    public int getRemoteViewsLayoutId(Context context, View contentView, int width, int height) {
        return R.layout.widget4x4;
    }

    @Override
    public View getContentView(Context context, City city, int width, int height) {
        Widget4x4View widget4x4View = new Widget4x4View(context);
        widget4x4View.setCity(city, width, height);
        return widget4x4View;
    }
}
