/*
 * Draws a 280-degree gauge: a translucent background arc, with a coloured arc on top whose sweep
 * is the value's share of a maximum. setValue sets the sweep at once. startAnimation can run one
 * animation from 0 to that sweep, then does nothing until setPlayingAnimation(true) arms it again.
 */
package com.prisario.weather.view.aqi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.DensityUtils;

public class AirQualityView extends View {
    private Paint paint;
    /**
     * True from construction and cleared after the first animation starts, so later calls to
     * startAnimation return early.
     */
    private boolean animationPending;
    private int animatedValue;
    private int targetValue;
    private RectF bounds;
    private int arcColor;
    private int arcBackgroundColor = 0x66ffffff;

    public AirQualityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirQualityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        animationPending = true;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DensityUtils.dp2px(context, 7f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        bounds = new RectF();
    }

    public void setValue(int aqiValue, int maxValue) {
        aqiValue = Math.min(Math.max(0, aqiValue), maxValue);
        // Clamps the value to 0..maxValue, then scales it to degrees of 280: 50 of 100 gives 140.
        // maxValue must be positive. animatedValue is set as well, so without an animation the
        // full arc is drawn at once. In a right-to-left layout the sweep is negated.
        this.animatedValue = this.targetValue = (WeatherUtils.isRtlLayout(getContext()) ? -aqiValue : aqiValue) * 280 / maxValue;
    }

    public void startAnimation() {
        if (!animationPending) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, targetValue);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
        animationPending = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(arcBackgroundColor);
        // The arc from -230 sweeping 280 degrees ends at 50, which leaves an 80-degree gap at the
        // bottom.
        canvas.drawArc(bounds, -230, 280, false, paint);
        paint.setColor(arcColor);
        // A negative sweep starts at 50, the right end of the background arc, and runs back the
        // other way: -140 covers 50 down to -90.
        canvas.drawArc(bounds, targetValue < 0 ? 50 : -230, animatedValue, false, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        int viewCenterX = viewWidth / 2;
        int viewCenterY = viewHeight / 2;
        // Half the stroke width is taken off the radius so the 7dp stroke stays within the view
        // width.
        float radius = viewWidth / 2f - paint.getStrokeWidth() / 2f;
        bounds.set(viewCenterX - radius, viewCenterY - radius, viewCenterX + radius, viewCenterY + radius);
    }

    public void setArcBackgroundColor(int arcBackgroundColor) {
        this.arcBackgroundColor = arcBackgroundColor;
    }

    public void setArcColor(int arcColor) {
        this.arcColor = arcColor;
    }

    public void setPlayingAnimation(boolean playingAnimation) {
        this.animationPending = playingAnimation;
    }
}
