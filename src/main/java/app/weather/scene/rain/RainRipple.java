/*
 * Models one splash ripple low in the scene that grows from half to full size and then respawns at
 * a new random spot. Its state changes only inside draw, which RainScene calls once per frame.
 */
package app.weather.scene.rain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.prisario.weather.module.scene.base.Interpolation;

import java.util.Random;

public class RainRipple {
    private final Bitmap bitmap;
    private final Rect bounds;
    private final Random random;
    private float scale = 0.5f;

    private RainRipple(Bitmap bitmap, Rect bounds, Random random, int speed, int length) {
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.random = random;
    }

    public static RainRipple create(Bitmap bitmap, int width, int height) {
        Random random = new Random();
        // Sizes are 48 to 82 wide by 8 to 12 high. The top edge falls between 80% and 95% of the
        // height, and x falls between 0 and width, which must be positive for nextInt.
        int rippleWidth = Interpolation.lerpInt(random.nextFloat(), 48, 82);
        int rippleHeight = Interpolation.lerpInt(random.nextFloat(), 8, 12);
        int y = Interpolation.lerpInt(random.nextFloat(), (int) (0.8f * height), (int) (0.95f * height));
        Rect bounds = new Rect(0, 0, rippleWidth, rippleHeight);
        bounds.offsetTo(random.nextInt(width), y);
        int speed = Interpolation.lerpInt(random.nextFloat(), 24, 48);
        return new RainRipple(bitmap, bounds, random, speed, y);
    }

    private void reset(int width, int height) {
        scale = 0.5f;
        int y = Interpolation.lerpInt(random.nextFloat(), (int) (0.8f * height), (int) (0.95f * height));
        bounds.offsetTo(random.nextInt(width), y);
    }

    private void advance(int width, int height) {
        // the ripple grows each frame and respawns elsewhere once full size
        scale += Interpolation.lerpFloat(random.nextFloat(), 0.05f, 0.1f);
        // Steps of 0.05 to 0.1 take the scale from 0.5 to 1 in 5 to 10 frames.
        if (scale >= 1) {
            reset(width, height);
        }
    }

    public void draw(Canvas canvas, int width, int height, Paint paint) {
        advance(width, height);
        paint.setAlpha(128);
        canvas.save();
        // Scaling about the center grows the ripple in place at a fixed opacity of 128, and
        // restore drops the scale before the next draw.
        canvas.scale(scale, scale, bounds.centerX(), bounds.centerY());
        canvas.drawBitmap(bitmap, null, bounds, paint);
        canvas.restore();
    }
}
