/*
 * Renders an overcast sky with three layers: a flat fill, a half-opacity cloud backdrop, and a
 * cloud sprite that sweeps from the right edge off the left edge and back. A second copy of the
 * cloud runs half a cycle apart and lower down. Destination rectangles are computed in onResize
 * only while both bitmaps are loaded. The null and recycled checks make drawing skip the sprites
 * before onLoad and after onRecycle.
 */
package app.weather.scene.overcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.prisario.weather.module.scene.base.BaseScene;
import com.prisario.weather.module.scene.base.BitmapCropper;
import com.prisario.weather.module.scene.base.BitmapLoader;
import com.prisario.weather.module.scene.base.Interpolation;

import weather.local.weather.forecast.channel.R;

public class OvercastScene extends BaseScene {
    private Bitmap cloudBackdropBitmap;
    private Bitmap cloudBitmap;
    private final Rect backdropRect = new Rect();
    private final Rect cloudRect = new Rect();
    /**
     * Scratch rectangle reset from cloudRect every frame, so the horizontal offsets never build up
     * in cloudRect.
     */
    private final Rect cloudDrawRect = new Rect();

    public OvercastScene() {
        setElapsedTime(65000);
    }

    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        paint.setAlpha((int) (128 * alpha));
        if (cloudBackdropBitmap != null && !cloudBackdropBitmap.isRecycled()) {
            canvas.drawBitmap(cloudBackdropBitmap, null, backdropRect, paint);
        }
        paint.setAlpha((int) (255 * 0.4f * alpha));
        if (cloudBitmap != null && !cloudBitmap.isRecycled()) {
            float t1 = getPingPongProgress(130000, false);
            // A t1 of 0 puts the cloud's left edge at the right screen edge. A t1 of 1 moves it
            // far enough left to be fully off screen, even when the cloud is narrower than the
            // screen.
            int tx1 = Interpolation.lerpInt(t1, width, -Math.max(cloudRect.width(), width));
            cloudDrawRect.set(cloudRect);
            cloudDrawRect.offsetTo(tx1, cloudDrawRect.top);
            canvas.drawBitmap(cloudBitmap, null, cloudDrawRect, paint);
            // a second, lower copy half a cycle ahead or behind keeps the sky covered
            float t2 = t1 + 0.5f;
            // Exactly one of the two branches runs, except at t1 = 0.5, where neither does. For
            // example, t1 = 0.3 gives 0.8 here and -0.2 below, so only this copy draws; this also
            // keeps top + 80 from stacking to 160.
            if (t2 < 1) {
                int tx2 = Interpolation.lerpInt(t2, width, -Math.max(cloudRect.width(), width));
                cloudDrawRect.offsetTo(tx2, cloudDrawRect.top + 80);
                canvas.drawBitmap(cloudBitmap, null, cloudDrawRect, paint);
            }
            t2 = t1 - 0.5f;
            if (t2 > 0) {
                int tx2 = Interpolation.lerpInt(t2, width, -Math.max(cloudRect.width(), width));
                cloudDrawRect.offsetTo(tx2, cloudDrawRect.top + 80);
                canvas.drawBitmap(cloudBitmap, null, cloudDrawRect, paint);
            }
        }
    }

    @Override
    protected GradientDrawable createDrawable() {
        // Equal stops make a flat fill.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {-0xbc9778, -0xbc9778});
    }

    @Override
    protected void onLoad(Context context) {
        cloudBitmap = BitmapLoader.loadBitmap(context, R.raw.overcast_sprite_cloud);
        // Must follow the cloud load, since the crop is taken from cloudBitmap.
        cloudBackdropBitmap = BitmapCropper.cropCenter(cloudBitmap, 1242, 678);
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        if (cloudBackdropBitmap != null && !cloudBackdropBitmap.isRecycled() && cloudBitmap != null && !cloudBitmap.isRecycled()) {
            backdropRect.set(getTransformedRect(matrix, cloudBackdropBitmap.getWidth(), cloudBackdropBitmap.getHeight(), 360, 169));
            cloudRect.set(getTransformedRect(matrix, cloudBitmap.getWidth(), cloudBitmap.getHeight(), 325, 223));
        }
    }

    @Override
    protected void onRecycle() {
        recycleBitmap(cloudBackdropBitmap);
        recycleBitmap(cloudBitmap);
    }

}
