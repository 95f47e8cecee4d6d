package com.prisario.weather.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

/**
 * Page dots under the city title: one dot per page of the attached pager, the current page's dot
 * opaque and the others translucent.
 */
public class CircleIndicator extends View {

    private final Paint paint;
    private final float radius;
    private final float spacing;
    private ViewPagerFixed viewPager;
    private int count;
    private float position;
    private ValueAnimator animator;

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        radius = DensityUtils.dp2px(context, 2.5f);
        spacing = DensityUtils.dp2px(context, 6f);
    }

    /**
     * Attaches the pager whose page count the dots show. A null pager keeps the current one; the
     * count is read again either way.
     */
    public void setIndicator(ViewPagerFixed viewPager) {
        if (viewPager != null) {
            this.viewPager = viewPager;
        }
        refreshCount();
    }

    /**
     * Reads the page count again and selects position. With pagerScroll the selection slides to
     * the new dot; otherwise it jumps there.
     */
    public void update(boolean pagerScroll, int position) {
        refreshCount();
        if (pagerScroll) {
            slideTo(position);
        } else {
            setCurrentPosition(position);
        }
    }

    public void setCurrentPosition(int position) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        this.position = position;
        invalidate();
    }

    private void slideTo(int target) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void refreshCount() {
        int newCount = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : count;
        if (newCount != count) {
            count = newCount;
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(count * radius * 2 + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float total = count * radius * 2 + (count - 1) * spacing;
        float startX = (getWidth() - total) / 2f + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Opacity falls off with the distance from the (possibly sliding) position.
            float distance = Math.min(1f, Math.abs(i - position));
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha((int) (255 - 153 * distance));
            canvas.drawCircle(startX + i * (radius * 2 + spacing), cy, radius, paint);
        }
    }
}
