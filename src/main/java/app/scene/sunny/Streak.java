/*
 * Draws a bitmap strip that slides diagonally and fades in and out over each progress cycle from 0
 * to 1. The canvas is rotated a fixed 45 degrees about a start point, and the strip moves along
 * the rotated y axis by travel times progress. resize stores the view size and picks the first
 * start point. After that, a new random start point and travel are picked once each time draw sees
 * progress reach 1, and the active flag blocks further resets until progress drops below 1 again.
 */
package app.scene.sunny;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.prisario.weather.module.scene.base.Interpolation;

import java.util.Random;

public class Streak {

    private final Rect rect;
    private final Random random;
    private int travel;
    private final Point point;
    private final float angle;
    private int width, height;
    private boolean active;

    private Streak(Random random, float angle) {
        this.random = random;
        rect = new Rect();
        point = new Point();
        this.angle = angle;
    }

    public static Streak create() {
        Random random = new Random();
        return new Streak(random, 45f);
    }

    private void reset() {
        // Travel is 30–40% of the height, e.g. 300 to 400 for height 1000; the start x is 50–80%
        // across and y is fixed at 30% down.
        travel = (int) (height * Interpolation.lerpFloat(random.nextFloat(), 0.3f, 0.4f));
        int x = (int) (width * Interpolation.lerpFloat(random.nextFloat(), 0.5f, 0.8f));
        int y = (int) (height * 0.3f);
        point.set(x, y);
        // Sets a 6 by 96 strip at the origin; draw repositions it with offsetTo, so only its size
        // matters here.
        rect.set(0, 0, 6, 96);
    }

    public void draw(Canvas canvas, Bitmap bitmap, float progress, Paint paint) {
        if (progress < 1) {
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.save();
                canvas.rotate(angle, point.x, point.y);
                // The offset is applied in rotated coordinates, so the motion runs along the
                // 45-degree diagonal.
                rect.offsetTo(point.x, (int) (point.y + travel * progress));

                // fade in over the first 30% and out over the last 30%
                float alpha = 1;
                if (progress < 0.3f)
                    alpha = progress / 0.3f;
                else if (!(progress < 0.7f))
                    alpha = 1 - (progress - 0.7f) / 0.3f;

                // Progress 0.15 gives a fraction of 0.5, progress 0.85 gives 1 - 0.15/0.3 = 0.5,
                // and anything from 0.3 to below 0.7 draws fully opaque.
                paint.setAlpha(Interpolation.lerpInt(alpha, 0, 255));
                canvas.drawBitmap(bitmap, null, rect, paint);
                canvas.restore();
            }
            // Clearing active on every frame below 1 lets the next time progress reaches 1 trigger
            // a single reset.
            active = false;
        } else if (!active) {
            active = true;
            reset();
        }
    }

    public void resize(Matrix matrix, int width, int height) {
        this.width = width;
        this.height = height;
        reset();
    }
}
