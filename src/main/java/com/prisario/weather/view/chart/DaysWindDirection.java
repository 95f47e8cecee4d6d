/*
 * Draws an arrow drawable rotated by the value from setWindDirectionValue, taken as degrees
 * clockwise, in a square the size of the view's width; each new value triggers a redraw.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import weather.local.weather.forecast.channel.R;

public class DaysWindDirection extends View {
    private final Drawable arrowDrawable;
    private double direction;

    public DaysWindDirection(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaysWindDirection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arrowDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.vector_direction_fiftee);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds and pivot both come from the width, so the arrow turns about the centre of a
        // width × width square.
        arrowDrawable.setBounds(0, 0, getWidth(), getWidth());
        // save/restore keeps the rotation from affecting anything drawn on the canvas afterwards.
        canvas.save();
        canvas.rotate((float) direction, getWidth() / 2f, getWidth() / 2f);
        arrowDrawable.draw(canvas);
        canvas.restore();
    }

    public void setWindDirectionValue(double value) {
        direction = value;
        invalidate();
    }
}
