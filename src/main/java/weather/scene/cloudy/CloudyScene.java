/*
 * Draws the cloudy-weather foreground: one fixed cloud plus clouds that slide sideways over a
 * gradient background, all cut from a single sprite bitmap. onLoad decodes the sprite and derives
 * two crops from it, onResize turns each bitmap's size into screen bounds through the base matrix,
 * and drawForeground paints them every frame at an alpha scaled from the scene's alpha. onResize
 * needs onLoad to have run first, because bounds are computed only for live bitmaps. After
 * onRecycle, the drawing and sizing steps skip the recycled bitmaps.
 */
package weather.scene.cloudy;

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
import com.prisario.weather.utils.ModeChecks;

import weather.local.weather.forecast.channel.R;

public class CloudyScene extends BaseScene {
    private Bitmap cloudBitmap;
    private final Rect cloudBounds = new Rect();

    /**
     * The full sprite is the source of both crops, and it is drawn as a moving cloud itself only
     * when ModeChecks.isModeTwo() holds.
     */
    private Bitmap spriteBitmap;
    private final Rect spriteBounds = new Rect();
    /**
     * Scratch rect shared by the moving draws, so that offsetting it never alters the stored
     * bounds.
     */
    private final Rect drawBounds = new Rect();

    private Bitmap smallCloudBitmap;
    private final Rect smallCloudBounds = new Rect();


    public CloudyScene() {
        setElapsedTime(50000);
    }


    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        // Clouds draw at no more than half opacity: an alpha of 1 gives 128 and an alpha of 0.5
        // gives 64.
        paint.setAlpha((int) (128 * alpha));


        if (cloudBitmap != null && !cloudBitmap.isRecycled()) {
            canvas.drawBitmap(cloudBitmap, null, cloudBounds, paint);
        }

        if (ModeChecks.isModeTwo()) {
            if (spriteBitmap != null && !spriteBitmap.isRecycled()) {
                float progress = getPingPongProgress(150000, false);
                int x = Interpolation.lerpInt(progress, width, -Math.max(spriteBounds.width(), width));
                drawBounds.set(spriteBounds);
                drawBounds.offsetTo(x, drawBounds.top);
                canvas.drawBitmap(spriteBitmap, null, drawBounds, paint);
            }
        }

        if (smallCloudBitmap != null && !smallCloudBitmap.isRecycled()) {
            float progress = getPingPongProgress(180000, false);

            int x = Interpolation.lerpInt(progress, width, -Math.max(smallCloudBounds.width(), width));
            drawBounds.set(smallCloudBounds);
            drawBounds.offsetTo(x, drawBounds.top);
            canvas.drawBitmap(smallCloudBitmap, null, drawBounds, paint);

            // extra copies half a cycle ahead and behind, each shifted down
            float nextProgress = progress + 0.5f;
            // At most one extra copy can pass, because next < 1 needs progress < 0.5 and previous
            // > 0 needs progress > 0.5, so the 50-pixel shift is never applied twice. At progress
            // 0.3 the copy is drawn at 0.8, and at exactly 0.5 no copy is drawn.
            if (nextProgress < 1f) {
                int x2 = Interpolation.lerpInt(nextProgress, width, -Math.max(smallCloudBounds.width(), width));
                drawBounds.offsetTo(x2, drawBounds.top + 50);
                canvas.drawBitmap(smallCloudBitmap, null, drawBounds, paint);
            }


            float previousProgress = progress - 0.5f;
            if (previousProgress > 0f) {
                int x2 = Interpolation.lerpInt(previousProgress, width, -Math.max(smallCloudBounds.width(), width));
                drawBounds.offsetTo(x2, drawBounds.top + 50);
                canvas.drawBitmap(smallCloudBitmap, null, drawBounds, paint);
            }
        }

    }

    @Override
    protected GradientDrawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff17242c, 0xff3d4454});
    }

    @Override
    protected void onLoad(Context context) {
        spriteBitmap = BitmapLoader.loadBitmap(context, R.raw.cloudy_sprite_cloud);
        // Both crops are taken from spriteBitmap, so the sprite must be loaded before this line.
        cloudBitmap = BitmapCropper.cropCenter(spriteBitmap, 1282, 618);
        smallCloudBitmap = BitmapCropper.cropFill(spriteBitmap, 1184, 570);
    }


    @Override
    public void onResize(int w, int h) {
        super.onResize(w, h);

        if (cloudBitmap != null && !cloudBitmap.isRecycled()) {
            cloudBounds.set(getTransformedRect(matrix, cloudBitmap.getWidth(), cloudBitmap.getHeight(), 178, 16));
        }

        // Sprite bounds are set only in mode two, matching the mode check in drawForeground.
        if (ModeChecks.isModeTwo()) {
            if (spriteBitmap != null && !spriteBitmap.isRecycled()) {
                spriteBounds.set(getTransformedRect(matrix, spriteBitmap.getWidth(), spriteBitmap.getHeight(), 197, 155));
            }
        }

        if (smallCloudBitmap != null && !smallCloudBitmap.isRecycled()) {
            smallCloudBounds.set(getTransformedRect(matrix, smallCloudBitmap.getWidth(), smallCloudBitmap.getHeight(), 360, 200));
        }
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        recycleBitmap(cloudBitmap);
        recycleBitmap(spriteBitmap);
        recycleBitmap(smallCloudBitmap);
    }
}
