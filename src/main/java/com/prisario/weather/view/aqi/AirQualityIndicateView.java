/*
 * Draws a horizontal colour bar across the middle third of the view, at its vertical centre.
 * updateColor picks the colour through AqiHelper from a total and a current maximum, and the
 * height is forced to 10dp.
 */
package com.prisario.weather.view.aqi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

@SuppressWarnings("unused")
public class AirQualityIndicateView extends View {
    private Paint paint;
    private int color;
    private int width, height;
    private int indicatorX;
    private Context context;

    public AirQualityIndicateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirQualityIndicateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(8f);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void updateColor(int totalMax, int currentMax) {
        color = AqiHelper.getAqiColorForStandard(getContext(), totalMax, currentMax);
        invalidate();//会调用onDraw
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        // The bar runs from a third to two thirds of the width: a width of 300 gives 100 to 200.
        // The 8-pixel stroke sets its thickness.
        canvas.drawLine(indicatorX, height / 2f, width - indicatorX, height / 2f, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width from the spec and forces the height to 10dp. dp2px uses the context that
        // initPaint stored in the constructor.
        setMeasuredDimension(getDefaultSize(widthMeasureSpec, 0), getDefaultSize(heightMeasureSpec, 0));
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(context, 10f), MeasureSpec.EXACTLY));
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        indicatorX = width / 3;
    }
}
