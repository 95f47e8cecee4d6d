/*
 * Draws a smooth line chart of daily average air quality, with a dot and a value label at each
 * day. setItemList copies the data and works out the top value and the value range. On each draw,
 * x positions come from itemWidth, mirrored for right-to-left layouts. getPoints maps each average
 * to a y value, and drawCurve joins the points with cubic segments before the dots and labels are
 * drawn. setColors supplies textSize, which sets both the vertical margins and the label size, so
 * it should be called before meaningful drawing.
 */
package com.prisario.weather.view.aqi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.entity.AirQualityDaily;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AirQualityDailyChart extends View {
    private final float lineWidth;
    private Paint linePaint;


    private final Context context;
    private float textSize;
    private Paint textPaint;
    private final List<AirQualityDaily> itemList;
    /**
     * Highest average in the list. It maps to the top of the plot band.
     */
    private int maxValue;
    /**
     * max minus min plus one, so it is at least 1 for a non-empty list. clearData sets it to 0.
     */
    private int valueRange;
    /**
     * Horizontal slot for one day. While it is 0, every point sits at x = 0.
     */
    private int itemWidth;
    private float pointRadius;
    private final ArrayList<Integer> xPositions;
    private Point[] points;

    private Point[] getPoints() {
        if (itemList == null) {
            return new Point[0];
        }
        Point[] result = new Point[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            int avg = itemList.get(i).getAvg();
            // y = 2*textSize + (height - 3*textSize) / range * (max - avg + 0.5). This leaves two
            // text sizes above the plot for labels and one below. Example: height 300, textSize
            // 20, max 80, min 40 give range 41 and 5.85 px per unit. Average 80 lands at 42 and
            // average 40 at 277.
            result[i] = new Point(xPositions.get(i), (int) (this.textSize * 2.0f + (getHeight() - this.textSize * 3.0f) / valueRange * (maxValue - avg + 0.5f)));
        }
        return result;
    }


    private void drawCurve(Canvas canvas) {
        int index = 0;
        // At least two points are needed, because the first segment reads points[1].
        if (points == null || points.length == 0 || points.length == 1) {
            return;
        }
        Path path = new Path();
        path.moveTo(this.points[0].x, this.points[0].y);
        // Control point carried over from the previous iteration. It becomes the first control of
        // the next cubic segment.
        float controlX = 0.0f;
        float controlY = 0.0f;
        while (true) {
            if (index >= points.length) {
                canvas.drawPath(path, this.linePaint);
                return;
            }
            Point point = points[index];
            int x = point.x;
            int y = point.y;
            if (index == 0) {
                // The first point only sets up a control halfway to the next point at the same
                // height, so the curve leaves it horizontally.
                controlX = (int) (x + (points[1].x - x) * 0.5f);
                controlY = y;
            } else if (index == points.length - 1) {
                // The last segment ends with a control halfway back at the same height, so the
                // curve arrives flat.
                path.cubicTo(controlX, controlY, x - (x - points[index - 1].x) * 0.5f, y, x, y);
            } else {
                int next = index + 1;
                int prev = index - 1;
                // the slope between the neighbours is used as the tangent through this point
                float slope = (points[next].y - points[prev].y) * 1.0f / (points[next].x - points[prev].x);
                // Both controls around this point lie on the same line through it, so the joined
                // segments meet without a corner. Example: prev (0,100), point (50,80), next
                // (100,50) give slope -0.5 and intercept 105. The incoming control is (25,92.5)
                // and the outgoing one is (75,67.5).
                float intercept = y - x * slope;
                float endControlX = x - (x - points[prev].x) * 0.5f;
                path.cubicTo(controlX, controlY, endControlX, slope * endControlX + intercept, x, y);
                controlX = x + (this.points[next].x - x) * 0.5f;
                controlY = slope * controlX + intercept;
            }
            index++;
        }
    }

    private void initPaints() {
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStrokeWidth(this.lineWidth);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // Used halved as the dot radius and as extra lift for the label.
        this.pointRadius = this.lineWidth * 4.0f;
    }

    private void clearData() {
        itemList.clear();
        xPositions.clear();
        itemWidth = 0;
        valueRange = maxValue = 0;
    }

    public void setColors(int textColor, int lineColor, float labelTextSize, float textSize) {
        this.textPaint.setColor(textColor);
        this.linePaint.setColor(lineColor);
        this.textPaint.setTextSize(labelTextSize);
        this.textSize = textSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        xPositions.clear();
        for (int index = 0; index < itemList.size(); index++) {
            // LTR gives the slot centre itemWidth/2 + itemWidth*index. RTL mirrors it within
            // itemWidth*size. Example: itemWidth 100 and 3 items give 50,150,250 in LTR and
            // 250,150,50 in RTL.
            int width = WeatherUtils.isRtlLayout(context) ? (this.itemWidth * itemList.size()) - ((this.itemWidth / 2) + (this.itemWidth * index)) : (this.itemWidth / 2) + (this.itemWidth * index);
            this.xPositions.add(width);
        }
        this.points = getPoints();
        this.linePaint.setStyle(Paint.Style.STROKE);
        drawCurve(canvas);
        this.linePaint.setStyle(Paint.Style.FILL);
        for (int index = 0; index < this.points.length; index++) {
            canvas.drawCircle(this.points[index].x, this.points[index].y, this.pointRadius / 2.0f, this.linePaint);
            this.textPaint.setTextSize(this.textSize);
            // The label sits above its dot, three quarters of a text size plus half the dot radius
            // higher.
            canvas.drawText(String.valueOf(itemList.get(index).getAvg()), this.points[index].x, DensityUtils.getTextBaseline(this.textPaint, (((float) this.points[index].y) - ((this.textSize * 3.0f) / 4.0f)) - (this.pointRadius / 2.0f)), this.textPaint);
        }
    }

    public void setItemList(List<AirQualityDaily> details) {
        if (details == null) {
            return;
        }
        clearData();
        itemList.addAll(details);
        // Both extremes are seeded from the first item, so an empty list leaves them at 0.
        maxValue = itemList.size() == 0 ? 0 : itemList.get(0).getAvg();
        int minValue = itemList.size() == 0 ? 0 : itemList.get(0).getAvg();
        for (AirQualityDaily item : itemList) {
            if (item.getAvg() > maxValue) {
                maxValue = item.getAvg();
            }
            if (item.getAvg() < minValue) {
                minValue = item.getAvg();
            }
        }
        valueRange = maxValue - minValue + 1;
        this.points = new Point[itemList.size()];
        invalidate();
    }

    public AirQualityDailyChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        itemList = new ArrayList<>();
        xPositions = new ArrayList<>();
        this.lineWidth = DensityUtils.dp2px(getContext(), 2.5f);
        this.context = context;
        initPaints();
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
        invalidate();
    }
}
