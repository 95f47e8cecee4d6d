/*
 * Animates a star field, scattering 360 stars at random whenever the view is sized larger than 10
 * px each way. Each draw moves every star by subtracting its speed plus expandSpeed from x,
 * wrapping stars that leave an edge back in. A repeating 4 s animator runs while the view is
 * attached. Its fraction sets the alpha of twinkling stars and also triggers the redraws, so drift
 * happens once per redraw rather than per elapsed time.
 */
package com.prisario.weather.view.moon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lb.library.ListUtils;

import model.Star;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StarsTwinkledView extends View implements ValueAnimator.AnimatorUpdateListener {
    private final List<Star> stars;
    private final Paint starPaint;
    private final ValueAnimator animator;
    private final Random random;
    /**
     * Starts at 1, so before the first update twinkling stars draw at alpha (int)(255 * sin(π)) =
     * 0.
     */
    private float animatedFraction = 1.0f;
    private long lastFrameTime = 0L;
    /**
     * Added to every star's per-draw step; zero until setExpandSpeed is called.
     */
    private float expandSpeed;

    public StarsTwinkledView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarsTwinkledView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stars = new ArrayList<>();
        starPaint = new Paint();
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        random = new Random();
        setWillNotDraw(false);
        // onDraw changes only the alpha.
        starPaint.setColor(Color.WHITE);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animatedFraction = animation.getAnimatedFraction();
        // Redraws at most about once per 16 ms; because motion is applied in onDraw, this also
        // caps how fast stars drift.
        if (System.currentTimeMillis() - lastFrameTime > 16) {
            invalidate();
            lastFrameTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Stops a run left over from an earlier attach before restarting.
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.setDuration(4000L);
        // Repeats forever, so each 4 s cycle drives one fade in and out.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
        animator.end();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ListUtils.getSize(stars) == 0) {
            return;
        }
        for (Star star : stars) {
            starPaint.setStrokeWidth(star.strokeWidth);
            // A star that has passed the left edge reappears 0 to 19 px beyond the right edge,
            // before this frame's step.
            if (star.x < 0.0f) {
                star.x = random.nextInt(20) + getWidth();
            }
            star.x = star.x - (star.speed + expandSpeed);
            // A star pushed past the right edge, as a negative step would do, reappears between
            // -10 and 14 px.
            if (star.x > getWidth() + 10) {
                star.x = random.nextInt(25) - 10;
            }
            // Twinkling stars fade in and out over each animation cycle
            if (star.type == 1) {
                // Alpha rises and falls once per cycle: fraction 0.25 gives about 180, 0.5 gives
                // 255, and 0 and 1 give 0.
                starPaint.setAlpha((int) (255.0 * Math.sin(animatedFraction * Math.PI)));
            } else {
                starPaint.setAlpha(255);
            }
            canvas.drawCircle(star.x, star.y, star.radius, starPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = getWidth();
        int height = getHeight();
        // A view 10 px or smaller in either dimension keeps its old stars.
        if (width > 10 && height > 10) {
            stars.clear();
            Random rand = new Random();
            for (int i = 0; i < 320; i++) {
                stars.add(
                        new Star(
                                rand.nextInt(width),
                                rand.nextInt(height),
                                0,
                                rand.nextInt(5)));
            }
            for (int i = 0; i < 40; i++) {
                stars.add(
                        new Star(
                                rand.nextInt(width),
                                rand.nextInt(height),
                                1,
                                rand.nextInt(3) + 2));
            }
            invalidate();
        }
    }

    public void setExpandSpeed(float expandSpeed) {
        // Takes effect on the next redraw; no invalidate is issued here.
        this.expandSpeed = expandSpeed;
    }
}
