/*
 * Models one rain streak that moves down at a fixed speed each frame, fades over the second half
 * of its fall and respawns just above the view. Its spawn range is the width stretched by 1 + tan
 * 15°, about 1.27 times, so streaks can start past the right edge. Each call to draw advances the
 * streak, respawns it if needed, then draws it.
 */
package app.weather.scene.rain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.prisario.weather.module.scene.base.Interpolation;

import java.util.Random;

public class RainStreak {
    private final Bitmap bitmap;
    private final Rect bounds;
    private final Random random;
    private final int speed;

    /**
     * Fall limit of 70% to 90% of the height, rerolled on each respawn. It caps both fallDistance
     * and the bottom edge.
     */
    private int length;
    private float alpha;
    private float fallDistance;

    private RainStreak(Bitmap bitmap, Rect bounds, Random random, int speed, int length) {
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.random = random;
        this.speed = speed;
        this.length = length;
    }

    public static RainStreak create(Bitmap bitmap, int width, int height) {
        Random random = new Random();
        int streakWidth = Interpolation.lerpInt(random.nextFloat(), 12, 32);
        int streakHeight = Interpolation.lerpInt(random.nextFloat(), 80, 256);
        int length = Interpolation.lerpInt(random.nextFloat(), (int) (0.7f * height), (int) (0.9f * height));
        Rect bounds = new Rect(0, 0, streakWidth, streakHeight);
        double fraction = (1 + Math.tan(Math.toRadians(15)));
        // With a width of 1080, x ranges from 0 to 1368. A streak whose bottom edge already passes
        // length respawns on its first frame.
        bounds.offsetTo(random.nextInt((int) (fraction * width)), random.nextInt(height));
        int speed = Interpolation.lerpInt(random.nextFloat(), 256, 512);
        return new RainStreak(bitmap, bounds, random, speed, length);
    }

    private boolean isOnScreen(int width, int length) {
        return bounds.left >= -bounds.width() -1 && bounds.right <= width
                && bounds.top >= -bounds.height() - 1 && bounds.bottom < length
                && fallDistance < length;
    }

    private void advance(int renderedWidth, int height) {
        bounds.offset(0, speed);
        fallDistance += speed;
        if (!isOnScreen(renderedWidth, length)) {
            reset(renderedWidth, height);
        }
    }

    private void reset(int width, int height) {
        length = Interpolation.lerpInt(random.nextFloat(), (int) (0.7f * height), (int) (0.9f * height));
        // Puts the bottom edge one pixel above the view.
        bounds.offsetTo(random.nextInt(width), -bounds.height() - 1);
        fallDistance = 0;
    }

    public void draw(Canvas canvas, int width, int height, Paint paint) {
        double fraction = (1 + Math.tan(Math.toRadians(15)));
        width = (int) (fraction * width);
        advance(width, height);
        // constant alpha for the first half of the fall, then fading out
        alpha = fallDistance / length;
        // Because advance resets first, the ratio stays below 1. For example, a ratio of 0.75
        // gives 0.15, which is a paint alpha of 27, and the value reaches 0 only at the limit.
        alpha = alpha < 0.5f ? 0.3f : 0.3f - (alpha - 0.5f) * 0.6f;
        paint.setAlpha((int) (180 * alpha));
        canvas.save();
        canvas.drawBitmap(bitmap, null, bounds, paint);
        canvas.restore();
    }
}
