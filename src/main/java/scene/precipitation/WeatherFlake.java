/*
 * One falling particle that moves by speed along a near-vertical angle on every draw. It respawns
 * above the top edge once it drops past its own depth line or leaves the sides. createRain picks a
 * random size, speed and alpha; createSnow uses a fixed small size, speed 4 and full opacity. Both
 * scatter the first position between the top and the depth, so the field starts already filled.
 * The angle drifts randomly each move and is re-picked on reset.
 */
package scene.precipitation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.prisario.weather.module.scene.base.Interpolation;

import java.util.Random;

public class WeatherFlake {

    private final Bitmap bitmap;
    private final Rect rect;
    private final Random random;
    /**
     * In radians from the x axis; near PI/2 the motion is mostly downward.
     */
    private float angle;
    private final float speed;
    // lowest y the flake may reach before it is reset to the top
    private int depth;
    private int alpha;

    WeatherFlake(Bitmap bitmap, Rect rect, Random random, float angle, float speed, int depth, int alpha) {
        this.bitmap = bitmap;
        this.rect = rect;
        this.random = random;
        this.angle = angle;
        this.speed = speed;
        this.depth = depth;
        this.alpha = alpha;
    }

    public static WeatherFlake createRain(Bitmap bitmap, int width, int height, float density) {
        Random random = new Random();

        // Size 4 to 18 scaled by density: at density 2 that gives squares of 8 to 36.
        int size = (int) (Interpolation.lerpInt(random.nextFloat(), 4, 18) * density);
        Rect rect = new Rect(0, 0, size, size);

        // The initial depth is 50–100% of the height, e.g. 500 to 1000 for height 1000, and the
        // start y lies between 0 and that depth.
        int depth = Interpolation.lerpInt(random.nextFloat(), (int) (height * 0.5f), height);
        // random.nextInt throws unless width is positive, so the scene must have a size before
        // flakes are created.
        rect.offsetTo(random.nextInt(width), Interpolation.lerpInt(random.nextFloat(), 0, depth));

        // close to straight down (about PI / 2 radians) with a small random tilt
        float angle = random.nextFloat() * 25f / 25f * 0.1f + 1.5707964f - 0.05f;
        // Speed 4 to 12 per move; at 12 with angle PI/2 + 0.05 the x step is about -0.6, which
        // truncates to 0, so drops fall straight until the drift widens the angle.
        float speed = Interpolation.lerpFloat(random.nextFloat(), 4, 12);

        // nextInt(255) yields 0–254 and % 206 folds that to 0–205, so alpha ends up between 50 and
        // 255.
        int alpha = 50 + random.nextInt(255) % 206;
        return new WeatherFlake(bitmap, rect, random, angle, speed, depth, alpha);
    }

    public static WeatherFlake createSnow(Bitmap bitmap, int width, int height, float density) {
        Random random = new Random();

        int size = (int) (2 * density);
        Rect rect = new Rect(0, 0, size, size);

        int depth = Interpolation.lerpInt(random.nextFloat(), (int) (height * 0.5f), height);
        rect.offsetTo(random.nextInt(width), Interpolation.lerpInt(random.nextFloat(), 0, depth));

        float angle = random.nextFloat() * 25f / 25f * 0.1f + 1.5707964f - 0.05f;
        float speed = 4;

        int alpha = 255;
        return new WeatherFlake(bitmap, rect, random, angle, speed, depth, alpha);
    }

    private boolean isVisible(int width, int height) {
        // The -1 lets a flake placed by reset at -height - 1 count as visible; bottom must stay
        // strictly above the given height.
        return rect.left >= -rect.width() - 1 && rect.right <= width && rect.top >= -rect.height() - 1 && rect.bottom < height;
    }

    private void move(int width, int height) {
        // The int casts truncate each step toward zero.
        rect.offset((int) (speed * Math.cos(angle)), (int) (speed * Math.sin(angle)));
        // Drift of at most ±0.0025 radians per move, which accumulates until the next reset.
        angle += Interpolation.lerpFloat(random.nextFloat(), -25, 25) / 10000f;
        // The flake's own depth, not the view height, is the bottom limit here, so each flake
        // disappears at its own line.
        if (!isVisible(width, depth)) {
            reset(width, height);
        }
    }

    private void reset(int width, int height) {
        // On respawn the depth is re-picked from 33–80% of the height, so later cycles end between
        // a third and four fifths of the way down.
        depth = Interpolation.lerpInt(random.nextFloat(), (int) (height * 0.33f), (int) (height * 0.8f));
        // Respawns just above the top edge at a random x; size and speed are unchanged.
        rect.offsetTo(random.nextInt(width), -rect.height() - 1);
        angle = random.nextFloat() * 25f / 25f * 0.1f + 1.5707964f - 0.05f;
    }

    public void draw(Canvas canvas, int width, int height, Paint paint) {
        // Moving before drawing means a flake reset in this call is drawn at its off-screen spawn
        // point.
        move(width, height);
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, null, rect, paint);
    }
}
