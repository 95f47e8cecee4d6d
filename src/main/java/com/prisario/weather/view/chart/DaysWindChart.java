/*
 * Draws a daily wind-speed line chart: one itemWidth-wide column per day, a smooth curve through
 * one point per day, a dot at each point and the formatted speed above it. setData copies the
 * list, records the rounded highest and lowest converted speeds, and resizes the view to itemWidth
 * × days by a fixed height. onDraw then maps each day's speed to a point, with faster days nearer
 * the top, and draws the curve before the dots and labels. setItemWidth needs to be called before
 * setData, since the view width and point spacing come from it. When WeatherUtils reports an RTL
 * layout, points and labels are placed from the right edge.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.ListUtils;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class DaysWindChart extends View {

    private final List<OneDayWeather> dayList = new ArrayList<>();
    private final Context context;

    /**
     * width is re-read from getWidth on each draw; height is fixed in initPaints; padding is the
     * space kept above and below the plotted range.
     */
    private int itemWidth, width, height, padding;
    private Point[] points;
    private double maxWindSpeed = 0d;
    /**
     * The bounds start far apart and are reset in setData, so the first day's speed replaces both.
     */
    private double minWindSpeed = 1000d;
    private boolean dataSet = false;

    private Paint linePaint, pointPaint, textPaint;
    private float circleRadius, textOffset;

    public DaysWindChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaysWindChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void drawCurve(Canvas canvas) {
        // At least two points are needed because the first curve step reads points[1].
        if (points == null || points.length == 0 || points.length == 1) {
            return;
        }

        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);

        if (points.length > 1) {
            // Control points lie 30% of the way towards the neighbouring points, along the slope between them
            float prevX = 0, prevY = 0;
            for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
                Point point = points[pointIndex];
                if (pointIndex == 0) {
                    // The first point's outgoing control point lies 30% of the way toward the next
                    // x at the same y, so the curve leaves it flat; e.g. x 108 and next x 324 give
                    // 108 + 216 × 0.3 = 172.8, cast to 172.
                    prevX = (int) (point.x + (points[1].x - point.x) * .3f);
                    prevY = point.y;
                } else if (pointIndex == points.length - 1) {
                    // The last segment ends with an incoming control point 30% back toward the
                    // previous x at the point's own y, so the curve arrives flat.
                    path.cubicTo(prevX, prevY, point.x - (point.x - points[pointIndex - 1].x) * .3f, point.y, point.x, point.y);
                } else {
                    // The slope through the previous and next points is the tangent at this point.
                    // Both control points lie on that line, so the curve has no corner here. For
                    // example, neighbours (0,40) and (200,0) give slope -0.2.
                    float slope = (points[pointIndex + 1].y - points[pointIndex - 1].y) * 1f /
                            (points[pointIndex + 1].x - points[pointIndex - 1].x);
                    // Intercept of the tangent line through this point, so control points can be
                    // placed on that line.
                    float intercept = point.y - slope * point.x;
                    float inControlX = point.x - (point.x - points[pointIndex - 1].x) * .3f;
                    float inControlY = inControlX * slope + intercept;
                    path.cubicTo(prevX, prevY, inControlX, inControlY, point.x, point.y);
                    // This outgoing control point is carried in prevX/prevY as the first control
                    // point of the next segment.
                    prevX = point.x + (points[pointIndex + 1].x - point.x) * .3f;
                    prevY = slope * prevX + intercept;
                }
            }
        }
        canvas.drawPath(path, linePaint);
    }

    /**
     * Mirrors the RTL placement in getPoints: column i is centred at width − i·itemWidth −
     * itemWidth/2, e.g. width 2160 and itemWidth 216 put day 0 at x = 2052 minus half the text
     * width.
     */
    private void drawSpeedLabelsReversed(Canvas canvas) {
        int offset = 0;
        for (int i = 0; i < dayList.size(); i++) {
            BaseWeather baseWeather = dayList.get(i).getDaytimeWeather();
            // points was rebuilt from the same dayList in this draw pass, so index i matches day
            // i.
            canvas.drawCircle(points[i].x, points[i].y, circleRadius, pointPaint);
            String wind = WeatherUnits.getInstance().formatWindSpeed(baseWeather.getWindSpeed(), false);
            canvas.drawText(wind,
                    width - offset - itemWidth / 2f - textPaint.measureText(wind) / 2f,
                    DensityUtils.getTextBaseline(textPaint, points[i].y - textOffset),
                    textPaint);
            offset = offset + itemWidth;
        }
    }

    /**
     * Left-to-right placement: column i is centred at i·itemWidth + itemWidth/2, matching the x
     * values from getPoints.
     */
    private void drawSpeedLabels(Canvas canvas) {
        int offset = 0;
        for (int i = 0; i < dayList.size(); i++) {
            BaseWeather baseWeather = dayList.get(i).getDaytimeWeather();
            canvas.drawCircle(points[i].x, points[i].y, circleRadius, pointPaint);
            String wind = WeatherUnits.getInstance().formatWindSpeed(baseWeather.getWindSpeed(), false);
            canvas.drawText(wind,
                    offset + itemWidth / 2f - textPaint.measureText(wind) / 2f,
                    DensityUtils.getTextBaseline(textPaint, points[i].y - textOffset),
                    textPaint);
            offset = offset + itemWidth;
        }
    }

    private void initPaints() {
        int accentColor = getResources().getColor(R.color.chart_line_cool_color);
        float textSize = getResources().getDimension(R.dimen.font_size_micro);
        textOffset = getResources().getDimension(R.dimen.font_size_micro);
        int lineWidth = DensityUtils.dp2px(getContext(), 2.5f);
        // Dot radius is twice the stroke width (5dp for a 2.5dp line).
        circleRadius = lineWidth * 2;
        // Chart height is the hours layout dimension when ModeChecks.isModeTwo is true, otherwise
        // 96dp.
        height = ModeChecks.isModeTwo() ? (int) getContext().getResources().getDimension(R.dimen.hours_layout_height) : DensityUtils.dp2px(getContext(), 96);
        // Padding of 1.5 × textOffset keeps room for the label above the top point and the dot
        // below the bottom one.
        padding = (int) (textOffset * 3 / 2);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(accentColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(accentColor);
        pointPaint.setStrokeWidth(3f);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
    }

    private Point[] getPoints() {
        float scale;
        int count = ListUtils.getSize(dayList);
        if (count == 0) {
            return new Point[0];
        }
        float nextX = 0;
        Point[] points = new Point[dayList.size()];
        // When every day rounds to the same speed the range is zero; the full height is used as
        // scale and every y comes out at padding, so the line runs along the top.
        if (maxWindSpeed == minWindSpeed) {
            scale = height - padding * 2;
        } else {
            // Pixels per speed unit; e.g. height 288 and padding 36 leave 216 px, and speeds 5 to
            // 20 give 216 / 15 = 14.4 px per unit.
            scale = (float) (height - padding * 2) / (float) (maxWindSpeed - minWindSpeed);
        }
        for (int pointIndex = 0; pointIndex < dayList.size(); pointIndex++) {
            BaseWeather baseWeather = dayList.get(pointIndex).getDaytimeWeather();
            // The speed is rounded like the bounds, so the fastest day lands at y = padding and
            // the slowest at height − padding; e.g. speed 12 with max 20 gives 36 + 8 × 14.4 =
            // 151.
            int y = (int) (padding + (maxWindSpeed - Math.round(WeatherUnits.getInstance().convertWindSpeed(baseWeather.getWindSpeed()))) * scale);
            // In RTL the day columns run from the right edge, so the first day sits in the
            // rightmost column.
            int x = WeatherUtils.isRtlLayout(context) ? (int) (width - nextX - itemWidth / 2f) : (int) (nextX + itemWidth / 2f);
            points[pointIndex] = new Point(x, y);
            nextX += itemWidth;
        }
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        width = getWidth();
        // Nothing is drawn until the view has a size and at least one day.
        if (width == 0 || getHeight() == 0 || ListUtils.getSize(dayList) <= 0) return;
        points = getPoints();
        drawCurve(canvas);
        if (WeatherUtils.isRtlLayout(context)) {
            drawSpeedLabelsReversed(canvas);
        } else {
            drawSpeedLabels(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After each measure the layout params are reset to itemWidth × days by the fixed height,
        // so the chart keeps one column per day.
        setDaysWindChartWidth(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setDaysWindChartWidth(1);
    }

    public void setData(List<OneDayWeather> list) {
        dataSet = true;
        // Clearing the bounds first keeps speeds from earlier data out of the new range.
        maxWindSpeed = 0d;
        minWindSpeed = 1000d;
        dayList.clear();
        if (ListUtils.getSize(list) > 0) {
            dayList.addAll(list);
        }
        if (ListUtils.getSize(this.dayList) > 0) {
            for (OneDayWeather day : dayList) {
                BaseWeather baseWeather = day.getDaytimeWeather();
                // Days without daytime weather are skipped when finding the bounds.
                if (baseWeather == null)
                    continue;

                // The raw converted speed is compared but the rounded value is stored; e.g. 12.6
                // beats a max of 12 and sets it to 13.
                if (WeatherUnits.getInstance().convertWindSpeed(baseWeather.getWindSpeed()) > maxWindSpeed) {
                    maxWindSpeed = Math.round(WeatherUnits.getInstance().convertWindSpeed(baseWeather.getWindSpeed()));
                }
                if (WeatherUnits.getInstance().convertWindSpeed(baseWeather.getWindSpeed()) < minWindSpeed) {
                    minWindSpeed = Math.round(WeatherUnits.getInstance().convertWindSpeed(baseWeather.getWindSpeed()));
                }
            }
        }
        setDaysWindChartWidth(1);
        invalidate();
    }

    public void setDaysWindChartWidth(float scale) {
        // Relies on the view already having layout params, as it does once it is inflated into its
        // parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = (int) (itemWidth * ListUtils.getSize(dayList) * scale);
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    /**
     * Only stores the width; it takes effect at the next setData, measure or size change.
     */
    public void setItemWidth(int width) {
        itemWidth = width;
    }
}
