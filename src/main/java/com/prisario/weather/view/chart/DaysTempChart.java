/*
 * Draws a daily temperature chart with one smooth curve through the daily highs and one through
 * the lows. Each point gets a dot and its formatted temperature, above the dot for highs and below
 * it for lows. setData copies the list, finds the rounded extremes in the display unit and
 * computes both point arrays once, and onDraw only renders those cached arrays. The x positions
 * come from itemWidth when setData runs, so setItemWidth has to be called first.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class DaysTempChart extends View {
    private final Context context;
    private int hotColor;
    private int coolColor;
    private Paint linePaint;
    private int padding;
    private TextPaint textPaint;
    private Paint dotPaint;

    /**
     * scale shrinks the usable chart height. init picks it once from the screen density.
     */
    private float textSize, scale;
    private float dotRadius;
    /**
     * Cached pixel positions, one per day in list order, rebuilt by every setData. drawLabels
     * reads them with the same index it uses for weathers.
     */
    private Point[] hotPoints;
    private Point[] coolPoints;
    private final List<OneDayWeather> weathers;
    /**
     * Rounded extremes of the converted temperatures across all days. They set the vertical scale
     * in computePoints.
     */
    private int maxTemp, minTemp;
    private int chartHeight;
    /**
     * Pixel width of one day's column. Point i sits at the horizontal center of column i.
     */
    private int itemWidth;

    public DaysTempChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaysTempChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.weathers = new ArrayList<>();
        init();
    }

    // Smooth curve through the points, built from cubic Bezier segments
    private void drawCurve(Canvas canvas, Point[] points) {
        // Fewer than two points cannot form a segment, and the i == 0 branch below reads
        // points[1], so this guard is required.
        if (null == points || points.length == 0 || points.length == 1) {
            return;
        }
        float prevX = 0;
        float prevY = 0;
        // Each control point sits 30% of the horizontal gap away from its anchor. Larger values
        // give rounder bends.
        final float coordinateOff = 0.3f;
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            // The first point's outgoing control is level with it, so the curve leaves
            // horizontally.
            if (i == 0) {
                prevX = (int) (point.x + coordinateOff * (points[i + 1].x - point.x));
                prevY = point.y;
            } else if (i == points.length - 1) {
                float inControlX = point.x - coordinateOff * (point.x - points[i - 1].x);
                float inControlY = point.y;
                path.cubicTo(prevX, prevY, inControlX, inControlY, point.x, point.y);
            } else {
                // Both controls of a middle point lie on a line through it that is parallel to the
                // chord between its neighbours, which keeps the tangent continuous. Example:
                // (50,100), (150,60), (250,80) give slope -0.1 and intercept 75, so the incoming
                // control is (120,63) and the outgoing control is (180,57).
                float slope = (points[i + 1].y - points[i - 1].y) * 1.0f / (points[i + 1].x - points[i - 1].x);
                float intercept = point.y - slope * point.x;
                float inControlX = point.x - coordinateOff * (point.x - points[i - 1].x);
                float inControlY = slope * inControlX + intercept;
                path.cubicTo(prevX, prevY, inControlX, inControlY, point.x, point.y);
                // Saved as the outgoing control for the next segment's cubicTo.
                prevX = point.x + coordinateOff * (points[i + 1].x - point.x);
                prevY = slope * prevX + intercept;
            }
        }
        canvas.drawPath(path, linePaint);
    }

    private void drawLabels(Canvas canvas) {
        // Empty data also means the point arrays are empty, so nothing is drawn.
        if (ListUtils.getSize(weathers) == 0) {
            return;
        }
        for (int i = 0; i < weathers.size(); i++) {
            OneDayWeather oneDayWeather = weathers.get(i);
            // dotPaint is shared by both dot colors, so its color is set before each circle.
            dotPaint.setColor(hotColor);
            canvas.drawCircle(hotPoints[i].x, hotPoints[i].y, dotRadius, dotPaint);
            String hot = WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMaxTemperature(), false);
            // The label is centered horizontally on the dot. Vertically it sits 2*dotRadius plus
            // half the text size above the dot, so it clears both the dot and the curve.
            canvas.drawText(hot,
                    hotPoints[i].x - (textPaint.measureText(hot) / 2),
                    DensityUtils.getTextBaseline(textPaint, (hotPoints[i].y - 2 * dotRadius - textSize / 2)),
                    textPaint);

            dotPaint.setColor(coolColor);
            canvas.drawCircle(coolPoints[i].x, coolPoints[i].y, dotRadius, dotPaint);
            String cool = WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMinTemperature(), false);
            // Mirrors the high label, placed the same distance below the low dot.
            canvas.drawText(cool, coolPoints[i].x - (textPaint.measureText(cool) / 2),
                    DensityUtils.getTextBaseline(textPaint, (coolPoints[i].y + 2 * dotRadius + textSize / 2)), textPaint);
        }
    }

    private Point[] computePoints(boolean isHot) {

        if (ListUtils.getSize(weathers) == 0) {
            return new Point[0];
        }

        // When all days share one temperature the range is zero. A fixed 10-degree span is used
        // instead, and that temperature maps to the vertical center.
        int midTemp = this.maxTemp;
        float unitHeight;
        if (this.maxTemp == minTemp) {
            unitHeight = ((chartHeight) * scale - padding * 2) / 10;
        } else {
            // The usable height is chartHeight*scale minus padding at the top and bottom, spread
            // over the temperature range. Example: chartHeight 200, scale 0.8, padding 30, max 30
            // and min 10 give unitHeight 5 and midTemp 20.
            unitHeight = ((chartHeight) * scale - padding * 2) / (this.maxTemp - this.minTemp);
            // Integer division rounds the midpoint down. For example, max 31 and min 10 give 20.
            midTemp = (this.maxTemp - this.minTemp) / 2 + this.minTemp;
        }

        float centerX = 0;
        Point[] points = new Point[weathers.size()];
        for (int i = 0; i < weathers.size(); i++) {
            OneDayWeather oneDayWeather = weathers.get(i);
            // midTemp maps to the vertical center, and warmer values move up to smaller y. In the
            // example above, a high of 30 lands at y 50 and a low of 10 lands at y 150.
            float centerY = chartHeight / 2.0f;
            if (isHot) {
                centerY -= (Math.round(WeatherUnits.getInstance().convertTemperature(oneDayWeather.getMaxTemperature())) - midTemp) * unitHeight;
            } else {
                centerY += (midTemp - Math.round(WeatherUnits.getInstance().convertTemperature(oneDayWeather.getMinTemperature()))) * unitHeight;
            }

            // Truncated to int because Point stores integer coordinates.
            points[i] = new Point((int) (itemWidth / 2.0f + centerX), (int) centerY);

            centerX += itemWidth / 1.0f;
        }
        return points;
    }

    public void init() {
        hotColor = getResources().getColor(R.color.chart_line_hot_color);
        coolColor = getResources().getColor(R.color.chart_line_cool_color);
        chartHeight = getResources().getDimensionPixelSize(R.dimen.daily_chart_height);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        int linewidth = DensityUtils.dp2px(getContext(), 2.5f);
        linePaint.setStrokeWidth(linewidth);
        linePaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setStrokeWidth(3);
        textPaint.setAntiAlias(true);
        textSize = getResources().getDimension(R.dimen.font_size_small);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xffffffff);

        // Padding of 1.5 text heights leaves room for labels above the topmost point and below the
        // bottommost one.
        padding = (int) (textSize * 1.5f);

        // Dots are twice the stroke width so they stand out on the line.
        dotRadius = linewidth * 2;
        dotPaint = new Paint();
        dotPaint.setStrokeWidth(3);
        dotPaint.setAntiAlias(true);
        // Screens that report more than 720 dpi use 70% of the chart height. All others use 80%.
        scale = ScreenUtils.getScreenDpi(context) > 720 ? 0.7f : 0.8f;
    }

    /**
     * Both curves share linePaint, so its color is switched before each one. Labels are drawn last
     * so dots and text sit on top of the lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        linePaint.setColor(hotColor);
        this.drawCurve(canvas, hotPoints);
        linePaint.setColor(coolColor);
        this.drawCurve(canvas, coolPoints);
        this.drawLabels(canvas);
    }

    public void setData(List<OneDayWeather> weatherList) {
        // The list is copied, so later additions or removals in the caller's list do not move the
        // points until setData runs again.
        weathers.clear();
        if (ListUtils.getSize(weatherList) > 0) {
            weathers.addAll(weatherList);
        }
        // Sentinels far outside normal temperatures, so the first day always replaces them.
        maxTemp = -1000;
        minTemp = 1000;
        if (ListUtils.getSize(weathers) > 0) {
            for (OneDayWeather weather : weathers) {
                // The comparison uses the unrounded converted value, while the stored extreme is
                // rounded.
                if (WeatherUnits.getInstance().convertTemperature(weather.getMaxTemperature()) > maxTemp) {
                    maxTemp = (int) Math.round(WeatherUnits.getInstance().convertTemperature(weather.getMaxTemperature()));
                }
                if (WeatherUnits.getInstance().convertTemperature(weather.getMinTemperature()) < minTemp) {
                    minTemp = (int) Math.round(WeatherUnits.getInstance().convertTemperature(weather.getMinTemperature()));
                }
            }
        }

        // Points depend on itemWidth and on the extremes just found, so they are computed here
        // once rather than in every onDraw.
        hotPoints = this.computePoints(true);
        coolPoints = this.computePoints(false);
        // postInvalidate schedules the redraw, so setData also works when called off the UI
        // thread.
        postInvalidate();
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }
}
