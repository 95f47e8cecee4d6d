/*
 * Draws the moon image, then shades the unlit part with translucent black on an offscreen layer.
 * Phase runs from 0 to 2: 0.5 and 1.5 shade a half disk, state 5 shades nothing, and phase 0 or
 * state 1 shades the whole disk. Between those, a half disk combined with or cut by a narrowed
 * oval gives the crescent and gibbous shapes. setPhase stores a target and either commits it at
 * once or animates currentPhase toward it, then commits state and brightness when the animation
 * ends or is cancelled.
 */
package com.prisario.weather.view.moon;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import weather.local.weather.forecast.channel.R;

public class MoonPhaseView extends View {

    private final RectF moonRect;

    private final RectF terminatorRect;

    /**
     * Lit fraction from 0 to 1 for the latest target, read through getLuminanceValue.
     */
    private float luminance;

    private float centerX;

    private float centerY;

    private float viewWidth;

    private float viewHeight;

    /**
     * Set to 10% of the width; away from full moon the image shrinks by up to this on each side.
     */
    private float inset;

    private final Paint paint;

    private float targetPhase = 0F;
    private float currentPhase = 0F;
    private float targetState = 0F;
    /**
     * A state of -1 turns off the full and new moon shortcuts in drawMoon; it is set while
     * animating.
     */
    private float currentState = -1f;
    /**
     * Inset of the terminator oval as a fraction of the width, from 0 to 0.5.
     */
    private float targetBrightness;
    private float brightness;
    private final Drawable moonDrawable;
    private ValueAnimator phaseAnimator;

    public MoonPhaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoonPhaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        moonDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_full_moon, getContext().getTheme());
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        moonRect = new RectF();
        terminatorRect = new RectF();
    }

    /**
     * Image size and tilt depend on the distance from full: offsetX = inset × |1 − phase| and
     * degree = 15 × |phase − 1|. With width 300 (inset 30), phase 0.5 shrinks the image by 15 px
     * per side and tilts it 7.5°; at phase 1 it fills the view unrotated.
     */
    private void drawMoon(Canvas canvas, Drawable moon) {
        Rect bounds = moon.getBounds();
        int offsetX = (int) (inset * Math.abs(1 - currentPhase));
        float degree = 15 * Math.abs(currentPhase - 1);
        moon.setBounds(offsetX, offsetX, (int) viewWidth - offsetX, (int) viewHeight - offsetX);
        int save = canvas.save();
        canvas.rotate(degree, centerX, centerY);
        moon.draw(canvas);
        canvas.restoreToCount(save);
        moon.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);

        if (currentState == 5) { // 满月
            return;
        }

        moonRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        paint.setColor(0xff000000);
        // All shading goes into this layer and is composited on restore with an opaque paint, so
        // the SRC_IN and DST_OUT modes below act only on the shading, not on the moon image
        // underneath.
        int layer = canvas.saveLayer(moonRect, paint, Canvas.ALL_SAVE_FLAG);

        if (currentPhase == 0 || currentState == 1) { // 新月
            terminatorRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
            paint.setColor(0xb3000000);
            canvas.drawOval(terminatorRect, paint);
            canvas.restoreToCount(layer);
            return;
        }

        // The shade is the left half plus an oval narrowed by brightness × width on each side;
        // SRC_IN then repaints just those pixels at 0xb3 alpha. Phase 0.25 gives brightness ≈
        // 0.146, so the oval keeps about 71% of the width and only a thin right crescent stays
        // lit.
        if (currentPhase > 0 && currentPhase < 0.5) {// 峨眉新月
            canvas.rotate(degree + 15, centerX, centerY);
            float ovalWidthOffset = (bounds.right - bounds.left) * brightness;
            terminatorRect.set(bounds.left + ovalWidthOffset, bounds.top, bounds.right - ovalWidthOffset, bounds.bottom);
            paint.setColor(0xff000000);
            canvas.drawArc(moonRect, 90, 180, true, paint);
            canvas.drawOval(terminatorRect, paint);
            paint.setColor(0xb3000000);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawArc(moonRect, 0, 360, true, paint);
            paint.setXfermode(null);
        } else if (currentPhase == 0.5f) { // 上弦月
            canvas.rotate(degree + 15, centerX, centerY);
            paint.setColor(0xb3000000);
            canvas.drawArc(moonRect, 90, 180, true, paint);
        } else if (currentPhase > 0.5 && currentPhase < 1) { // 盈凸月
            canvas.rotate(degree + 15, centerX, centerY);
            float ovalWidthOffset = (bounds.right - bounds.left) * brightness;
            terminatorRect.set(bounds.left + ovalWidthOffset, bounds.top, bounds.right - ovalWidthOffset, bounds.bottom);
            paint.setColor(0xff000000);
            canvas.drawArc(moonRect, 90, 180, true, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawOval(terminatorRect, paint);
            paint.setColor(0xb3000000);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawArc(moonRect, 0, 360, true, paint);
            paint.setXfermode(null);
        } else if (currentPhase > 1 && currentPhase < 1.5) { // 接近下弦月
            canvas.rotate(degree - 18, centerX, centerY);

            float ovalWidthOffset = (bounds.right - bounds.left) * brightness;
            terminatorRect.set(bounds.left + ovalWidthOffset, bounds.top, bounds.right - ovalWidthOffset, bounds.bottom);
            paint.setColor(0xff000000);
            canvas.drawArc(moonRect, -90, 180, true, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawOval(terminatorRect, paint);
            paint.setColor(0xb3000000);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawArc(moonRect, 0, 360, true, paint);
            paint.setXfermode(null);

        } else if (currentPhase == 1.5f) { // 下弦月
            canvas.rotate(degree - 18, centerX, centerY);
            paint.setColor(0xb3000000);
            canvas.drawArc(moonRect, -90, 180, true, paint);
        } else if (currentPhase > 1.5 && currentPhase < 2.0f) { // 残月
            canvas.rotate(degree - 18, centerX, centerY);

            float ovalWidthOffset = (bounds.right - bounds.left) * brightness;
            terminatorRect.set(bounds.left + ovalWidthOffset, bounds.top, bounds.right - ovalWidthOffset, bounds.bottom);
            paint.setColor(0xff000000);
            canvas.drawArc(moonRect, -90, 180, true, paint);
            canvas.drawOval(terminatorRect, paint);
            paint.setColor(0xb3000000);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawArc(moonRect, 0, 360, true, paint);
            paint.setXfermode(null);
        }
        // A phase matching no branch, such as exactly 1 while animating, leaves the layer empty
        // and the moon fully lit.
        canvas.restoreToCount(layer);
    }

    /**
     * Follows a half sine from 0 near phases 0, 1 and 2 up to 0.5 near 0.5 and 1.5; for example,
     * 0.25 → 0.5 × (1 − sin 45°) ≈ 0.146. Exact multiples of 0.5 fall through to 0, and drawMoon
     * draws those phases without reading brightness.
     */
    private float brightnessForPhase(float phase) {
        if (phase > 0.0 && phase < 0.5) {
            return (float) (0.5 * (Math.sin((phase - 0.5) * Math.PI) + 1));
        } else if (phase > 0.5 && phase < 1.0) {
            return (float) (0.5 * (Math.sin((0.5 - phase) * Math.PI) + 1));
        } else if (phase > 1.0 && phase < 1.5) {
            return (float) (0.5 * (Math.sin((phase - 1.5) * Math.PI) + 1));
        } else if (phase > 1.5 && phase < 2) {
            return (float) (0.5 * (Math.sin((1.5 - phase) * Math.PI) + 1));
        }
        return 0;
    }

    /**
     * Applies the target to the fields drawMoon reads, including the state that the animation
     * cleared.
     */
    private void commitPhase() {
        currentPhase = targetPhase;
        currentState = targetState;
        brightness = targetBrightness;
        invalidate();
    }

    /**
     * Lit fraction taken from the same shapes drawMoon shades: a crescent gives brightness (up to
     * 0.5), a gibbous gives 1 − brightness, and a quarter gives 0.5. Phase 1 falls in the gibbous
     * branch with brightness 0, giving 1.
     */
    private float luminance(float phase, float brightness, int state) {
        if (state == 5) { // 满月
            return 1 - 0;
        }
        if (phase == 0 || state == 1) { // 新月
            return 1 - 1;
        }
        if (phase > 0 && phase < 0.5) {// 峨眉新月
            return brightness;
        } else if (phase == 0.5f) { // 上弦月
            return 1 - 0.5f;
        } else if (phase > 0.5 && phase <= 1) { // 盈凸月
            return 1 - brightness;
        } else if (phase > 1 && phase < 1.5) { // 接近下弦月
            return 1 - brightness;
        } else if (phase == 1.5f) { // 下弦月
            return 1 - 0.5f;
        } else if (phase > 1.5 && phase < 2.0f) { // 残月
            return brightness;
        }
        // 超出范围时保持原值
        return luminance;
    }

    public float getLuminanceValue() {
        return luminance;
    }

    /**
     * Calls whose phase equals the current target are ignored, even if the state differs. A
     * running animation is cancelled before the target changes, so its cancel listener commits the
     * old target first and the new animation starts from there. Duration is 500 ms per phase unit
     * with a 100 ms minimum, so 0.2 → 1.7 takes 750 ms.
     */
    public void setPhase(float nextPhase, int state, boolean animated) {
        if (targetPhase == nextPhase) {
            return;
        }
        if (phaseAnimator != null && phaseAnimator.isRunning()) {
            phaseAnimator.cancel();
        }

        float lastPhase = targetPhase;
        targetPhase = nextPhase;
        targetState = state;
        targetBrightness = brightnessForPhase(nextPhase);

        luminance = luminance(nextPhase, targetBrightness, state);

        if (animated) {
            phaseAnimator = ValueAnimator.ofFloat(lastPhase, nextPhase);
            phaseAnimator.setDuration(Math.max(100, (long) (500 * Math.abs(lastPhase - nextPhase))));
            phaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Values outside 0 to 2 wrap the same way MoonPhaseLayout wraps a drag.
                    if (value > 2) {
                        currentPhase = value % 2f;
                    } else if (value < 0) {
                        currentPhase = (value + 1) % 2F + 1f;
                    } else {
                        currentPhase = value;
                    }
                    brightness = brightnessForPhase(currentPhase);
                    invalidate();
                }
            });
            phaseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // With the state cleared, frames follow the animated phase alone.
                    currentState = -1;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    commitPhase();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    commitPhase();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            phaseAnimator.start();
        } else {
            commitPhase();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMoon(canvas, moonDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by an exact spec of the measured width, so the view is
        // square.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        centerX = w / 2f;
        viewHeight = h;
        centerY = h / 2f;
        inset = 0.1f * viewWidth;
        invalidate();
    }
}
