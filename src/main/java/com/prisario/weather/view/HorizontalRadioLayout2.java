/*
 * Draws a two-position toggle: a translucent rounded track across the middle of the view, and a
 * thumb filling the left or right half with a label or icon on it. The constructor makes the view
 * its own click listener, so every click flips checkedIndex between 0 and 1, slides the thumb via
 * animateOffset and notifies the listener. radius is set from the view height in onMeasure and
 * onSizeChanged.
 */
package com.prisario.weather.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lb.library.DensityUtils;

import weather.local.weather.forecast.channel.R;

public class HorizontalRadioLayout2 extends View implements View.OnClickListener {

    /**
     * The thumb uses this colour; the track uses a translucent form of it.
     */
    private final int lineColor;
    private int checkedIndex = 0;

    private final RectF trackRect = new RectF();
    private final RectF thumbRect = new RectF();

    private final Paint paint = new Paint();
    private ValueAnimator animator;

    private final String[] labels;
    private final Drawable[] icons;
    private float offset = 0;

    private float radius;

    private OnCheckChangeListener listener;

    public interface OnCheckChangeListener {
        void onCheckChanged(HorizontalRadioLayout2 layout, int type);
    }

    public HorizontalRadioLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HorizontalRadioLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineColor = getResources().getColor(R.color.chart_line_cool_color);
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtils.sp2px(getContext(), 14));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        labels = new String[]{"D", "H"};
        // No entry is ever assigned, so drawThumb always draws the text label.
        icons = new Drawable[]{null, null};
        setOnClickListener(this);
    }

    private void drawTrack(Canvas canvas, float w, float h) {
        // ANDs the alpha byte with 0x4D, so an opaque colour becomes about 30% opaque while its
        // RGB stays the same.
        paint.setColor(lineColor & 0x4DFFFFFF);
        // The track covers the middle 60% of the view in both directions.
        trackRect.set(w * 0.20f, 0.20f * h, 0.80f * w, 0.80f * h);
        canvas.drawRoundRect(trackRect, radius, radius, paint);
    }

    private void drawThumb(Canvas canvas, float w, float h) {
        paint.setColor(lineColor);
        // The thumb is inset by 7.5% of the height; for example, h=40 gives 3px, so it spans y 3
        // to 37.
        float padding = h * 0.075f;
        // Each position is half the width. Example: w=200, h=40, switching from 0 to 1 starts at
        // offset 1, giving l=3 and r=97 over the left half; at offset 0 it reaches l=103 and
        // r=197.
        float l = (checkedIndex - offset) * (w / 2) + padding;
        float r = (checkedIndex - offset + 1) * (w / 2) - padding;
        float t = padding;
        float b = h - padding;
        thumbRect.set(l, t, r, b);
        canvas.drawRoundRect(thumbRect, radius, radius, paint);
        Drawable drawable = icons[checkedIndex];

        if (drawable == null) {
            paint.setColor(0xFFFFFFFF);
            float baseHeight =
                    DensityUtils.getTextBaseline(paint, h / 2 - DensityUtils.dp2px(getContext(), 1));
            canvas.drawText(labels[checkedIndex], (l + r) / 2, baseHeight, paint);
        } else {
            // An icon is inset one more padding from the thumb edges; its top is two paddings down
            // from the view top.
            int left = (int) l + (int) padding;
            int right = (int) r - (int) padding;
            int top = (int) padding + (int) padding;
            int bottom = (int) b - (int) padding;
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }

    private void animateOffset(float newOffset) {
        offset = newOffset;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(newOffset, 0);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                offset = 0;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                offset = 0;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int lastChecked = checkedIndex;
        checkedIndex = checkedIndex == 0 ? 1 : 0;
        // off is +1 going right and -1 going left, so the thumb starts from the previous half.
        float off = checkedIndex - lastChecked;
        animateOffset(off);
        invalidate();
        if (listener != null) listener.onCheckChanged(this, checkedIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        drawTrack(canvas, w, h);
        drawThumb(canvas, w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Makes the corner radius half the measured height.
        radius = getMeasuredHeight() / 2f;
    }

    // getHeight()此时已经有值
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed from the height the view actually receives.
        radius = h / 2f;
    }
}
