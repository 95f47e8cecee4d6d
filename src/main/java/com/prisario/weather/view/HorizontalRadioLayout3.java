/*
 * Draws a bordered segmented selector: a filled thumb behind the checked label and bold white
 * labels centred in equal-width segments. The thumb takes its colour from colors at the checked
 * index when there is one colour per label; otherwise it is white. With two labels, setLabels
 * makes the view its own click listener and each tap toggles. With more labels, onTouchEvent picks
 * the tapped segment on ACTION_UP. Every change slides the thumb through animateOffset, which
 * drives offset back to 0, and reports checkedIndex to the listener.
 */
package com.prisario.weather.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lb.library.DensityUtils;

public class HorizontalRadioLayout3 extends View implements View.OnClickListener {
    private int checkedIndex = 0;

    private float offset = 0;
    private final Paint paint = new Paint();
    private ValueAnimator animator;
    private String[] labels;

    /**
     * Used only when its length equals labels.length; it is indexed by checkedIndex.
     */
    private int[] colors;
    private OnCheckChangeListener listener;
    private RectF rect;
    private final int radius;

    public interface OnCheckChangeListener {
        void onCheckChanged(HorizontalRadioLayout3 layout, int type);
    }

    public HorizontalRadioLayout3(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HorizontalRadioLayout3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtils.sp2px(getContext(), 14.0f));
        paint.setTextAlign(Paint.Align.CENTER);
        radius = DensityUtils.dp2px(getContext(), 8);
        // Default labels until setLabels replaces them. No click listener is set here, so taps do
        // nothing before setLabels runs.
        labels = new String[]{"NONE", "NONE"};
    }

    private void drawBorder(Canvas canvas, float w, float h) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x4DFFFFFF);
        paint.setStrokeWidth(DensityUtils.sp2px(getContext(), 1));
        if (rect == null) {
            rect = new RectF();
        }
        // The border is inset 2px at left and top and 4px at right and bottom.
        rect.set(2, 2, w - 4, h - 4);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    private void drawThumb(Canvas canvas, float w, float h) {
        int color;
        // Falls back to white when no colours are set or the counts differ; for example, three
        // labels with two colours gives white.
        if (colors == null || colors.length != labels.length) {
            color = Color.WHITE;
        } else {
            color = colors[checkedIndex];
        }

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The thumb is drawn only when each segment is at least as wide as the view is tall.
        if (w >= labels.length * h) {
            // Example: w=300, three labels, moving from 2 to 0 sets offset -2, so l=200 and r=300
            // and the thumb starts over segment 2.
            float l = (checkedIndex - offset) * w / labels.length;
            float r = (checkedIndex - offset + 1) * (w / labels.length);
            // Uses the same insets as the border so the thumb sits inside it.
            RectF rectF = new RectF(l + 2, 2, r - 4, h - 4);
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
    }

    private void drawLabel(Canvas canvas, float w, float h, int index) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The typeface stays on the shared paint, so later draws also use bold.
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        if (w >= labels.length * h) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            String text = labels[index];
            // With Paint.Align.CENTER this is the segment's centre; for example, w=400 with four
            // labels puts index 2 at 250.
            float centerWidth = w / labels.length * (0.5f + index);
            // Shifts the baseline so the text's full height is centred on h/2.
            float baseHeight = h / 2 + (fm.bottom - fm.top) / 2 - fm.bottom;
            canvas.drawText(text, centerWidth, baseHeight, paint);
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

    /**
     * Ignores null input or fewer than two colours. The array is kept as passed, and it only takes
     * effect when its length matches the label count.
     */
    public void setColorList(int[] colorList) {
        if (colorList == null || colorList.length < 2) {
            return;
        }
        colors = colorList;
        invalidate();
    }

    public void setLabels(String[] labelArray, int index) {
        if (labelArray == null || labelArray.length < 2) {
            return;
        }
        this.labels = labelArray;
        // Any index at or past the end becomes 0.
        this.checkedIndex = index >= labelArray.length ? 0 : index;
        invalidate();
        // Two labels toggle on click; for more, the listener is cleared so onTouchEvent handles
        // taps.
        setOnClickListener(labelArray.length == 2 ? this : null);
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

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
        drawBorder(canvas, w, h);
        drawThumb(canvas, w, h);
        for (int i = 0; i < labels.length; i++) {
            drawLabel(canvas, w, h, i);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With two labels, View's default handling runs so a click reaches onClick.
        if (labels.length == 2) {
            return super.onTouchEvent(event);
        }
        // Returning true for every event keeps the gesture here until ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float w = getWidth();
            float x = event.getX();
            float itemCount = labels.length;
            if (event.getY() <= getHeight()) {
                // Each branch checks one segment's span; for example, w=400 with four labels puts
                // x=320 in (300, 400], which selects index 3. Only four segments are covered.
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
                    if (labels.length >= 3 && checkedIndex != 2) {
                        int lastIndex = checkedIndex;
                        checkedIndex = 2;
                        animateOffset(2 - lastIndex);
                        invalidate();
                    }
                } else if (x > (3 / itemCount) * w && x <= w * (4 / itemCount) && labels.length >= 4) {
                    if (checkedIndex != 3) {
                        int lastIndex = checkedIndex;
                        checkedIndex = 3;
                        animateOffset(3 - lastIndex);
                        invalidate();
                    }
                }
                // Notified on every qualifying ACTION_UP, even if the selection did not change.
                if (listener != null) {
                    listener.onCheckChanged(this, checkedIndex);
                }
            }
        }
        return true;
    }

    /**
     * Jumps without animation or a listener call; the index is stored as given.
     */
    public void setCheckedIndex(int index) {
        this.checkedIndex = index;
        invalidate();
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

}
