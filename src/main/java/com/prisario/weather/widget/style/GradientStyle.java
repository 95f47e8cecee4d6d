/*
 * Builds the gradient widget content. getContentView creates a GradientView and fills it from the
 * city at the given size. getLayoutId picks the land layout when isLandLayout, given the size and
 * GradientView's background ratio, returns true.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.view.View;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public class GradientStyle extends BaseStyle {
    @Override
    protected View getContentView(Context context, City city, int width, int height) {
            GradientView gradientView = new GradientView(context);
            gradientView.setCity(city, width, height);
        return gradientView;
    }


    @Override
    protected int getLayoutId(Context context, int width, int height) {
        return isLandLayout(context, width, height, GradientView.getBackgroundRatio()) ?
                R.layout.widget_gradient_style_land : R.layout.widget_gradient_style;
    }
}
