/*
 * Draws a rise-to-set arc: a dashed circular arc, a solid part covering the fraction of the span
 * already passed, an icon at the current point, and rise/set names with times under each end.
 * onMeasure and onSizeChanged size the arc from the width, and setHorizon places it so both ends
 * sit textOffset above the horizon line. setData fills in the times and the final progress.
 * startAnimation then sweeps progress from 0 up to that value over one second. Each draw paints
 * the dashed arc, then the labels, then the progress arc and icon.
 */
package com.prisario.weather.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

import com.prisario.weather.entity.City;

import androidx.appcompat.content.res.AppCompatResources;

import time.DateFormatter;
import time.SunCalculator;

import weather.local.weather.forecast.channel.R;

public class SunRiseView4 extends View {
    protected Paint arcPaint;
    protected Paint dashPaint;
    protected Paint progressPaint;
    protected Paint textPaint;

    protected float iconY;
    protected float iconX;
    protected int arcColor;
    protected Drawable icon;
    protected float iconSize;

    /**
     * The full arc angle, in radians.
     */
    protected float sweepAngle;
    protected float horizon;
    protected float centerOffset;
    protected int sideMargin;
    protected float viewWidth;

    protected String startText = "";
    protected String endText = "";
    protected float lineWidth;
    protected float textOffset;
    protected float arcRadius;
    protected RectF arcBounds;
    protected ValueAnimator animator;
    /**
     * progress is the fraction of sweepAngle currently drawn, and maxProgress is the fraction
     * computed from the data. The animator moves progress toward maxProgress.
     */
    protected float progress;
    protected float maxProgress;
    /**
     * Set by startAnimation and cleared only once the animator has actually started.
     */
    protected boolean pendingAnimation = false;

    private String moonriseLabel;
    private String moonsetLabel;
    private boolean showTime = true;

    public SunRiseView4(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunRiseView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SunRiseView);
        int progressColor = typedArray.getColor(R.styleable.SunRiseView_lineColor, Color.WHITE);
        int dashColor = typedArray.getColor(R.styleable.SunRiseView_dashColor, Color.WHITE);
        float textSize = typedArray.getDimension(R.styleable.SunRiseView_labelSize, DensityUtils.dp2px(getContext(), 10));
        // textOffset reserves 3.5 text heights below the arc for the two label rows. drawLabels
        // divides by 3.5 to get the text size back.
        textOffset = textSize * 3.5f;
        lineWidth = typedArray.getDimension(R.styleable.SunRiseView_lineWidth, getResources().getDimensionPixelSize(R.dimen.sun_rise_view_line_size));
        typedArray.recycle();

        iconSize = DensityUtils.dp2px(getContext(), 24);
        sideMargin = DensityUtils.dp2px(getContext(), 24);
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(lineWidth * 0.75f);
        // The dashes are 5 px long with 5 px gaps.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        dashPaint.setColor(dashColor);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(lineWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(lineWidth);
        progressPaint.setColor(progressColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0x99FFFFFF);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        this.moonriseLabel = getResources().getString(R.string.moonrise);
        this.moonsetLabel = getResources().getString(R.string.moonset);
    }

    public void drawDashedArc(Canvas canvas) {
        // The arc is centered on the top of the circle, angles in degrees
        float startAngle = (float) ((Math.PI + (Math.PI - sweepAngle) / 2) / Math.PI * 180);
        float endAngle = (float) (sweepAngle / Math.PI * 180);
        canvas.drawArc(arcBounds, startAngle, endAngle, false, dashPaint);
    }

    public void drawProgress(Canvas canvas) {
        float progressSweep = (float) (progress * sweepAngle / Math.PI * 180);
        float progressStart = (float) ((Math.PI + (Math.PI - sweepAngle) / 2) / Math.PI * 180);
        arcPaint.setColor(arcColor);
        // A zero sweep is skipped, so nothing is drawn before the animation moves.
        if(progressSweep!=0){
            canvas.drawArc(arcBounds, progressStart, progressSweep, false, arcPaint);
        }
        if (icon != null) {
            // The icon's bounds come from iconX/iconY, which updateIconPosition computes for the
            // current progress.
            icon.setBounds((int) iconX, (int) iconY, (int) (iconX + iconSize), (int) (iconY + iconSize));
            icon.draw(canvas);
        }
    }

    public void drawLabels(Canvas canvas) {
        // Names sit 1.75 text sizes above the horizon and times sit 0.5 text sizes above it, so
        // each time appears below its name.
        float labelY = DensityUtils.getTextBaseline(textPaint, horizon - textOffset / 2);
        float timeY = DensityUtils.getTextBaseline(textPaint, horizon - (textOffset / 3.5f) * 0.5f);
        if (showTime) {
            // The left text is centred on the arc's left end at x = sideMargin. If it is wider
            // than 2 × sideMargin, it is clamped to x = 0.
            float startX = Math.max(0, sideMargin - textPaint.measureText(startText) / 2);
            canvas.drawText(startText, startX, timeY, textPaint);
        }
        float riseX = Math.max(0, sideMargin - textPaint.measureText(moonriseLabel) / 2);
        canvas.drawText(moonriseLabel, riseX, labelY, textPaint);
        if (showTime) {
            float endX;
            float endWidth = textPaint.measureText(endText);
            // The right text is centred on viewWidth − sideMargin when half its width fits inside
            // the margin. Otherwise it is aligned to the right edge.
            if (sideMargin > endWidth / 2) {
                endX = viewWidth - sideMargin - endWidth / 2;
            } else {
                endX = viewWidth - endWidth;
            }
            canvas.drawText(endText, endX, timeY, textPaint);
        }
        float setWidth = textPaint.measureText(moonsetLabel);
        float setX;
        if (sideMargin > setWidth / 2) {
            setX = viewWidth - sideMargin - setWidth / 2;
        } else {
            setX = viewWidth - setWidth;
        }
        canvas.drawText(moonsetLabel, setX, labelY, textPaint);
    }

    public void setHorizon(float y) {
        this.horizon = y;
        updateArcBounds();
        refreshIcon();
    }

    public void updateArcGeometry(float width) {
        this.viewWidth = width;
        this.centerOffset = viewWidth / 2 - sideMargin;
        // With radius = 1.25 × centerOffset, the sweep is 2·asin(0.8) ≈ 1.8546 rad (106.26°) at
        // any width. For width 1080 and a 72 px margin, centerOffset is 468 and the radius is 585.
        this.arcRadius = (1.25F) * centerOffset;
        sweepAngle = (float) Math.asin(centerOffset / arcRadius) * 2;
    }

    public void startAnimation() {
        pendingAnimation = true;
        runAnimation();
    }

    public void refreshIcon() {
        updateIconPosition();
    }

    public void updateIconPosition() {
        // arcBounds stays null until setHorizon has run, so the icon keeps its old position until
        // then.
        if (arcBounds == null) {
            return;
        }
        float centerX = (arcBounds.left + arcBounds.right) / 2;
        float centerY = (arcBounds.top + arcBounds.bottom) / 2;
        // The angle is measured counterclockwise with y pointing up. It starts at (π + sweep)/2 on
        // the left and drops by progress × sweep. The sine is subtracted because screen y grows
        // downward.
        float angle = (float) (Math.PI - (Math.PI - sweepAngle) / 2 - progress * sweepAngle);
        iconX = centerX + (float) Math.cos(angle) * arcRadius - iconSize / 2;
        iconY = centerY - (float) Math.sin(angle) * arcRadius - iconSize / 2;
    }

    public void updateArcBounds() {
        float left = viewWidth / 2 - arcRadius;
        // r·(1 − sin(acos(c/r))) is the height of the arc above its chord. Subtracting it puts
        // both ends exactly textOffset above the horizon. For r = 585 and c = 468 this height is
        // 585 × (1 − 0.6) = 234.
        float top = horizon - textOffset - ((float) (1 - Math.sin(Math.acos(centerOffset / arcRadius))) * arcRadius);
        arcBounds = new RectF(left, top, left + arcRadius * 2, top + arcRadius * 2);
    }

    public void runAnimation() {
        if (!pendingAnimation) {
            return;
        }
        if (animator == null) {
            // The animator is created once and reused by later runs.
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The animated value runs from 0 to 1 and is scaled by maxProgress.
                    progress = (float) valueAnimator.getAnimatedValue() * maxProgress;
                    refreshIcon();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancel snaps progress to maxProgress, so the icon never stays stranded
                    // partway along the arc.
                    progress = maxProgress;
                    refreshIcon();
                    invalidate();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    progress = maxProgress;
                    refreshIcon();
                    invalidate();
                }
            });
        } else if (animator.isRunning()) {
            return;
        }
        animator.start();
        pendingAnimation = false;
    }

    public void setData(City city,long start, long end, long time) {
        this.arcColor = Color.WHITE;
        this.icon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_sunny_night);
        if (icon != null) {
            icon.setColorFilter(arcColor, PorterDuff.Mode.SRC_IN);
        }
        this.startText = DateFormatter.formatTime(start, city, true, true, true);
        this.endText = DateFormatter.formatTime(end, city, true, true, true);
        this.maxProgress = SunCalculator.getProgress(start, end, time);
        // progress starts at its final value, so the view already shows the correct point if no
        // animation is run.
        this.progress = maxProgress;
        refreshIcon();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDashedArc(canvas);
        drawLabels(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        updateArcGeometry(width);
        // Height of the visible arc segment plus room for the icon and labels
        double value = arcRadius * (1 - Math.sin(Math.acos(centerOffset / arcRadius)));
        int height= (int) (value + iconSize / 2 + textOffset)+DensityUtils.dp2px(getContext(),10);
        // The horizon is the bottom edge of the view, so the labels fill the bottom textOffset
        // pixels.
        setHorizon(height);
        // Forces the computed height regardless of the parent's height spec.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Recomputes the geometry when the final size differs from the measured one, keeping the
        // arc, icon and labels consistent with the new size.
        updateArcGeometry(w);
        setHorizon(h);
    }

    /**
     * Hides only the two time strings; the rise and set names are still drawn. The change appears
     * on the next redraw, since invalidate is not called here.
     */
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}
