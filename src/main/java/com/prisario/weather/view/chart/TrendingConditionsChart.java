/*
 * Draws a smoothed line chart of generic values with a gradient fill beneath the line, plus a dot
 * and a dashed drop line at each point. TrendingConditionsView.getMetricValue converts each value
 * to a number according to conditionType. setData, setItemWidth and setAnimationProgress each
 * recompute points and both paths once data and spacing are known, and onDraw only paints the
 * cached paths. The view's height is always chartHeight.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class TrendingConditionsChart<T> extends View {

    private final int chartHeight;
    private final float strokeWidth;
    private final Paint linePaint;
    private final Paint gridPaint;
    private final Paint fillPaint;
    private final Path linePath;
    private final Path fillPath;
    private final List<T> values = new ArrayList<>();
    private final List<Point2> points = new ArrayList<>();
    private final int topPadding;
    private final int bottomPadding;
    /**
     * A spacing of 0 means it has not been set yet; setData then skips computing points until
     * setItemWidth supplies it.
     */
    private float itemSpacing = 0;
    private double maxValue;
    private double pixelScale;
    private int conditionType = 0;
    /**
     * Blends each point between its real height and the baseline: y + progress × (chartHeight -
     * y). At 0 points sit at their values, and at 1 they all lie on the bottom edge.
     */
    private float progress = 0;

    public TrendingConditionsChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.chartHeight = getResources().getDimensionPixelSize(R.dimen.trending_conditions_indicate_height) - DensityUtils.dp2px(context, 6);
        strokeWidth = DensityUtils.dp2px(getContext(), 2);

        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(strokeWidth);

        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1.5f));
        this.gridPaint.setDither(true);
        PathEffect effect = new DashPathEffect(new float[]{15, 15}, 0);
        this.gridPaint.setPathEffect(effect);

        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        linePath = new Path();
        fillPath = new Path();
        topPadding = DensityUtils.dp2px(context, 8);
        bottomPadding = DensityUtils.dp2px(context, 8);
    }

    /**
     * Builds both paths from cubic segments. Each interior point's tangent is parallel to the
     * chord between its neighbours, with control points half a gap away horizontally. With fewer
     * than two points the previous paths are kept.
     */
    private void buildPaths(List<Point2> points) {
        if (points == null || ListUtils.getSize(points) < 2) {
            return;
        }
        this.linePath.reset();
        this.linePath.moveTo((float) points.get(0).x, (float) points.get(0).y);
        this.fillPath.reset();
        this.fillPath.moveTo((float) points.get(0).x, (float) points.get(0).y);
        double controlX = 0;
        double controlY = 0;
        for (int pos = 0; pos < ListUtils.getSize(points); pos++) {
            Point2 curPoint = points.get(pos);
            if (pos == 0) {
                // The first segment leaves its start point horizontally; the int cast drops the
                // fractional part of the control x.
                double halfGapAfter = (points.get(1).x - curPoint.x) * 0.5;
                controlX = (int) (curPoint.x + halfGapAfter);
                controlY = curPoint.y;
            } else if (pos == ListUtils.getSize(points) - 1) {
                // The last segment arrives horizontally at the final point's y.
                double halfGapBefore = (curPoint.x - points.get(pos - 1).x) * 0.5;
                double inControlX = curPoint.x - halfGapBefore;
                this.linePath.cubicTo((float) controlX, (float) controlY, (float) inControlX, (float) curPoint.y, (float) (curPoint.x), (float) curPoint.y);
                this.fillPath.cubicTo((float) controlX, (float) controlY, (float) inControlX, (float) curPoint.y, (float) (curPoint.x), (float) curPoint.y);
            } else {
                // Chord slope between neighbours, e.g. (0,100) and (100,50) give -0.5. intercept
                // makes the line pass through the current point.
                double slope = (points.get(pos + 1).y - points.get(pos - 1).y) * 1.0d / (points.get(pos + 1).x - points.get(pos - 1).x);
                double intercept = curPoint.y - slope * curPoint.x;
                double halfGapBefore = (curPoint.x - points.get(pos - 1).x) * 0.5;
                double inControlX = curPoint.x - halfGapBefore;
                double inControlY = slope * inControlX + intercept;
                this.linePath.cubicTo((float) controlX, (float) controlY, (float) inControlX, (float) inControlY, (float) (curPoint.x), (float) (curPoint.y));
                this.fillPath.cubicTo((float) (controlX), (float) (controlY), (float) (inControlX), (float) (inControlY), (float) curPoint.x, (float) (curPoint.y));
                // The outgoing control lies on the same line as the incoming one, so the curve
                // passes through the point without a kink.
                double halfGapAfter = (points.get(pos + 1).x - curPoint.x) * 0.5;
                controlX = curPoint.x + halfGapAfter;
                controlY = slope * controlX + intercept;
            }
        }
        // The fill is closed down to the baseline and back to x = 0, forming the area under the
        // line.
        this.fillPath.lineTo((float) points.get(ListUtils.getSize(points) - 1).x, chartHeight);
        this.fillPath.lineTo(0, chartHeight);
        this.fillPath.close();
    }

    private void computePoints() {
        points.clear();

        if (ListUtils.getSize(values) > 0) {
            for (int pos = 0; pos < values.size(); pos++) {
                // Each point is centered in its slot. With a spacing of 100, x is 50, 150, 250 and
                // so on.
                double x = (this.itemSpacing / 2f) + itemSpacing * pos;
                // Higher values get smaller y. With usable height 152, max 30 and min 10, the
                // scale is 7.6, so a value of 20 gives 76 + topPadding.
                double y = pixelScale * (maxValue - TrendingConditionsView.getMetricValue(conditionType, values.get(pos)));
                y += topPadding;
                if (pos == 0) {
                    // An extra point mirrored at -x is added before the first value. This lets the
                    // curve enter from off the left edge, so the first real point gets an interior
                    // tangent, and a single value still yields the two points a path needs.
                    points.add(new Point2(-x, y + progress * (chartHeight - y)));
                }
                points.add(new Point2(x, y + progress * (chartHeight - y)));
            }
        }


    }

    public void applyColors(int conditionType, int color, boolean isDaytime) {
        this.conditionType = conditionType;
        this.linePaint.setColor(color);
        // The AND keeps the RGB and caps alpha. For an opaque color the gradient runs from alpha
        // 0x99 at the top to 0x1a at chartHeight.
        Shader shader = new LinearGradient(0, 0, 0, chartHeight, color & 0x99ffffff, color & 0x1affffff, Shader.TileMode.CLAMP);
        this.fillPaint.setShader(shader);
        // Drop lines are brighter by day (alpha 0x66) than by night (alpha 0x33).
        this.gridPaint.setColor(isDaytime ? 0x66FFFFFF : 0x33FFFFFF);
    }

    public void setAnimationProgress(float progress) {
        this.progress = progress;
        computePoints();
        buildPaths(points);
        invalidate();
    }

    public void setData(List<T> list, double max, double min) {
        values.clear();

        if (ListUtils.getSize(list) > 0) {
            values.addAll(list);
        }
        this.maxValue = max;
        // The range is floored at 1, so max == min does not divide by zero and flat data maps to
        // the full usable height.
        pixelScale = (chartHeight - topPadding - bottomPadding) / Math.max(1d, max - min);

        if (itemSpacing != 0) {
            computePoints();
            buildPaths(points);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(fillPath, fillPaint);
        // One paint draws both the dots (FILL) and the line (STROKE), so its style is switched
        // before each use.
        linePaint.setStyle(Paint.Style.FILL);

        if (ListUtils.getSize(points) >= 1) {
            for (int i = 0; i < ListUtils.getSize(points); i++) {
                Point2 curPoint = points.get(i);
                // Each dashed line runs from the baseline up to its point, including the mirrored
                // point at negative x, which lies outside the view.
                canvas.drawLine((float) curPoint.x, chartHeight, (float) curPoint.x, (float) curPoint.y, gridPaint);
                canvas.drawCircle((float) curPoint.x, (float) curPoint.y, strokeWidth * 1.25f, linePaint);
            }
        }

        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(linePath, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly chartHeight, matching the baseline that the fill and drop
        // lines use.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(chartHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Setting a spacing rebuilds points only when data is already present; otherwise setData will
     * build them later.
     */
    public void setItemWidth(float itemWidth) {
        this.itemSpacing = itemWidth;

        if (ListUtils.getSize(values) > 0) {
            computePoints();
            buildPaths(points);
        }
        invalidate();

    }

    private static class Point2 {
        public double x;
        public double y;

        public Point2(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
