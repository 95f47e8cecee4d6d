/*
 * Draws a segmented selector: a rounded background, a filled block under the checked segment, and
 * one icon or one text label per segment, with segments splitting the view's width evenly. With
 * exactly two segments a click toggles the selection. With more segments, onTouchEvent picks the
 * tapped segment on ACTION_UP. Both paths update checkedIndex, call animateOffset so the block
 * slides from the old segment, and report the new index to the listener. The animator and the draw
 * methods share offset, which says how many segments the block still lags behind checkedIndex and
 * decays to 0.
 */
package com.prisario.weather.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.content.res.AppCompatResources;

import com.lb.library.DensityUtils;

public class HorizontalRadioLayout extends View implements View.OnClickListener {
    private final int radius;
    private int backgroundColor;
    private int themeColor;
    private int textSelectedColor;
    private int textUnselectedColor;
    /**
     * Index of the selected segment; the value -1 makes drawSelection skip the block entirely.
     */
    private int checkedIndex = 0;

    private RectF rect;
    /**
     * Distance, in segments, between where the block is drawn and checkedIndex; a positive value
     * draws it to the left of its target. Only animateOffset and its animator callbacks change it.
     */
    private float offset = 0;
    private final Paint paint = new Paint();
    private ValueAnimator animator;

    private String[] items;
    /**
     * When non-null, icons replace items both for counting segments and for drawing them.
     */
    private Drawable[] icons;

    private OnCheckChangeListener listener;

    public interface OnCheckChangeListener {
        void onCheckChanged(HorizontalRadioLayout layout, int type);
    }

    public HorizontalRadioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HorizontalRadioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtils.sp2px(getContext(), 12));
        paint.setTextAlign(Paint.Align.CENTER);
        radius = DensityUtils.dp2px(getContext(), 4);
        // Default labels, so the view has two segments to draw before setItems is called.
        items = new String[]{"Y", "N"};
        backgroundColor = 0x33000000;
        themeColor = 0xFFFFFFFF;
        textSelectedColor = 0xFF0972DB;
        textUnselectedColor = 0xFFFFFFFF;
    }

    private void drawBackground(Canvas canvas, float w, float h) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // Created on the first draw and reused on later frames.
        if (rect == null) {
            rect = new RectF(0, 0, w, h);
        } else {
            rect.set(0, 0, w, h);
        }
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    private void drawSelection(Canvas canvas, float w, float h) {
        if (checkedIndex == -1) {
            return;
        }
        paint.setColor(themeColor);
        paint.setStyle(Paint.Style.FILL);
        // The block is drawn only when each segment is at least as wide as the view is tall; for
        // example, two segments in a 100px-tall view need w >= 200.
        if (w >= getCount() * h) {
            // Example: w=300, three segments, checkedIndex=2, offset=1 gives left=100 and
            // right=200, so mid-slide the block still covers segment 1.
            float left = (checkedIndex - offset) * w / getCount();
            float right = (checkedIndex - offset + 1) * (w / getCount());
            RectF rectF = new RectF(left, 0, right, h);
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
    }

    private void drawIcons(Canvas canvas, float w, float h) {
        float itemW = w / icons.length;
        float needSize = Math.min(itemW, h);
        // Icons take 70% of the smaller of segment width and height; for example, w=200, two
        // icons, h=60 gives itemW=100, imageSize=42, x inset 29 and y from 9 to 51.
        float imageSize = needSize * 0.7f;
        float imageStartX = (itemW - imageSize) / 2;
        int imageStartY = (int) ((h - imageSize) / 2);
        int imageEndY = (int) ((h + imageSize) / 2);
        if (w >= h * icons.length) {
            for (int i = 0; i < icons.length; i++) {
                float xRadio = i * itemW + imageStartX;
                int left = (int) xRadio;
                int right = (int) (left + imageSize);
                Drawable drawable = icons[i];
                drawable.setBounds(left, imageStartY, right, imageEndY);
                drawable.draw(canvas);
            }
        }
    }

    private void drawText(Canvas canvas, float w, float h, int index) {
        paint.setStyle(Paint.Style.FILL);
        // The selected colour is used only once the block is within half a segment of its target,
        // so the colour switches halfway through the slide.
        if (index == checkedIndex && Math.abs(offset) <= 0.5f) {
            paint.setColor(textSelectedColor);
        } else {
            paint.setColor(textUnselectedColor);
        }
        if (w >= items.length * h) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            String text = items[index];
            // Paint.Align.CENTER makes x the text's centre; for example, w=300 with three items
            // puts index 1 at 150.
            float centerWidth = w / items.length * (0.5f + index);
            // Moves the baseline so the text's top-to-bottom box is centred on h/2.
            float baseHeight = h / 2 + (fm.bottom - fm.top) / 2 - fm.bottom;
            canvas.drawText(text, centerWidth, baseHeight, paint);
        }
    }

    /**
     * Icons take precedence over items when both are set.
     */
    private int getCount() {
        if (icons != null) {
            return icons.length;
        }
        return items.length;

    }

    /**
     * Jumps offset to newOffset and animates it back to 0 over 300 ms, redrawing each frame. A
     * running animator is cancelled first, and its cancel callback resets offset to 0 before the
     * new animator drives it from newOffset.
     */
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
                // Both end and cancel leave offset at 0, so the block rests exactly on
                // checkedIndex.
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

    /**
     * Ignores null input or fewer than two ids. Any index at or past the end becomes 0.
     */
    public void setIcons(int[] iconArray, int index) {
        if (iconArray == null || iconArray.length < 2) {
            return;
        }
        icons = new Drawable[iconArray.length];
        for (int i = 0; i < iconArray.length; i++) {
            icons[i] = AppCompatResources.getDrawable(getContext(), iconArray[i]);
        }
        checkedIndex = index >= iconArray.length ? 0 : index;
        invalidate();
        // With exactly two segments the view is its own click listener; otherwise the listener is
        // cleared and onTouchEvent chooses the segment.
        setOnClickListener(iconArray.length == 2 ? this : null);
    }

    public void setItems(String[] itemArray, int index) {
        if (itemArray == null || itemArray.length < 2) {
            return;
        }
        // Keeps the caller's array itself; getItemList returns that same array.
        this.items = itemArray;
        this.checkedIndex = index >= itemArray.length ? 0 : index;
        invalidate();
        setOnClickListener(itemArray.length == 2 ? this : null);
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public String[] getItemList() {
        return items;
    }

    /**
     * Installed only for two segments, so it toggles between 0 and 1. off is +1 or -1; going from
     * 0 to 1, the block starts over segment 0 and slides right. The listener hears every click.
     */
    @Override
    public void onClick(View v) {
        int lastChecked = checkedIndex;
        checkedIndex = checkedIndex == 0 ? 1 : 0;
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
        drawBackground(canvas, w, h);
        drawSelection(canvas, w, h);
        if (icons != null) {
            drawIcons(canvas, w, h);
        } else {
            for (int i = 0; i < items.length; i++) {
                drawText(canvas, w, h, i);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For two segments, View's default handling runs so the click reaches onClick.
        if (getCount() == 2) {
            return super.onTouchEvent(event);
        }
        // Returning true for every event keeps the gesture coming to this view, so ACTION_UP
        // arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float w = getWidth();
            float x = event.getX();
            float itemCount = getCount();
            if (event.getY() <= getHeight()) {
                // Each branch tests whether x falls in one segment's span; for example, w=300 with
                // three segments puts x=150 in (100, 200], which selects index 1. Only four
                // segments are covered.
                if (x >= 0 && x <= (1 / itemCount) * w) {
                    if (checkedIndex != 0) {
                        int lastIndex = checkedIndex;
                        checkedIndex = 0;
                        animateOffset(0 - lastIndex);
                        invalidate();
                    }
                } else if (x > (1 / itemCount) * w && x <= (2 / itemCount) * w) {
                    if (checkedIndex != 1) {
                        int lastIndex = checkedIndex;
                        checkedIndex = 1;
                        animateOffset(1 - lastIndex);
                        invalidate();
                    }
                } else if (x > (2 / itemCount) * w && x <= (3 / itemCount) * w) {
                    if (getCount() >= 3 && checkedIndex != 2) {
                        int lastIndex = checkedIndex;
                        checkedIndex = 2;
                        animateOffset(2 - lastIndex);
                        invalidate();
                    }
                } else if (x > (3 / itemCount) * w && x <= w * (4 / itemCount) && getCount() >= 4) {
                    if (checkedIndex != 3) {
                        int lastIndex = checkedIndex;
                        checkedIndex = 3;
                        animateOffset(3 - lastIndex);
                        invalidate();
                    }
                }
                // Called on every qualifying ACTION_UP, even when the tapped segment was already
                // checked.
                if (listener != null) {
                    listener.onCheckChanged(this, checkedIndex);
                }
            }
        }
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    /**
     * No invalidate here; the new colour appears on the next redraw, as with setTextUnselectColor
     * and setThemeColor.
     */
    public void setTextSelectedColor(int textSelectedColor) {
        this.textSelectedColor = textSelectedColor;
    }

    public void setTextUnselectColor(int textUnselectedColor) {
        this.textUnselectedColor = textUnselectedColor;
    }

    /**
     * Jumps straight to the index with no animation and no listener call; the value is stored as
     * given.
     */
    public void setCheckedIndex(int index) {
        this.checkedIndex = index;
        invalidate();
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }
}
