/*
 * Draws a horizontal AQI bar: a thin track across the full width, with a thicker segment on top.
 * The segment's length is the value divided by 500 of the usable width, and its colour follows the
 * AQI level. startAnimation grows it from nothing over two seconds, and in a right-to-left layout
 * it grows from the right.
 */
package com.prisario.weather.view.aqi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.DensityUtils;

public class AirQualityProgress extends View {
    /**
     * Chosen by the level from AqiHelper.getAqiLevel, so that level must stay within these six
     * entries.
     */
    private final int[] colors = {
            0xFF00CC00,
            0xFFFFDE15,
            0xFFFF9933,
            0xFFCC0033,
            0xFF660099,
            0xFF7E0023
    };
    private final Paint paint;

    /**
     * -1 means no value has been set. onDraw then uses a target of 0 and draws only the track plus
     * a zero-length segment.
     */
    private int airQualityValue = -1;
    /**
     * Stays at 1 until an animation runs, so a value set without animating is drawn at full
     * length.
     */
    private float progress = 1.0f;
    private ValueAnimator animator;
    private final int thinWidth;
    private final int strokeWidth;

    public AirQualityProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirQualityProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thinWidth = DensityUtils.dp2px(context, 1f);
        strokeWidth = DensityUtils.dp2px(context, 8f);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * One animator is reused. Cancelling a running animation sets progress to 1 through the
     * listener, and start then runs it again from 0.
     */
    public void startAnimation() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(2000);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    progress = 1.0f;
                    invalidate();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    progress = 1.0f;
                    invalidate();
                }
            });
        } else if (animator.isRunning()) {
            animator.cancel();
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(0x99ffffff);
        paint.setStrokeWidth(thinWidth);
        canvas.drawLine(thinWidth / 2f, getHeight() / 2f,
                getWidth() - thinWidth / 2f, getHeight() / 2f, paint);

        // The floor of 1 keeps a set value visible from the first frame. A value of 200 gives 1 at
        // progress 0 and 100 at 0.5. The colour follows this animated target, so it can change as
        // the bar grows.
        float target = airQualityValue == -1 ? 0 : Math.max(1, airQualityValue * progress);
        paint.setColor(colors[AqiHelper.getAqiLevel(target)]);
        paint.setStrokeWidth(strokeWidth);
        if (WeatherUtils.isRtlLayout(getContext())) {
            canvas.drawLine(getWidth() - strokeWidth / 2f - (getWidth() - strokeWidth) * target / 500f, getHeight() / 2f,
                    getWidth() - strokeWidth / 2f, getHeight() / 2f, paint);
        } else {
            // Half a stroke is held back at each end so the round caps stay inside the view. With
            // a width of 408 and a stroke of 8, a target of 250 ends at 4 + 400 × 250 / 500 = 204.
            canvas.drawLine(strokeWidth / 2f, getHeight() / 2f,
                    strokeWidth / 2f + (getWidth() - strokeWidth) * target / 500f, getHeight() / 2f, paint);
        }
    }

    public void setAirQualityValue(int airQualityValue) {
        // Clamps to 0..500: 650 becomes 500 and -5 becomes 0.
        this.airQualityValue = (int) Math.min(Math.max(0, airQualityValue), 500f);
        invalidate();
    }
}
