/*
 * Draws a ring gauge for an AQI value: a translucent full circle, with a coloured arc on top whose
 * sweep is proportional to the value, where 500 makes a full turn. setData computes the sweep and
 * the colour, and onDraw paints them inside bounds, which are set during measuring.
 */
package com.prisario.weather.view.aqi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.DensityUtils;

import weather.local.weather.forecast.channel.R;

@SuppressWarnings("unused")
public class AirQualityDetailView extends View {
    private final RectF bounds;
    private final Context context;
    private Paint paint;
    private int color;
    private int angle;

    public AirQualityDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirQualityDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        bounds = new RectF();
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DensityUtils.dp2px(context, 10f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(context.getResources().getColor(R.color.white_40));
        // The background is a full 360-degree circle, so its start angle does not change what is
        // seen. The value arc starts at -270, which is the bottom of the circle.
        canvas.drawArc(bounds, -230, 360, false, paint);
        paint.setColor(color);
        canvas.drawArc(bounds, -270, angle, false, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        int viewCenterX = viewWidth / 2;
        int viewCenterY = viewHeight / 2;
        int arcRadius = (int) (viewWidth * 0.4f);
        bounds.set(viewCenterX - arcRadius, viewCenterY - arcRadius, viewCenterX + arcRadius, viewCenterY + arcRadius);
    }

    public void setData(int aqiValue) {
        if (aqiValue < 0) {
            aqiValue = 0;
        }
        // Integer math: a value of 250 gives 250 × 360 / 500 = 180 degrees. In a right-to-left
        // layout the sweep is negative, so the arc runs the other way. Negative input has already
        // been raised to 0.
        this.angle = (WeatherUtils.isRtlLayout(getContext()) ? -aqiValue * 360 : aqiValue * 360) / 500;
        this.color = AqiHelper.getAqiColor(getContext(), aqiValue);
        postInvalidate();
    }
}
