/*
 * Draws a sun arc and a smaller concentric moon arc above a horizontal line, each as a dashed
 * track with a solid progress arc and an icon marking how far the body has moved between its rise
 * and set times. setViewWidth derives the radii and arc angles from the width, and setViewHeight
 * then places the arc rectangles and icons, so width must be set before height; onMeasure and
 * onSizeChanged both call them in that order. applyData turns rise/set times into sunFraction and
 * moonFraction and arms pendingAnimation. playAnimation then grows the sweeps from 0 to those
 * fractions, and onDraw paints from these shared fields.
 */
package com.prisario.weather.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.lb.library.DensityUtils;


import weather.local.weather.forecast.channel.R;

public class SunRiseView extends View {

    protected Paint dashedPaint;
    protected Drawable sunIcon;
    protected Drawable moonIcon;
    protected Paint progressPaint;
    /**
     * Stroke width of the horizon and progress arcs; the dashed tracks use 75% of it.
     */
    protected float lineWidth;
    protected Paint textPaint;
    protected String sunRiseText = "";
    protected String moonRiseText = "";
    protected String sunSetText = "";
    protected String moonSetText = "";
    protected Paint horizonPaint;
    /**
     * Set to 1.2 × label size; the horizon and the arc endpoints sit this far above the bottom
     * edge, leaving a band for the time labels.
     */
    protected float labelOffset;//时间文本和横线距离
    protected float iconSize;//icon大小
    protected float viewWidth;
    protected float viewHeight;
    protected RectF sunArcRect;
    protected RectF moonArcRect;
    /**
     * Half the chord where the sun arc meets the horizon (viewWidth / 2 - sideInset).
     */
    protected float horizonDx;
    /**
     * Half the chord where the moon arc meets the horizon (viewWidth / 2 - arcOffset), so the moon
     * arc is narrower.
     */
    protected float horizonDy;
    protected float sunRadius;
    protected float moonRadius;//圆弧半径
    /**
     * Central angles are in radians and are converted to degrees only when drawing.
     */
    protected float sunAngle;
    protected float moonAngle;//太阳月亮圆弧的弧度
    /**
     * Target progress from the data, 0 at rise and 1 at set.
     */
    protected float sunFraction;
    protected float moonFraction;
    /**
     * Currently drawn progress, animated from 0 up to the matching fraction.
     */
    protected float sunSweep;
    protected float moonSweep;
    /**
     * Icon positions are top-left corners, so each point on the arc is offset by iconSize / 2.
     */
    protected float sunIconX;
    protected float sunIconY;
    protected float moonIconX;
    protected float moonIconY;
    protected int sideInset;//左右边距
    protected int arcOffset;//弧长不占满时，弧线左右需要的空间
    /**
     * Set by applyData and startAnimation, and cleared only once the animator has actually
     * started.
     */
    protected boolean pendingAnimation = false;
    protected ValueAnimator animator;
    protected int sunColor;
    protected int moonColor;

    public SunRiseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunRiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Each missing attribute falls back to opaque white; the array is recycled once every
        // value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SunRiseView);

        int lineColor = a.getColor(R.styleable.SunRiseView_lineColor, 0xffffffff);
        int dashColor = a.getColor(R.styleable.SunRiseView_dashColor, 0xffffffff);
        int labelColor = a.getColor(R.styleable.SunRiseView_labelColor, 0xffffffff);
        // 默认文字大小
        float labelSize = a.getDimension(R.styleable.SunRiseView_labelSize, DensityUtils.dp2px(getContext(), 10));
        // With the default 10dp label at density 3, 30 px gives a 36 px label band.
        labelOffset = 1.2f * labelSize;
        lineWidth = a.getDimension(R.styleable.SunRiseView_lineWidth, getResources().getDimensionPixelSize(R.dimen.sun_rise_view_line_size));
        a.recycle();

        iconSize = DensityUtils.dp2px(getContext(), 24);
        sideInset = DensityUtils.dp2px(getContext(), 24);
        arcOffset = DensityUtils.dp2px(getContext(), 60);
        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStyle(Style.STROKE);
        dashedPaint.setStrokeWidth(lineWidth * 0.75f);
        // Draws 5 px dashes separated by 5 px gaps.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        dashedPaint.setColor(dashColor);
        // The colour is set in drawSun or drawMoon just before each progress arc, because both
        // share this paint.
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Style.STROKE);
        progressPaint.setStrokeWidth(lineWidth);
        horizonPaint = new Paint();
        horizonPaint.setAntiAlias(true);
        horizonPaint.setStrokeWidth(lineWidth);
        horizonPaint.setColor(lineColor);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(labelColor);
        textPaint.setTextSize(labelSize);
        textPaint.setStyle(Style.FILL);
    }

    public void drawDashedArcs(Canvas canvas) {
        // Android measures angles clockwise from 3 o'clock, so the start is 180° + (180° - A) / 2.
        // For A = 140° the arc runs from 200° to 340°, symmetric about the top (270°).
        canvas.drawArc(sunArcRect, (float) ((Math.PI + (Math.PI - sunAngle) / 2) / Math.PI * 180), (float) (sunAngle / Math.PI * 180), false, dashedPaint);
        canvas.drawArc(moonArcRect, (float) ((Math.PI + (Math.PI - moonAngle) / 2) / Math.PI * 180), (float) (moonAngle / Math.PI * 180), false, dashedPaint);
        // draw horizon
        float horizonY = viewHeight - labelOffset + lineWidth / 2; // 横线高度 + lineWidth/2 以对齐圆弧的效果
        canvas.drawLine(0f, horizonY, viewWidth, horizonY, horizonPaint);
    }

    public void drawMoon(Canvas canvas) {
        // A zero sweep returns before anything is drawn, so the icon is hidden until the progress
        // is above 0.
        float moonSweepAngle = (float) (moonAngle * moonSweep / Math.PI * 180);
        if (moonSweepAngle == 0) {
            return;
        }
        progressPaint.setColor(moonColor);
        canvas.drawArc(moonArcRect, (float) ((Math.PI + (Math.PI - moonAngle) / 2) / Math.PI * 180), moonSweepAngle, false, progressPaint);
        if (moonIcon != null) {
            // Uses the corner from updateMoonIconPosition, truncated to whole pixels.
            moonIcon.setBounds((int) moonIconX, (int) moonIconY, (int) (moonIconX + iconSize), (int) (moonIconY + iconSize));
            moonIcon.draw(canvas);
        }
    }

    public void drawSun(Canvas canvas) {
        float sunSweepAngle = (float) (sunAngle * sunSweep / Math.PI * 180);
        if (sunSweepAngle == 0) {
            return;
        }
        progressPaint.setColor(sunColor);
        canvas.drawArc(sunArcRect, (float) ((Math.PI + (Math.PI - sunAngle) / 2) / Math.PI * 180), sunSweepAngle, false, progressPaint);
        if (sunIcon != null) {
            sunIcon.setBounds((int) sunIconX, (int) sunIconY, (int) (sunIconX + iconSize), (int) (sunIconY + iconSize));
            sunIcon.draw(canvas);
        }
    }

    public void drawTimeLabels(Canvas canvas) {
        float minX = 0;
        // Centres the text vertically within the label band under the horizon.
        float baseline = DensityUtils.getTextBaseline(textPaint, viewHeight - labelOffset / 2f);

        // Centres the sunrise time on x = sideInset, where the sun arc meets the horizon, and
        // keeps it from starting left of 0.
        float leftTextX = Math.max(minX, sideInset - textPaint.measureText(sunRiseText) / 2f);
        canvas.drawText(sunRiseText, leftTextX, baseline, textPaint);
        float rightTextX = textPaint.measureText(sunSetText);
        // Centres the sunset time on viewWidth - sideInset when half its width fits inside
        // sideInset; otherwise aligns its right edge with the view edge.
        rightTextX = sideInset > rightTextX / 2 ? viewWidth - sideInset - rightTextX / 2 : viewWidth - rightTextX;
        canvas.drawText(sunSetText, rightTextX, baseline, textPaint);
    }

    /**
     * Needs the radii and angles from setViewWidth. The rectangles must be rebuilt before the
     * icons, because icon positions are read from the rectangles' centres.
     */
    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
        updateSunArcRect();
        updateMoonArcRect();
        updateIconPositions();
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
        horizonDx = viewWidth / 2 - sideInset;
        horizonDy = viewWidth / 2 - arcOffset;
        sunRadius = horizonDx + DensityUtils.dp2px(getContext(), 10);
        // This equals sqrt(horizonDy² + h²), where h = sqrt(sunRadius² - horizonDx²) is the sun
        // circle centre's depth below the horizon. The moon circle therefore has the same centre.
        // Example: width 1080 at density 3 gives horizonDx 468, sunRadius 498, h ≈ 170.2,
        // horizonDy 360 and moonRadius ≈ 398.2.
        moonRadius = horizonDy / (float) Math.cos(
                Math.atan(sunRadius * Math.sin(
                        Math.acos(horizonDx / sunRadius)) / horizonDy));
        // These are the central angles of the chords; in the example, 2·asin(468/498) ≈ 140° and
        // 2·asin(360/398.2) ≈ 129.4°.
        sunAngle = (float) Math.asin(horizonDx / sunRadius) * 2;
        moonAngle = (float) Math.asin(horizonDy / moonRadius) * 2;
    }

    public void startAnimation() {
        pendingAnimation = true;
        playAnimation();
    }

    public void updateIconPositions() {
        updateSunIconPosition();
        updateMoonIconPosition();
    }

    public void updateMoonIconPosition() {
        // Returns when no size has been set yet.
        if (moonArcRect == null) {
            return;
        }
        float centerX = (moonArcRect.left + moonArcRect.right) / 2f;
        float centerY = (moonArcRect.top + moonArcRect.bottom) / 2f;
        // Uses maths-convention radians. Sweep 0 gives π/2 + A/2 (the left end) and sweep 1 gives
        // π/2 - A/2 (the right end); sin is subtracted because screen y grows downward.
        double angle = (float) (Math.PI - ((Math.PI - moonAngle) / 2) - moonAngle * moonSweep);
        moonIconX = centerX + (float) Math.cos(angle) * moonRadius - iconSize / 2;
        moonIconY = centerY - (float) Math.sin(angle) * moonRadius - iconSize / 2;
    }

    public void updateSunIconPosition() {
        if (sunArcRect == null) {
            return;
        }
        float centerX = (sunArcRect.left + sunArcRect.right) / 2f;
        float centerY = (sunArcRect.top + sunArcRect.bottom) / 2f;
        double angle = (float) (Math.PI - ((Math.PI - sunAngle) / 2) - sunAngle * sunSweep);
        sunIconX = centerX + (float) Math.cos(angle) * sunRadius - iconSize / 2;
        sunIconY = centerY - (float) Math.sin(angle) * sunRadius - iconSize / 2;
    }

    public void updateMoonArcRect() {
        float left = viewWidth / 2 - moonRadius;
        // The top is the horizon minus the arc's height above it, so the centre lands h below the
        // horizon, the same point as the sun circle's centre.
        float top = viewHeight - labelOffset - (float) (1 - Math.sin(Math.acos(horizonDy / moonRadius))) * moonRadius;
        moonArcRect = new RectF(left, top, left + moonRadius * 2, top + moonRadius * 2);
    }

    public void updateSunArcRect() {
        float left = viewWidth / 2 - sunRadius;
        // Arc height is sunRadius - h, e.g. 498 - 170.2 ≈ 327.8 px above the horizon.
        float top = viewHeight - labelOffset - (float) (1 - Math.sin(Math.acos(horizonDx / sunRadius))) * sunRadius;
        sunArcRect = new RectF(left, top, left + sunRadius * 2, top + sunRadius * 2);
    }

    public void playAnimation() {
        if (!pendingAnimation) {
            return;
        }
        long duration = 5000;
        // The animator is created once and then reused. When it is already running, the call
        // returns with pendingAnimation still set; otherwise start() replays it from 0.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The fractions are read on every frame, so data applied during a run is
                    // reached by its end.
                    sunSweep = (float) animation.getAnimatedValue() * sunFraction;
                    moonSweep = (float) animation.getAnimatedValue() * moonFraction;
                    updateIconPositions();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // Cancel and end both snap the sweeps to their final fractions, so the icons
                    // never stay part-way.
                    sunSweep = sunFraction;
                    moonSweep = moonFraction;
                    updateIconPositions();
                    invalidate();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    sunSweep = sunFraction;
                    moonSweep = moonFraction;
                    updateIconPositions();
                    invalidate();
                }
            });
        } else if (animator.isRunning()) {
            return;
        }
        animator.start();
        pendingAnimation = false;
    }

    public void setMoonData(City currentCity, OneDayWeather weather, long currentTime) {
        moonColor = 0xFFBDC2C6;
        moonIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_sunny_night);
        if (moonIcon != null) {
            moonIcon.setColorFilter(moonColor, Mode.SRC_IN);
        }
        moonRiseText = DateUtils.formatHourMinute(weather.getMoonRise(), currentCity, true, true, true);
        moonSetText = DateUtils.formatHourMinute(weather.getMoonSet(), currentCity, true, true, true);
        // Equal rise and set times give no span to interpolate, so the moon is either not yet
        // risen (0) or done (1).
        if (weather.getMoonRise() == weather.getMoonSet()) {
            moonFraction = currentTime < weather.getMoonRise() ? 0 : 1;
        } else if (weather.getMoonRise() > weather.getMoonSet()) {
            moonFraction = 0;
        } else {
            // A zero rise time with a later set time gives only two states, decided by whether the
            // set time has passed.
            if (weather.getMoonRise() == 0) {
                moonFraction = currentTime < weather.getMoonSet() ? 0 : 1;
            } else {
                // Clamps the current time into [rise, set]. Example: rise 6:00, set 18:00, now
                // 12:00 gives 360 / 720 = 0.5, and any time after 18:00 gives 1.
                float now = Math.max(Math.min(currentTime, weather.getMoonSet()), weather.getMoonRise());
                float totalMinutes = (weather.getMoonSet() - weather.getMoonRise()) / 60000f;
                float elapsedMinutes = (now - weather.getMoonRise()) / 60000f;
                moonFraction = totalMinutes == 0 || elapsedMinutes < 0 ? 0 : elapsedMinutes / totalMinutes;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tracks and horizon are drawn first, so the sun and then the moon progress arcs and icons
        // paint over them.
        drawDashedArcs(canvas);
        drawSun(canvas);
        drawMoon(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int measuredWidth = getMeasuredWidth();
        setViewWidth(measuredWidth);
        // Icon half-height plus arc height plus label band, truncated, plus 10dp. In the example,
        // 36 + 327.8 + 36 becomes 399, + 30 = 429 px, which leaves iconSize / 2 + 10dp above the
        // arc apex.
        int viewHeight = (int) (iconSize / 2 + sunRadius * (1 - Math.sin(Math.acos(horizonDx / sunRadius))) + labelOffset) + DensityUtils.dp2px(getContext(), 10);
        setViewHeight(viewHeight);
        // Both sizes are passed as EXACTLY specs, so the computed height is the one kept.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the geometry from the final size, width before height as setViewHeight
        // requires.
        setViewWidth(w);
        setViewHeight(h);
    }

    public void setSunData(City currentCity, OneDayWeather weather, long currentTime) {
        sunColor = 0xFFFFE900;
        sunIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_sunny_day);
        if (sunIcon != null) {
            sunIcon.setColorFilter(sunColor, Mode.SRC_IN);
        }
        sunRiseText = DateUtils.formatHourMinute(weather.getSunRise(), currentCity, true, true, true);
        sunSetText = DateUtils.formatHourMinute(weather.getSunSet(), currentCity, true, true, true);
        // Uses the same case analysis as setMoonData, applied to the sunrise and sunset times.
        if (weather.getSunRise() == weather.getSunSet()) {
            sunFraction = currentTime < weather.getSunRise() ? 0 : 1;
        } else if (weather.getSunRise() > weather.getSunSet()) {
            sunFraction = 0;
        } else {
            if (weather.getSunRise() == 0) {
                sunFraction = currentTime < weather.getSunSet() ? 0 : 1;
            } else {
                float now = Math.max(Math.min(currentTime, weather.getSunSet()), weather.getSunRise());
                float totalMinutes = (weather.getSunSet() - weather.getSunRise()) / 60000f;
                float elapsedMinutes = (now - weather.getSunRise()) / 60000f;
                sunFraction = totalMinutes == 0 || elapsedMinutes < 0 ? 0 : elapsedMinutes / totalMinutes;
            }
        }
    }

    public void setDataWithCurrentTime(City currentCity, OneDayWeather weather) {
        long cityTime = DateUtils.getCityTime(currentCity);
        // True when the moon sets after sunset and the city time lies between sunset and moonset.
        boolean afterSunSetAndBeforeMoonSet = weather.getMoonSet() > weather.getSunSet() && cityTime > weather.getSunSet() && cityTime < weather.getMoonSet();
        // True when a nonzero moonrise comes before sunrise and the city time is still before
        // sunrise.
        boolean afterSunSetAndMoonRiseIsBeforeSunRise = weather.getMoonRise() < weather.getSunRise() && cityTime < weather.getSunRise() && weather.getMoonRise() != 0;
        applyData(currentCity, weather, afterSunSetAndBeforeMoonSet || afterSunSetAndMoonRiseIsBeforeSunRise, cityTime);
    }

    public void setDataWithFlag(City currentCity, OneDayWeather oneDayWeather, boolean moonNight) {
        applyData(currentCity, oneDayWeather, moonNight, DateUtils.getCityTime(currentCity));
    }

    public void applyData(City currentCity, OneDayWeather oneDayWeather, boolean moonNight, long currentTime) {
        // Arms the next playAnimation. Until it runs, the icons are placed using the previous
        // sweeps.
        pendingAnimation = true;
        setSunData(currentCity, oneDayWeather, currentTime);
        setMoonData(currentCity, oneDayWeather, currentTime);
        updateIconPositions();
    }
}
