/*
 * Draws a wind compass: four dashed axes, 160 tick marks, an outer ring, sixteen point labels, and
 * a dashed pointer with an arrow icon turned by the current degree. init sets paints and sizes and
 * finds the widest label. onMeasure forces a square. onLayout derives the centre, radius and label
 * baseline that onDraw relies on. setDegree stores the angle and redraws.
 */
package com.prisario.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import weather.local.weather.forecast.channel.R;

public class WindDirectionCompassView extends View {
    private Drawable arrowIcon;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Canvas rotation in degrees, clockwise from straight up, applied to the pointer line and the
     * arrow icon.
     */
    private float degree;

    private float centerX, centerY;

    private float circleStrokeWidth, dashStrokeWidth, majorTickWidth, minorTickWidth;

    private float majorTextSize, minorTextSize, labelPadding;
    /**
     * Entry i sits at i * 22.5 degrees; indexes divisible by 4 are the four cardinal points.
     */
    private final String[] directions = new String[]{"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private DashPathEffect dashEffect;

    private float maxLabelWidth = 0, radius = 0, labelY;
    private final int accentColor = 0xFF00B4FF;
    private final int neutralColor = 0xFFAAAAAA;
    private final int dashColor = 0xFFDDDDDD;
    private final int northColor = 0xFFFF0000;

    public WindDirectionCompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindDirectionCompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, float left, float top, float right,
                              float bottom) {
        // The drawable's bounds are changed to the target size for this draw only and restored
        // afterwards, so later callers see the original bounds.
        Rect r = drawable.getBounds();
        drawable.setBounds(0, 0, (int) (right - left), (int) (bottom - top));
        int state = canvas.save();
        canvas.translate(left, top);
        canvas.scale(1f, 1f, 0, 0);
        drawable.draw(canvas);
        canvas.restoreToCount(state);
        drawable.setBounds(r.left, r.top, r.right, r.bottom);
    }

    private void init() {
        arrowIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.base_ic_wind_direction, getContext().getTheme());
        if (arrowIcon != null) {
            arrowIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        float dashLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // Dashes of 2dp separated by 3dp gaps.
        float dashSpacing = dashLength * 1.5f;
        dashEffect = new DashPathEffect(new float[]{dashLength, dashSpacing}, 0);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        majorTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        minorTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());

        circleStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        majorTickWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        minorTickWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        dashStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        labelPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        for (int i = 0; i < directions.length; i++) {
            String direction = directions[i];
            // Each label is measured at the size it is drawn with, so maxLabelWidth covers the
            // widest one for the radius calculation in onLayout.
            textPaint.setTextSize(i % 4 == 0 ? majorTextSize : minorTextSize);
            maxLabelWidth = Math.max(maxLabelWidth, textPaint.measureText(direction));
        }

        textPaint.setColor(neutralColor);
        // Centre alignment makes the x passed to drawText the label's centre.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw dash radial line, dashed line always in four directions
        linePaint.setPathEffect(dashEffect);
        linePaint.setColor(dashColor);
        linePaint.setStrokeWidth(dashStrokeWidth);

        canvas.drawLine(centerX, centerY, centerX - radius, centerY, linePaint);
        canvas.drawLine(centerX, centerY, centerX + radius, centerY, linePaint);
        canvas.drawLine(centerX, centerY, centerX, centerY + radius, linePaint);
        canvas.drawLine(centerX, centerY, centerX, centerY - radius, linePaint);

        // Draw scale line 16*10
        linePaint.setPathEffect(null);
        float lineLength;
        // 160 ticks are 2.25 degrees apart. Every tenth is a major tick at a multiple of 22.5
        // degrees, lining up with the sixteen labels; major ticks are 10 percent of the radius and
        // minor ticks 5 percent, drawn inward from the ring.
        for (int i = 0; i < 16 * 10; i++) {
            if (i % 10 == 0) {
                lineLength = radius * 0.1f;
                linePaint.setColor(neutralColor);
                linePaint.setStrokeWidth(majorTickWidth);
            } else {
                lineLength = radius * 0.05f;
                linePaint.setColor(dashColor);
                linePaint.setStrokeWidth(minorTickWidth);
            }
            canvas.save();
            canvas.rotate(i * (360f / (16 * 10)), centerX, centerY);
            canvas.drawLine(centerX, centerY - radius, centerX, centerY - radius + lineLength, linePaint);
            canvas.restore();
        }

        // Draw outer circle
        linePaint.setPathEffect(null);
        linePaint.setColor(neutralColor);
        linePaint.setStrokeWidth(circleStrokeWidth);
        canvas.drawCircle(centerX, centerY, radius, linePaint);

        int labelColor = 0;
        // Draw direction abbreviations
        for (int i = 0; i < directions.length; i++) {
            // North is red and south uses the accent colour; every other label is neutral.
            if (i == 0) {
                labelColor = northColor;
            } else if (i == 8) {
                labelColor = accentColor;
            } else if (i % 4 == 0) {
                labelColor = neutralColor;
            } else {
                labelColor = neutralColor;
            }
            textPaint.setColor(labelColor);

            if (i % 4 == 0) {
                textPaint.setTextSize(majorTextSize);
                textPaint.setFakeBoldText(true);
            } else {
                textPaint.setTextSize(minorTextSize);
                textPaint.setFakeBoldText(false);
            }

            float angle = i * 360f / directions.length;
            canvas.save();
            canvas.rotate(angle, centerX, centerY);
            if (i % 4 == 0) {
                // Cardinal labels are turned back about their own vertical text centre so they
                // stay upright; the other labels stay tilted along the ring. Example: ascent -11
                // and descent 3 give a pivot at labelY - 4.
                canvas.rotate(-angle, centerX, labelY + textPaint.descent() - (textPaint.descent() - textPaint.ascent()) / 2);
            }
            canvas.drawText(directions[i], centerX, labelY, textPaint);
            canvas.restore();
            textPaint.setFakeBoldText(false);
        }

        // Draw the dashed line from the center toward the current direction
        linePaint.setPathEffect(dashEffect);
        linePaint.setColor(accentColor);
        linePaint.setStrokeWidth(dashStrokeWidth);

        canvas.save();
        canvas.rotate(degree, centerX, centerY);

        // At degree 0 the line runs from the top of the ring down to the centre.
        canvas.drawLine(centerX, centerY - radius, centerX, centerY, linePaint);
        canvas.restore();

        // Draw direction center icon
        int saveCount = canvas.save();
        canvas.rotate(degree, centerX, centerY);
        // The icon fills a square of side radius/4 centred on the hub.
        drawDrawable(canvas, arrowIcon, centerX - radius / 8, centerY - radius / 8, centerX + radius / 8, centerY + radius / 8);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only recomputed when the bounds changed; onDraw uses the last values.
        if (changed) {
            centerX = getWidth() / 2F;
            centerY = getHeight() / 2F;
            // The label height below is measured at the cardinal size, so the paint size left by
            // init or the last draw is reset first.
            textPaint.setTextSize(majorTextSize);

            // The smaller of the two half-sizes wins. Horizontally the margin is half the ring
            // stroke plus the widest label and padding; vertically it is half the stroke plus one
            // label's height and padding.
            radius = Math.min(
                    centerX - (circleStrokeWidth / 2 + (maxLabelWidth + labelPadding)),
                    centerY - (circleStrokeWidth / 2 + (textPaint.descent() + labelPadding - textPaint.ascent())));
            // Baseline for the label at the top: above the ring by the full stroke, the padding
            // and the text descent, so descenders stay clear of the ring.
            labelY = centerY - radius - circleStrokeWidth - labelPadding - textPaint.descent();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // Both dimensions become the smaller measured side, exactly, so the view is square.
        int size = MeasureSpec.makeMeasureSpec(Math.min(getMeasuredWidth(), getMeasuredHeight()), MeasureSpec.EXACTLY);
        super.onMeasure(size, size);
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

}
