/*
 * Draws one day's sun or moon path above a horizon line. applyData chooses the colour, icon, rise
 * and set labels and a progress fraction, then ends with updateIconPositions. onDraw paints the
 * dashed arc and horizon, then the time labels, then the icon, using the inherited SunRiseView
 * routines. setViewWidth derives the radii and arc angles from the view width.
 */
package com.prisario.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;

import weather.local.weather.forecast.channel.R;

public class SunRiseView3 extends SunRiseView {
    public SunRiseView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunRiseView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Doubles the parent's value, so the horizon line in drawDashedArcs, drawn at viewHeight -
        // labelOffset, sits twice as far above the bottom edge.
        labelOffset *= 2;
    }

    /**
     * 绘制虚线
     */
    @Override
    public void drawDashedArcs(Canvas canvas) {
        // In degrees the start is 270 - sunAngle/2, so the arc is centred on the top of the oval.
        // With sunAngle = PI this gives a start of 180 and a sweep of 180, a half oval from the
        // left side over the top to the right.
        double startAngleRad = (Math.PI - sunAngle) / 2 + Math.PI;
        float endAngleRad = sunAngle;
        float startAngle = (float) (180 * (startAngleRad / Math.PI));
        float sweepAngle = (float) (180 * (endAngleRad / Math.PI));
        canvas.drawArc(sunArcRect, startAngle, sweepAngle, false, dashedPaint);
        float horizonLeft = 0;
        // The half stroke is added so the line's top edge, not its centre, lands on viewHeight -
        // labelOffset.
        float horizonTop = viewHeight - labelOffset + lineWidth / 2;
        canvas.drawLine(horizonLeft, horizonTop, viewWidth, horizonTop, horizonPaint);
    }

    @Override
    public void setViewWidth(float w) {
        viewWidth = w;
        horizonDx = w / 2 - sideInset;
        horizonDy = w / 2 - arcOffset;
        // Because each radius equals the value it is divided by, each asin argument is 1. That
        // makes sunAngle and moonAngle PI whenever horizonDx and horizonDy are non-zero; a zero
        // gives 0/0 and so NaN.
        sunRadius = horizonDx;
        moonRadius = horizonDy;
        sunAngle = (float) Math.asin(horizonDx / sunRadius) * 2;
        moonAngle = (float) Math.asin(horizonDy / moonRadius) * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawDashedArcs(canvas);
        drawTimeLabels(canvas);
        drawSun(canvas);
    }

    @Override
    public void applyData(City city, OneDayWeather oneDayWeather, boolean isNight, long currentTime) {
        this.pendingAnimation = true;
        if (isNight) {
            sunColor = 0xFFBDC2C6;
            sunIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_sunny_night);
            sunRiseText = DateUtils.formatHourMinute(oneDayWeather.getMoonRise(), city, true, true, true);
            sunSetText = DateUtils.formatHourMinute(oneDayWeather.getMoonSet(), city, true, true, true);
            // Equal rise and set times give 0 before that instant and 1 from it on. A rise later
            // than the set gives 0.
            if (oneDayWeather.getMoonRise() == oneDayWeather.getMoonSet()) {
                sunFraction = currentTime < oneDayWeather.getMoonRise() ? 0 : 1;
            } else if (oneDayWeather.getMoonRise() > oneDayWeather.getMoonSet()) {
                sunFraction = 0;
            } else {
                long riseTime = oneDayWeather.getMoonRise();
                long setTime = oneDayWeather.getMoonSet();
                // A rise of 0 skips interpolation: the fraction is 0 before the set time and 1
                // after.
                if (riseTime != 0) {
                    // Clamping current time to [rise, set] keeps the fraction within 0..1.
                    // Example: rise 06:00, set 18:00, now 15:00 gives totalTime 720 minutes,
                    // currentSunTime 540, fraction 0.75.
                    float time = Math.max(Math.min(currentTime, setTime), oneDayWeather.getMoonRise());
                    float totalTime = (oneDayWeather.getMoonSet() - oneDayWeather.getMoonRise()) / 60000F;
                    float currentSunTime = (time - oneDayWeather.getMoonRise()) / 60000F;
                    if (totalTime == 0 || currentSunTime < 0) {
                        sunFraction = 0;
                    } else {
                        sunFraction = currentSunTime / totalTime;
                    }
                } else {
                    sunFraction = currentTime < setTime ? 0 : 1;
                }
            }
        } else {
            // The day branch mirrors the night branch, using sun times and the day icon.
            sunColor = 0xFFFFE900;
            sunIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_sunny_day);
            sunRiseText = DateUtils.formatHourMinute(oneDayWeather.getSunRise(), city, true, true, true);
            sunSetText = DateUtils.formatHourMinute(oneDayWeather.getSunSet(), city, true, true, true);
            if (oneDayWeather.getSunRise() == oneDayWeather.getSunSet()) {
                sunFraction = currentTime < oneDayWeather.getSunRise() ? 0 : 1;
            } else if (oneDayWeather.getSunRise() > oneDayWeather.getSunSet()) {
                sunFraction = 0;
            } else {
                long riseTime = oneDayWeather.getSunRise();
                long setTime = oneDayWeather.getSunSet();
                if (riseTime != 0) {
                    float time = Math.max(Math.min(currentTime, setTime), oneDayWeather.getSunRise());
                    float totalTime = (oneDayWeather.getSunSet() - oneDayWeather.getSunRise()) / 60000F;
                    float currentSunTime = (time - oneDayWeather.getSunRise()) / 60000F;
                    if (totalTime == 0 || currentSunTime < 0) {
                        sunFraction = 0;
                    } else {
                        sunFraction = currentSunTime / totalTime;
                    }
                } else {
                    sunFraction = currentTime < setTime ? 0 : 1;
                }
            }
        }
        if (sunIcon != null) {
            // SRC_IN keeps the icon's shape but replaces its colour with sunColor. The null check
            // covers a drawable that failed to load.
            sunIcon.setColorFilter(sunColor, PorterDuff.Mode.SRC_IN);
        }
        // Called last, so it sees the fraction, icon and labels set above.
        updateIconPositions();
    }

}
