/*
 * Moves a bitmap along a Path. The constructor measures the path once. setMatrix fixes the drawn
 * size by mapping a size-by-size square through a transform. draw turns a 0–1 progress into a
 * distance along the path, maps that point through the same matrix and moves the rectangle's
 * top-left corner there. Alpha is re-randomized between 80 and 255 on every draw, which gives a
 * flicker. setMatrix must run before draw; until then draw does nothing.
 */
package app.scene.sunny;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prisario.weather.module.scene.base.Interpolation;

import java.util.Random;

public class PathSprite {

    private final Rect rect;
    private final Random random;
    /**
     * Measured once at construction and multiplied by progress in draw, so progress 0.5 on a
     * 200-unit path samples the point 100 units along.
     */
    private final float pathLength;
    private Matrix matrix;
    private final float[] position;
    private final PathMeasure pathMeasure;
    private final int size;

    private PathSprite(Random random, Path path, int size) {
        this.random = random;
        rect = new Rect();
        pathMeasure = new PathMeasure(path, false);
        pathLength = pathMeasure.getLength();
        position = new float[2];
        this.size = size;
    }

    public static PathSprite create(Path path) {
        Random random = new Random();
        // Sprite edge of 16 units before transformation.
        return new PathSprite(random, path, 16);
    }

    public void draw(Canvas canvas, Bitmap bitmap, float progress, Paint paint) {
        if (matrix == null || bitmap == null || bitmap.isRecycled())
            return;

        paint.setAlpha(Interpolation.lerpInt(random.nextFloat(), 80, 255));
        // getPosTan fills position in path coordinates, and mapPoints then converts it in place
        // into canvas coordinates.
        pathMeasure.getPosTan(pathLength * progress, position, null);
        matrix.mapPoints(position);

        // Only the corner moves while the size set by setMatrix stays, so the bitmap's top-left,
        // not its centre, follows the path.
        rect.offsetTo((int) position[0], (int) position[1]);
        canvas.drawBitmap(bitmap, null, rect, paint);
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        RectF rectF = new RectF(0, 0, size, size);
        // mapRect gives the transformed bounds, so a matrix scaling by 2 turns the 16 by 16 square
        // into 32 by 32, truncated to ints.
        matrix.mapRect(rectF);
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }
}
