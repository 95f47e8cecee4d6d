/*
 * Draws a horizontal UV scale from 0 to 12 as five coloured track segments. Scale labels sit below
 * the track, a pin marker marks the current value, and the value itself is written when it is not
 * one of the labels. The constructor fixes colours, weights and labels, mirrored for right-to-left
 * layouts. updateLayout turns the index and size into marker and text positions and is run from
 * onMeasure, onSizeChanged and setData. onDraw paints the bar, the marker and then the labels.
 */
package com.prisario.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.DensityUtils;

import weather.local.weather.forecast.channel.R;

/**
 * UV index bar with colored segments, scale labels and a position indicator
 */

public class UVIView extends View {
    private final String[] labels;
    /**
     * Each weight is the segment's share of the inner width (width minus both paddings); the five
     * weights sum to 12/12.
     */
    private final float[] segmentWeights;
    /**
     * Filled in the constructor before initPaints runs, because initPaints reads entry 0 for the
     * marker colour.
     */
    private final int[] segmentColors = new int[5];

    private float trackStrokeWidth;
    private Paint trackPaint;
    private Paint textPaint;
    private Paint indicatorPaint;

    private int horizontalPadding;
    /**
     * X distance of the current value from the track's left edge, set by updateLayout.
     */
    private float indicatorOffset;
    private float indicatorX;
    private float indicatorSize;
    private float indicatorSpacing;
    private float textBaseline;
    private int uvIndex;
    private final Context context;
    private boolean dirty = false;

    public UVIView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UVIView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (WeatherUtils.isRtlLayout(getContext())) {
            segmentColors[0] = getResources().getColor(R.color.uiv_5);
            segmentColors[1] = getResources().getColor(R.color.uiv_4);
            segmentColors[2] = getResources().getColor(R.color.uiv_3);
            segmentColors[3] = getResources().getColor(R.color.uiv_2);
            segmentColors[4] = getResources().getColor(R.color.uiv_1);
            // Segment ratio (12~11, 11~8, 8~6, 6~3, 3~0)
            segmentWeights = new float[]{1F / 12, 3F / 12, 2F / 12, 3F / 12, 3F / 12};
            // Six labels mark the boundaries of the five segments, so label i lies after the sum
            // of weights 0..i-1.
            this.labels = new String[]{"12", "11", "8", "6", "3", "0"};
        } else {
            segmentColors[0] = getResources().getColor(R.color.uiv_1);
            segmentColors[1] = getResources().getColor(R.color.uiv_2);
            segmentColors[2] = getResources().getColor(R.color.uiv_3);
            segmentColors[3] = getResources().getColor(R.color.uiv_4);
            segmentColors[4] = getResources().getColor(R.color.uiv_5);
            // Segment ratio (0~3, 3~6, 6~8, 8~11, 11~12)
            segmentWeights = new float[]{3F / 12, 3F / 12, 2F / 12, 3F / 12, 1F / 12};
            this.labels = new String[]{"0", "3", "6", "8", "11", "12"};
        }
        initPaints();
    }

    private void drawIndicator(Canvas canvas) {
        int height = getHeight();
        // horizontalPadding minus half the stroke is the visible left tip of the round start cap,
        // used as origin for the marker and labels.
        float offsetX = horizontalPadding - trackStrokeWidth / 2;

        // Draw Rhombus (Vertex down)
        canvas.save();
        // The rect below is a square whose centre sits indicatorSize*0.707 below the gap under the
        // track. Turning it 45 degrees about that centre puts its top vertex right at the gap and
        // its bottom vertex at indicatorSize*1.414. The circle drawn next is centred on that
        // bottom vertex, forming a pin.
        canvas.rotate(45, offsetX + indicatorX, height / 2F + trackStrokeWidth / 2 + indicatorSpacing + indicatorSize * 1.414f / 2);
        canvas.drawRect(
                offsetX - indicatorSize / 2 + indicatorX,
                height / 2F + trackStrokeWidth / 2 + indicatorSpacing + indicatorSize * 0.414f / 2,
                offsetX + indicatorSize / 2 + indicatorX,
                height / 2F + trackStrokeWidth / 2 + indicatorSpacing + indicatorSize * 0.414f / 2 + indicatorSize,
                indicatorPaint);
        canvas.restore();

        // Draw circle
        indicatorPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(offsetX + indicatorX, height / 2F + trackStrokeWidth / 2 + indicatorSpacing + indicatorSize * 1.414f, indicatorSize, indicatorPaint);
    }

    /**
     * Draw the scale labels and the current UV value
     */
    private void drawLabels(Canvas canvas) {
        // Starts at the visible left tip, so the first label is centred on the round cap's outer
        // edge.
        float currentX = horizontalPadding - trackStrokeWidth / 2;
        float segmentWidth = 0f;
        for (int i = 0; i < labels.length; i++) {
            if (i != 0) {
                segmentWidth = (getWidth() - horizontalPadding * 2) * segmentWeights[i - 1];
            }
            // Shift the last label by the track width
            if (i == labels.length - 1) {
                // The last segment's round cap ends half a stroke past its end. Starting half a
                // stroke left, plus the full inner width, plus one stroke, centres the last label
                // exactly on that outer tip.
                currentX += trackStrokeWidth;
            }

            currentX += segmentWidth;
            String label = labels[i];
            if ("12".equals(label)) {
                // Values above 12 are clamped to 12 by setData, so this end of the scale is shown
                // as "+".
                label = "+";
            }
            canvas.drawText(
                    label,
                    currentX - textPaint.measureText(label) / 2,
                    textBaseline,
                    textPaint);
        }

        float currentLabelX = horizontalPadding - trackStrokeWidth / 2;

        // Example, left to right, inner width 240 px, uvIndex 5: 5 is not a label, so "5" is
        // centred 100 px right of the left tip, under the marker.
        if (!containsLabel(uvIndex)) {
            currentLabelX += indicatorOffset;
            canvas.drawText(
                    String.valueOf(uvIndex),
                    currentLabelX - textPaint.measureText(String.valueOf(uvIndex)) / 2,
                    textBaseline,
                    textPaint);
        }
    }

    /**
     * Draw segmentation line
     */
    private void drawColorBar(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        int colorIndex;
        // Each segment starts where the previous one ended; the int cast drops fractions at every
        // step.
        int startX = horizontalPadding;
        float segmentWidth;

        for (colorIndex = 0; colorIndex < segmentColors.length; colorIndex++) {
            //paint color
            trackPaint.setColor(segmentColors[colorIndex]);
            trackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            //paint start/end cap style
            if (colorIndex == 0) {
                // Only the first segment gets a round start. Square caps on the middle segments
                // reach half a stroke past each end, overlapping the neighbour so no gap shows.
                trackPaint.setStrokeCap(Paint.Cap.ROUND);
            } else if (colorIndex < segmentColors.length - 1) {
                trackPaint.setStrokeCap(Paint.Cap.SQUARE);
            }
            segmentWidth = (width - horizontalPadding * 2) * segmentWeights[colorIndex];

            int endX = (int) (segmentWidth + startX);
            if (colorIndex == segmentColors.length - 1) {
                trackPaint.setStrokeCap(Paint.Cap.SQUARE);
                // Last segment: square part first, then the rounded end
                canvas.drawLine(startX, height / 2F, endX - trackStrokeWidth, height / 2F, trackPaint);
                trackPaint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(endX - trackStrokeWidth, height / 2F, endX, height / 2F, trackPaint);
            } else {
                canvas.drawLine(startX, height / 2F, endX, height / 2F, trackPaint);
            }

            startX = endX;
        }
    }

    private int getColorIndex(int uvIndex) {
        if (WeatherUtils.isRtlLayout(getContext())) {
            // Ranges 0-2, 3-5, 6-7, 8-10 and 11 or more pick segments 0 to 4, reversed in
            // right-to-left layouts. Negative values also fall into the final else branch.
            if (uvIndex >= 0 && uvIndex < 3) {
                return 4;
            } else if (uvIndex >= 3 && uvIndex < 6) {
                return 3;
            } else if (uvIndex >= 6 && uvIndex < 8) {
                return 2;
            } else if (uvIndex >= 8 && uvIndex < 11) {
                return 1;
            } else {
                return 0;
            }
        } else {
            if (uvIndex >= 0 && uvIndex < 3) {
                return 0;
            } else if (uvIndex >= 3 && uvIndex < 6) {
                return 1;
            } else if (uvIndex >= 6 && uvIndex < 8) {
                return 2;
            } else if (uvIndex >= 8 && uvIndex < 11) {
                return 3;
            } else {
                return 4;
            }
        }
    }

    /**
     * Initialize brush, font, position, width, height
     */
    private void initPaints() {
        // Set track width
        trackStrokeWidth = DensityUtils.dp2px(context, 15);

        // Set the horizontal inset
        horizontalPadding = DensityUtils.dp2px(context, 32);

        // Set track paint and text paint
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(trackStrokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(DensityUtils.sp2px(context, 10));

        // Set the indicator paint style
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(segmentColors[0]);
        indicatorPaint.setStrokeWidth(3F);

        // Set indicator size
        indicatorSize = DensityUtils.dp2px(context, 10);

        // Set the distance between the indicator and the track
        indicatorSpacing = DensityUtils.dp2px(context, 4);
    }

    private void updateLayout(int w, int h) {
        // Label baseline is 30dp below the track's centre line.
        textBaseline = ((h / 2F) + DensityUtils.dp2px(context, 30));
        // Linear over 0..12: uvIndex 6 on a 240 px inner width gives 120 px; right-to-left mirrors
        // it to 240 - offset.
        indicatorOffset = ((float) uvIndex * (w - horizontalPadding * 2)) / 12;
        if (WeatherUtils.isRtlLayout(getContext())) {
            indicatorOffset = (w - horizontalPadding * 2) - indicatorOffset;
        }

        // The value drawn at the right end (12 left to right, 0 right to left) gets one stroke
        // more, matching the shift given to the last label.
        if ((WeatherUtils.isRtlLayout(getContext())) ? ((uvIndex == 0)) : (uvIndex == 12)) {
            indicatorOffset = indicatorOffset + trackStrokeWidth;
        }
        indicatorX = indicatorOffset;
    }

    private boolean containsLabel(float index) {
        for (String label : labels) {
            // Labels are parsed as numbers, so "12" matches an index of 12.
            if (Float.parseFloat(label) == index) {
                return true;
            }
        }
        return false;
    }

    public int getCurColor() {
        // Same segment lookup that setData uses for the marker colour.
        return segmentColors[getColorIndex(uvIndex)];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing until the view has been laid out.
        if (getWidth() == 0) {
            return;
        }
        drawColorBar(canvas);
        drawIndicator(canvas);
        drawLabels(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateLayout(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(w, h);
    }

    /**
     * set up data
     */
    public void setData(int uvIndex) {
        // Only the top is clamped; values below 0 pass through unchanged.
        this.uvIndex = Math.min(12, uvIndex);
        indicatorPaint.setColor(segmentColors[getColorIndex(this.uvIndex)]);
        // Before layout getWidth() is 0, so positions are recomputed on the later onSizeChanged
        // call.
        updateLayout(getWidth(), getHeight());
        invalidate();
    }
}
