/*
 * Sunny weather scene layered over a vertical gradient: two static clouds, a halo that sways and
 * pulses, and three sunlight overlays whose brightness oscillates out of step. onLoad decodes six
 * bitmaps, and onResize positions each one through the base scene's matrix and maps the halo's
 * rotation pivot. drawForeground draws them in a fixed order each frame, and onRecycle releases
 * them. Each per-layer alpha is multiplied by the scene-wide alpha, so the whole scene fades as
 * one.
 */
package app.scene.sunny;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.prisario.weather.module.scene.base.BaseScene;
import com.prisario.weather.module.scene.base.BitmapLoader;
import com.prisario.weather.module.scene.base.Interpolation;

import weather.local.weather.forecast.channel.R;

public class SunnyScene extends BaseScene {

    private final Rect haloRect = new Rect();
    private final Rect sunlightRect1 = new Rect();
    private final Rect sunlightRect2 = new Rect();
    private final Rect sunlightRect3 = new Rect();
    private final Rect cloudRect1 = new Rect();
    private final Rect cloudRect2 = new Rect();
    private final PointF pivot = new PointF();
    private Bitmap cloudBitmap1, cloudBitmap2;
    private Bitmap haloBitmap;
    private Bitmap sunlightBitmap1, sunlightBitmap2, sunlightBitmap3;

    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        // Clouds use only the scene alpha, e.g. alpha 0.5 gives 127.
        paint.setAlpha((int) (alpha * 255));
        if (cloudBitmap1 != null && !cloudBitmap1.isRecycled())
            canvas.drawBitmap(cloudBitmap1, null, cloudRect1, paint);

        if (cloudBitmap2 != null && !cloudBitmap2.isRecycled())
            canvas.drawBitmap(cloudBitmap2, null, cloudRect2, paint);

        if (haloBitmap != null && !haloBitmap.isRecycled()) {
            // The halo angle swings between -10 and 30 degrees on a 30000-unit ping-pong cycle,
            // while its opacity pulses between 50 and 255 on a cycle half as long.
            float rotate = Interpolation.lerpFloat(getPingPongProgress(30000, true), -10, 30);
            paint.setAlpha(Interpolation.lerpInt(getPingPongProgress(15000, true), 50, 255));
            // Scaling by scene alpha after the pulse: a pulse of 200 at scene alpha 0.5 draws at
            // 100.
            paint.setAlpha((int) (alpha * paint.getAlpha()));
            canvas.save();
            // The save/restore pair around it confines the rotation to the halo.
            canvas.rotate(rotate, pivot.x, pivot.y);
            canvas.drawBitmap(haloBitmap, null, haloRect, paint);
            canvas.restore();
        }

        // One shared 5000-unit ping-pong value drives all three sunlight layers, so their phases
        // stay locked together.
        float sunlight = getPingPongProgress(5000, true);
        if (sunlightBitmap1 != null && !sunlightBitmap1.isRecycled()) {
            paint.setAlpha(Interpolation.lerpInt(sunlight, 10, 200));
            paint.setAlpha((int) (alpha * paint.getAlpha()));
            canvas.drawBitmap(sunlightBitmap1, null, sunlightRect1, paint);
        }

        if (sunlightBitmap2 != null && !sunlightBitmap2.isRecycled()) {
            // half a cycle out of phase with the first sunlight layer
            float fixed = sunlight + 0.5f;
            // Folds the shifted value back into 0..1: sunlight 0.8 becomes 1.3 and then 0.7, while
            // sunlight 0.2 stays 0.7.
            paint.setAlpha(Interpolation.lerpInt(fixed > 1f ? 2f - fixed : fixed, 10, 200));
            paint.setAlpha((int) (alpha * paint.getAlpha()));
            canvas.drawBitmap(sunlightBitmap2, null, sunlightRect2, paint);
        }

        if (sunlightBitmap3 != null && !sunlightBitmap3.isRecycled()) {
            // Mirror of the first layer: when layer one is brightest, this one is dimmest.
            paint.setAlpha(Interpolation.lerpInt(1 - sunlight, 10, 200));
            paint.setAlpha((int) (alpha * paint.getAlpha()));
            canvas.drawBitmap(sunlightBitmap3, null, sunlightRect3, paint);
        }
    }

    @Override
    protected GradientDrawable createDrawable() {
        // Two-stop top-to-bottom sky gradient; the colors are packed signed ARGB ints.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-15963445, -16761992});
    }

    @Override
    protected void onLoad(Context context) {
        super.onLoad(context);
        cloudBitmap1 = BitmapLoader.loadBitmap(context, R.raw.sunny_sprite_cloud_1);
        cloudBitmap2 = BitmapLoader.loadBitmap(context, R.raw.sunny_sprite_cloud_2);

        sunlightBitmap1 = BitmapLoader.loadBitmap(context, R.raw.sunny_sprite_sunlight_1);
        sunlightBitmap2 = BitmapLoader.loadBitmap(context, R.raw.sunny_sprite_sunlight_2);
        sunlightBitmap3 = BitmapLoader.loadBitmap(context, R.raw.sunny_sprite_sunlight_3);
        haloBitmap = BitmapLoader.loadBitmap(context, R.raw.sunny_sprite_halo2);
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        // Placement needs every bitmap's dimensions, so nothing is placed unless all six are
        // loaded and unrecycled; in that case the rectangles keep their previous values.
        if (cloudBitmap1 == null || cloudBitmap1.isRecycled() || cloudBitmap2 == null || cloudBitmap2.isRecycled() || sunlightBitmap1 == null || sunlightBitmap1.isRecycled() || haloBitmap == null || haloBitmap.isRecycled() || sunlightBitmap2 == null || sunlightBitmap2.isRecycled() || sunlightBitmap3 == null || sunlightBitmap3.isRecycled())
            return;
        // Each layer is sized from its bitmap and placed with a fixed coordinate pair through the
        // scene matrix, so all layers scale together with the view.
        cloudRect1.set(getTransformedRect(matrix, cloudBitmap1.getWidth(), cloudBitmap1.getHeight(), 356, 94));
        cloudRect2.set(getTransformedRect(matrix, cloudBitmap2.getWidth(), cloudBitmap2.getHeight(), 448, 470));
        haloRect.set(getTransformedRect(matrix, haloBitmap.getWidth(), haloBitmap.getHeight(), 277, 337));
        sunlightRect1.set(getTransformedRect(matrix, sunlightBitmap1.getWidth(), sunlightBitmap1.getHeight(), 320, 337));
        sunlightRect2.set(getTransformedRect(matrix, sunlightBitmap2.getWidth(), sunlightBitmap2.getHeight(), 320, 337));
        sunlightRect3.set(getTransformedRect(matrix, sunlightBitmap3.getWidth(), sunlightBitmap3.getHeight(), 320, 337));
        // The pivot is the mapped point (1, 1), recomputed on each resize so the halo turns about
        // the same scene point at any size.
        mapPoint(matrix, pivot, 1, 1);
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        recycleBitmap(cloudBitmap1);
        recycleBitmap(cloudBitmap2);
        recycleBitmap(haloBitmap);
        recycleBitmap(sunlightBitmap1);
        recycleBitmap(sunlightBitmap2);
        recycleBitmap(sunlightBitmap3);
    }
}
