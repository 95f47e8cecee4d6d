/*
 * Draws a bitmap centred on a fixed point that grows and brightens with progress. transform maps a
 * size-by-size square centred on (x, y) through a matrix into the draw rectangle. draw then scales
 * the canvas about that rectangle's centre and sets alpha from the same factor. transform must run
 * first, since the rectangle starts empty.
 */
package app.scene.sunny;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prisario.weather.module.scene.base.Interpolation;

public class Sparkle {

    private final float x, y;
    private final int size;
    private final Rect rect;

    private Sparkle(float x, float y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
        rect = new Rect();
    }

    public static Sparkle create(float x, float y, int size) {
        return new Sparkle(x, y, size);
    }

    public void draw(Canvas canvas, Bitmap bitmap, float progress, Paint paint) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Progress 0 gives scale 0.1 and alpha 20; progress 1 gives full size and alpha 200.
            float scale = Interpolation.lerpFloat(progress, 0.1f, 1f);
            // The save/restore pair keeps the scale from affecting later draws on the same canvas.
            canvas.save();
            canvas.scale(scale, scale, rect.centerX(), rect.centerY());
            paint.setAlpha((int) (200 * scale));
            canvas.drawBitmap(bitmap, null, rect, paint);
            canvas.restore();
        }
    }

    public void transform(Matrix matrix) {
        RectF rectF = new RectF(0, 0, size, size);
        // Shifts the square so (x, y) is its centre: size 16 at (100, 50) spans 92..108 by 42..58
        // before mapping.
        rectF.offsetTo(x - size / 2f, y - size / 2f);
        matrix.mapRect(rectF);
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }
}
