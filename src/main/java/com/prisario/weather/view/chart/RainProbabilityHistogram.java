/*
 * Draws one rounded vertical bar centered in the view, with its percentage label just above it.
 * The bar height follows value × progress. startAnimation runs progress from 0 to 1 over 800ms, so
 * the bar grows and the label counts up. updateBounds recomputes the bar rectangle on measure, on
 * size change, on each new value and on every animation frame, and onDraw only paints that
 * rectangle.
 */
package com.prisario.weather.view.chart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lb.library.DensityUtils;

import weather.local.weather.forecast.channel.R;

public class RainProbabilityHistogram extends View {
    /**
     * Semi-transparent grey used in place of histogramColor when the value is 0.
     */
    private final int emptyColor = 0x80CCCCCC;
    private final Paint barPaint;
    private final Paint textPaint;
    private final float textSize;
    private final int barWidth;
    private final RectF barRect;
    private int histogramColor;
    private ValueAnimator animator;
    /**
     * Starts at 1 so the bar shows its full height even if startAnimation is never called.
     */
    private float progress;
    private int value;

    public RainProbabilityHistogram(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RainProbabilityHistogram(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.progress = 1.0f;
        this.histogramColor = getResources().getColor(R.color.rain_color);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textSize = getResources().getDimension(R.dimen.font_size_micro);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        barRect = new RectF();
        barWidth = DensityUtils.dp2px(context, 16);
    }

    private void updateBounds() {
        barRect.left = (getWidth() - barWidth) / 2f;
        barRect.right = (getWidth() + barWidth) / 2f;
        int dp20 = DensityUtils.dp2px(getContext(), 20);
        // The top 20dp is kept for the label, and a floor of 3% keeps a stub visible. At height
        // 200px, density 3 (dp20 = 60) and value 50, top = 140 × 0.5 + 60 = 130. At value 0, top =
        // 140 × 0.97 + 60 = 195.8.
        barRect.top = (getHeight() - dp20) * (1 - Math.max(3f, value * progress) / 100f) + dp20;
        barRect.bottom = getHeight();
        invalidate();
    }

    public void startAnimation() {
        // The animator is built once and reused. A running one is cancelled first; its cancel
        // listener briefly sets progress to 1 before start() restarts it from 0.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(800);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    updateBounds();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // Cancel and end both restore progress to 1, so the bar never stays at a
                    // partial height.
                    progress = 1.0f;
                    updateBounds();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    progress = 1.0f;
                    updateBounds();
                }
            });
        } else if (animator.isRunning()) {
            animator.cancel();
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The label shows the truncated animated value, centered over the bar, with its baseline
        // derived from textSize above the bar top.
        String text = String.format(getResources().getString(R.string.percent_format), (int) (value * progress));
        canvas.drawText(text, (barRect.left + barRect.right) / 2f - textPaint.measureText(text) / 2f, DensityUtils.getTextBaseline(textPaint, barRect.top - textSize), textPaint);
        barPaint.setColor(value == 0 ? emptyColor : histogramColor);
        canvas.drawRoundRect(barRect, 24f, 24f, barPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    public void setHistogramColor(int color) {
        this.histogramColor = color;
    }

    public void setHistogramValue(int rainProbability) {
        this.value = rainProbability;
        updateBounds();
    }
}
