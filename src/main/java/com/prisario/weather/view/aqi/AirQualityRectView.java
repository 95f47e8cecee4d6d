/*
 * Draws a rounded rectangle filled with a colour that AqiHelper picks from a standard and a
 * current value. The rectangle covers the middle half of the view width, and the height is forced
 * to 30% of the width.
 */
package com.prisario.weather.view.aqi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

@SuppressWarnings("unused")
public class AirQualityRectView extends View {
    private RectF bounds;
    private Paint paint;
    private int color;
    private int width, height, inset;
    private Context context;
    public AirQualityRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirQualityRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    /**
     * The green set here is replaced on every draw by color, which is 0 (fully transparent) until
     * updateColor runs.
     */
    private void initPaint(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DensityUtils.dp2px(this.context, 2f));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GREEN);
        bounds = new RectF();
    }

    public void updateColor(int standard, double currentValue) {
        color = AqiHelper.getAqiColorForStandard(getContext(), standard, currentValue);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);
        canvas.drawRoundRect(bounds,
                DensityUtils.dp2px(context, 4f),
                DensityUtils.dp2px(context, 4f),
                paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width of 200 gives a height of (int)(200 × 0.3) = 60.
        setMeasuredDimension(getDefaultSize(widthMeasureSpec, 0), getDefaultSize(heightMeasureSpec, 0));
        int viewWidth = getMeasuredWidth();
        super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (viewWidth * 0.3d), MeasureSpec.EXACTLY));
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Insets a quarter of the width on each side: a width of 200 gives a rectangle from 50 to
        // 150, as tall as the view.
        inset = width / 4;
        bounds.set(inset, 0, width - inset, height);
    }
}
