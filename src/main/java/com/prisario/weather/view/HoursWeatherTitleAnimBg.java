/*
 * Draws a nine-patch background stretched over a horizontal span of the view, from leftX for
 * itemWidth pixels at full height, so callers move it by changing leftX. The bitmap is decoded
 * once in the constructor; if it has no nine-patch chunk, nothing is drawn.
 */
package com.prisario.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import weather.local.weather.forecast.channel.R;

public class HoursWeatherTitleAnimBg extends View {

    private NinePatch background;
    private final Rect bounds;
    private int leftX;
    /**
     * Read only when bounds is recomputed, so set it before setLeftX or before the view is sized.
     */
    private int itemWidth = 0;

    public HoursWeatherTitleAnimBg(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HoursWeatherTitleAnimBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hours_weather_title_bg);
        // Only a bitmap with a valid nine-patch chunk is used; otherwise background stays null and
        // onDraw draws nothing.
        if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
            background = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        }
        bounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            background.draw(canvas, bounds);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes bounds so the span uses the new full height.
        bounds.set(leftX, 0, leftX + itemWidth, getHeight());
    }

    public void setLeftX(int leftX) {
        this.leftX = leftX;
        bounds.set(leftX, 0, leftX + itemWidth, getHeight());
        invalidate();
    }

    public void setItemWidth(int itemWidth) {
        // Does not update bounds or redraw; the width takes effect on the next setLeftX or size
        // change.
        this.itemWidth = itemWidth;
    }
}
