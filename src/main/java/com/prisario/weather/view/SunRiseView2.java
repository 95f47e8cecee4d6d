/*
 * Draws a day/night curve: a symmetric bell-shaped path made of two cubic Béziers, a horizon line
 * through the point 20% along its length, and a dot at the sun's position. By length, the first
 * and last 20% are drawn as night and the middle 60% as day. setData maps the city's current time
 * to sunPosition, and computeControlPoints followed by buildPaths rebuild every path from
 * viewWidth, viewHeight and sunPosition. onSizeChanged repeats that rebuild with the laid-out
 * size, keeping the last sunPosition.
 */
package com.prisario.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.lb.library.DensityUtils;

import java.util.Calendar;

public class SunRiseView2 extends View {
    private Path horizonPath;
    private Path nightPath, dayPath, sunPath;
    private float dotRadius;
    private Paint dayPaint, nightPaint, sunDotPaint, horizonPaint;
    /**
     * Fraction of the curve's length; 0.2 is the sunrise point. It keeps its previous value when
     * the sunrise time is not positive.
     */
    private float sunPosition = 0.2f;
    private float[] sunDotPosition = new float[]{0, 0};
    private PathMeasure pathMeasure;
    private float viewWidth, viewHeight;
    private float endX;
    private float midY;
    private float startY;
    private float startX;
    private float endY;
    private float midX;
    private float ctrl4Y;
    private float ctrl4X;
    private float ctrl3Y;
    private float ctrl3X;
    private float ctrl2Y;
    private float ctrl2X;
    private float ctrl1Y;
    private float ctrl1X;
    private long sunRiseTime, sunSetTime;
    private long dayStartTime;
    private long currentTime;

    public SunRiseView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunRiseView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    private void buildPaths() {
        sunPath = new Path();
        sunPath.moveTo(startX, startY);
        sunPath.cubicTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, midX, midY);
        // ctrl4 comes before ctrl3, so the second half mirrors the first about midX.
        sunPath.cubicTo(ctrl4X, ctrl4Y, ctrl3X, ctrl3Y, endX, endY);

        float[] pos = new float[]{0, 0};
        pathMeasure = new PathMeasure(sunPath, false);
        // The y of the 20% point sets the horizon height, so the line crosses the curve where day
        // begins.
        pathMeasure.getPosTan(pathMeasure.getLength() * 0.2f, pos, null);

        horizonPath = new Path();
        horizonPath.moveTo(0, pos[1]);
        horizonPath.lineTo(viewWidth, pos[1]);

        dayPath = new Path();
        // With startWithMoveTo true, each segment starts its own contour.
        pathMeasure.getSegment(pathMeasure.getLength() * 0.2f, pathMeasure.getLength() * 0.8f, dayPath, true);

        nightPath = new Path();
        pathMeasure.getSegment(0, pathMeasure.getLength() * 0.2f, nightPath, true);
        // Appends a second contour, so nightPath holds two separate pieces, one at each end.
        pathMeasure.getSegment(pathMeasure.getLength() * 0.8f, pathMeasure.getLength(), nightPath, true);

        pathMeasure.getPosTan(pathMeasure.getLength() * sunPosition, sunDotPosition, null);
    }

    private void computeControlPoints() {
        startX = 0;
        // Example: height 600 puts both ends at y = 500 and the peak at y ≈ 257.1.
        startY = viewHeight * 5 / 6f;
        midX = viewWidth / 2f;
        midY = 3 * viewHeight / 7f;
        endX = viewWidth;
        endY = viewHeight * 5 / 6f;

        ctrl1X = 0.45f * midX;
        // Each control point shares a y with an endpoint or the peak, so the tangents are
        // horizontal at both ends and at the top.
        ctrl1Y = startY;
        ctrl2X = 0.55f * midX;
        ctrl2Y = midY;

        ctrl3X = 1.55f * midX;
        ctrl3Y = startY;
        ctrl4X = 1.45f * midX;
        ctrl4Y = midY;
    }

    private void initPaints(Context context, AttributeSet attrs) {

        // Also used as the stroke width of the curves, so the line is as thick as the dot's
        // radius.
        dotRadius = DensityUtils.dp2px(getContext(), 3.3f);
        horizonPaint = new Paint();
        horizonPaint.setAntiAlias(true);
        horizonPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.1f));
        horizonPaint.setColor(0xFF5090D4);
        horizonPaint.setStyle(Style.STROKE);

        dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setStrokeWidth(dotRadius);
        dayPaint.setColor(0xFF77B9FF);
        dayPaint.setStyle(Style.STROKE);

        nightPaint = new Paint();
        nightPaint.setAntiAlias(true);
        nightPaint.setStrokeWidth(dotRadius);
        // Night parts use white with a low alpha byte (0x1A).
        nightPaint.setColor(0x1AFFFFFF);
        nightPaint.setStyle(Style.STROKE);

        sunDotPaint = new Paint();
        sunDotPaint.setAntiAlias(true);
        sunDotPaint.setStrokeWidth(dotRadius);
        sunDotPaint.setColor(0xFFFFFFFF);
        sunDotPaint.setStyle(Style.FILL_AND_STROKE);
    }

    public void setData(City currentCity, OneDayWeather weather) {
        Calendar calendar = Calendar.getInstance(currentCity.getTimeZone());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Midnight at the start of the current day in the city's time zone.
        dayStartTime = calendar.getTimeInMillis();
        sunRiseTime = weather.getSunRise();
        sunSetTime = weather.getSunSet();
        currentTime = DateUtils.getCityTime(currentCity);

        // 显示当前位置
        if (sunRiseTime > 0) {
            if (currentTime < sunRiseTime) {
                // Midnight to sunrise maps onto 0..0.2; e.g. sunrise 6:00 and now 3:00 give 0.1.
                sunPosition = (currentTime - dayStartTime) * 0.2f / (sunRiseTime - dayStartTime);
            } else if (currentTime >= sunRiseTime && currentTime <= sunSetTime) {
                // Sunrise to sunset maps onto 0.2..0.8; e.g. 6:00 to 18:00 with now 12:00 gives
                // 0.5.
                sunPosition = (currentTime - sunRiseTime) * 1f / (sunSetTime - sunRiseTime) * 0.6f + 0.2f;
            } else {
                // Sunset to the next midnight maps onto 0.8..1; e.g. sunset 18:00 and now 21:00
                // give 0.9.
                sunPosition = (currentTime - sunSetTime) * 1f / (dayStartTime + 24 * 60 * 60 * 1000 - sunSetTime) * 0.2f + 0.8f;
            }
        }

        computeControlPoints();
        buildPaths();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot is drawn last so that it sits on top of the curve and the horizon.
        canvas.drawPath(dayPath, dayPaint);
        canvas.drawPath(nightPath, nightPaint);
        canvas.drawPath(horizonPath, horizonPaint);
        canvas.drawCircle(sunDotPosition[0], sunDotPosition[1], dotRadius, sunDotPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int measuredWidth = getMeasuredWidth();
        // Height is fixed at two thirds of the width, e.g. 900 → 600.
        int measuredHeight = measuredWidth * 2 / 3;
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        computeControlPoints();
        buildPaths();
        invalidate();
    }
}
