/*
 * Draws two smoothed temperature curves over a row of fixed-width day columns: daily minimums in
 * the cool color and maximums in the hot color, with a dot and a formatted label at each day.
 * setData copies the list, finds the rounded overall range in the display unit, and has
 * computePoints map each day to pixel coordinates. onDraw then renders those coordinates, and
 * onMeasure sizes the view to item width times day count by the fixed chart height. Points are
 * recomputed only in setData, so setItemWidth has to come first for the columns to line up.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.ListUtils;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class DaysMaxMinTempChart extends View {

    private final int chartHeight;
    /**
     * These sentinels are replaced by the first day in setData. When the list is empty they stay
     * inverted, but computePoints returns early before reading them.
     */
    private int maxTemp = -1000;
    private int minTemp = 1000;
    private final List<OneDayWeather> weatherList = new ArrayList<>();
    private final Paint textPaint;
    private final float textSize;
    private final int hotColor;
    private final int coolColor;
    private final int paddingTop, paddingBottom;
    /**
     * Both arrays stay null until setData runs. onDraw indexes them only while weatherList is
     * non-empty, and that is true only after setData.
     */
    private Point[] maxPoints, minPoints;
    private final Paint linePaint, pointPaint;
    private final float pointRadius;
    private int itemWidth;

    public DaysMaxMinTempChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaysMaxMinTempChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hotColor = getResources().getColor(R.color.chart_line_hot_color);
        coolColor = getResources().getColor(R.color.chart_line_cool_color);
        chartHeight = getResources().getDimensionPixelSize(R.dimen.days_weather_title_chart_height);

        textPaint = new TextPaint();
        textPaint.setStrokeWidth(3.0f);
        textPaint.setAntiAlias(true);
        textSize = getResources().getDimension(R.dimen.font_size_small);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.5f));
        linePaint.setAntiAlias(true);

        pointPaint = new Paint();
        pointPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2));
        pointPaint.setAntiAlias(true);
        pointRadius = DensityUtils.dp2px(getContext(), 5);
        // Both paddings reserve one label height plus a dot radius plus 8dp. A label can sit above
        // the top point or below the bottom point, so each side needs the same room inside
        // chartHeight.
        paddingTop = (int) (textSize + pointRadius) + DensityUtils.dp2px(context, 8);
        paddingBottom = (int) (textSize + pointRadius) + DensityUtils.dp2px(context, 8);
    }

    // 用三次贝塞尔曲线平滑连接各点
    private void drawCurve(Canvas canvas, Point[] points) {
        // At least two points are needed: the index 0 branch reads points[1] to place its first
        // control point.
        if (points == null || points.length == 0 || points.length == 1) {
            return;
        }
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        float preControlPointX = 0;
        float preControlPointY = 0;
        // Each segment ends at point i, using the previous point's outgoing control and point i's
        // incoming control. The first outgoing control and the last incoming control keep their
        // point's own y, so the curve starts and ends flat.
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            if (i == 0) {
                preControlPointX = (int) (point.x + (points[i + 1].x - point.x) * 0.3f);
                preControlPointY = point.y;
            } else if (i == points.length - 1) {
                float currentPointX = point.x;
                float prePointX = points[i - 1].x;
                float inControlX = currentPointX - (currentPointX - prePointX) * 0.3f;
                path.cubicTo(preControlPointX, preControlPointY, inControlX, point.y,
                        currentPointX, point.y);
            } else {
                // The control points lie on a line through the point parallel to the chord between
                // its neighbors, 30% of the horizontal gap toward each side. For example,
                // neighbors (0,100) and (200,60) around (100,90) give slope -0.2 and intercept
                // 110. The incoming control is then (70,96) and the outgoing control is (130,84).
                float slope = (points[i + 1].y - points[i - 1].y) * 1.0f / (points[i + 1].x - points[i - 1].x);
                float intercept = point.y - slope * point.x;
                float currentPointX = point.x;
                float neighbourX = points[i - 1].x;
                float inControlX = currentPointX - (currentPointX - neighbourX) * 0.3f;
                float inControlY = slope * inControlX + intercept;
                currentPointX = point.x;
                neighbourX = points[i + 1].x;
                float outControlX = currentPointX + (neighbourX - currentPointX) * 0.3f;
                path.cubicTo(preControlPointX, preControlPointY, inControlX, inControlY, point.x, point.y);
                // The outgoing control is kept for the next iteration's cubicTo. This gives
                // matching tangents on both sides of each interior point.
                preControlPointX = outControlX;
                preControlPointY = slope * outControlX + intercept;
            }
        }
        canvas.drawPath(path, linePaint);
    }

    private Point[] computePoints(boolean isMin) {
        if (ListUtils.getSize(weatherList) == 0) {
            return new Point[0];
        }
        // The vertical space is split into (max - min + 1) slots, and the +0.5 below centers each
        // temperature in its slot. For example, a 200 px chart with 40 px paddings gives a
        // drawHeight of 120. A range of 10 to 19 then gives 12 px per degree, so 10 lands at y =
        // 154 and 19 at y = 46. When every temperature is equal, ten slots are assumed and the
        // line sits at 154.
        int drawHeight = chartHeight - paddingTop - paddingBottom;
        // 每一度温度对应的高度
        float temDiff;
        if (maxTemp == minTemp) {
            temDiff = drawHeight / 10f;
        } else {
            temDiff = drawHeight / (float) (maxTemp - minTemp + 1);
        }
        float x = 0;
        Point[] points = new Point[ListUtils.getSize(weatherList)];
        for (int i = 0; i < ListUtils.getSize(weatherList); ++i) {
            OneDayWeather oneDayWeather = weatherList.get(i);
            // Converted and rounded the same way as in setData, so each value stays within
            // minTemp..maxTemp and inside the padded area.
            long temp = Math.round(WeatherUnits.getInstance()
                    .convertTemperature(isMin ?
                            oneDayWeather.getMinTemperature() : oneDayWeather.getMaxTemperature()));
            float y = chartHeight - paddingBottom - (temp - minTemp + 0.5f) * temDiff;
            // Centers the point in column i at itemWidth / 2 + i * itemWidth, truncated to int.
            float pointX = itemWidth / 2f + x;
            points[i] = new Point((int) pointX, (int) y);
            x += itemWidth;
        }
        return points;
    }

    private void updatePoints() {
        minPoints = computePoints(true);
        maxPoints = computePoints(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The min curve is drawn first, so the max curve appears on top where the two cross.
        linePaint.setColor(coolColor);
        drawCurve(canvas, minPoints);
        linePaint.setColor(hotColor);
        drawCurve(canvas, maxPoints);
        for (int i = 0; i < ListUtils.getSize(weatherList); i++) {
            OneDayWeather weather = weatherList.get(i);
            double min = weather.getMinTemperature();
            double max = weather.getMaxTemperature();
            // Labels normally go below the min dot and above the max dot. When a day's raw min is
            // not below its max they swap, so each label stays on the outer side of its pair. The
            // offset is two radii plus half the text size, and it goes through
            // DensityUtils.getTextBaseline to get the drawing y.
            boolean above = min >= max;

            pointPaint.setColor(coolColor);
            String minText = WeatherUnits.getInstance().formatTemperature(min, false);
            // The style is reset to FILL on every pass, because the max dot of the previous day
            // may have left the paint in STROKE.
            pointPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(minPoints[i].x, minPoints[i].y, pointRadius, pointPaint);
            float minTextX = minPoints[i].x - textPaint.measureText(minText) / 2;
            float minTextY = minPoints[i].y
                    + (above ? -(pointRadius * 2 + textSize / 2) : pointRadius * 2 + textSize / 2);
            canvas.drawText(minText, minTextX, DensityUtils.getTextBaseline(textPaint, minTextY), textPaint);

            pointPaint.setColor(hotColor);
            String maxText = WeatherUnits.getInstance().formatTemperature(max, false);
            // When both labels format to the same text, the max dot is drawn as a hot ring, so the
            // cool min dot at about the same spot still shows through.
            pointPaint.setStyle(minText.equals(maxText) ? Paint.Style.STROKE : Paint.Style.FILL);
            canvas.drawCircle(maxPoints[i].x, maxPoints[i].y, pointRadius, pointPaint);
            float maxTextX = maxPoints[i].x - textPaint.measureText(maxText) / 2;
            float maxTextY = maxPoints[i].y
                    + (above ? pointRadius * 2 + textSize / 2 : -(pointRadius * 2 + textSize / 2));
            canvas.drawText(maxText, maxTextX, DensityUtils.getTextBaseline(textPaint, maxTextY), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and asks for exact sizes: 7 days at 120 px give 840 px by
        // chartHeight. An empty list gives width 0.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth * ListUtils.getSize(weatherList),
                MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(chartHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    /**
     * Copies the elements into the view's own list. The range takes both the larger and the
     * smaller of each day's pair, because a day's min may exceed its max. Points are then rebuilt
     * and a redraw is requested.
     */
    public void setData(List<OneDayWeather> weatherList) {
        this.weatherList.clear();
        if (ListUtils.getSize(weatherList) > 0) {
            this.weatherList.addAll(weatherList);
        }
        maxTemp = -1000;
        minTemp = 1000;
        for (int i = 0; i < ListUtils.getSize(this.weatherList); ++i) {
            OneDayWeather weather = this.weatherList.get(i);
            double min = WeatherUnits.getInstance().convertTemperature(weather.getMinTemperature());
            double max = WeatherUnits.getInstance().convertTemperature(weather.getMaxTemperature());
            maxTemp = Math.max(maxTemp, (int) Math.round(Math.max(min, max)));
            minTemp = Math.min(minTemp, (int) Math.round(Math.min(min, max)));
        }
        updatePoints();
        invalidate();
    }
}
