/*
 * Draws an icy scene: a flat fill, one ice sprite near the top left, one on the right, and a
 * second copy of the top-left sprite lower down. All three use opacity 155 scaled by the scene
 * alpha, and the top-left draws use screen blending. Rectangles are computed in onResize only when
 * both bitmaps are live, and every draw checks for a null or recycled bitmap first.
 */
package app.weather.scene.snow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.prisario.weather.module.scene.base.BaseScene;
import com.prisario.weather.module.scene.base.BitmapLoader;

import weather.local.weather.forecast.channel.R;

public class SnowScene extends BaseScene {
    private Bitmap leftTopBitmap;
    private Bitmap rightBitmap;
    private final Rect leftTopRect = new Rect();
    private final Rect rightRect = new Rect();
    private final Rect lowerRect = new Rect();

    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        super.drawForeground(canvas, paint);
        paint.setAlpha((int) (155 * alpha));
        if (leftTopBitmap != null && !leftTopBitmap.isRecycled()) {
            // The screen mode is never cleared. Once set, it stays on the shared paint for the
            // right sprite and for anything drawn with this paint afterwards, including a
            // subclass's layers.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            canvas.drawBitmap(leftTopBitmap, null, leftTopRect, paint);
        }
        if (rightBitmap != null && !rightBitmap.isRecycled()) {
            canvas.drawBitmap(rightBitmap, null, rightRect, paint);
        }
        // the left-top sprite is drawn a second time lower on the screen
        if (leftTopBitmap != null && !leftTopBitmap.isRecycled()) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            canvas.drawBitmap(leftTopBitmap, null, lowerRect, paint);
        }
    }

    /**
     * Equal stops give a flat fill.
     */
    @Override
    protected GradientDrawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {-0xe5a67c, -0xe5a67c});
    }

    @Override
    protected void onLoad(Context context) {
        super.onLoad(context);
        leftTopBitmap = BitmapLoader.loadBitmap(context, R.raw.ice_sprite_left_top);
        rightBitmap = BitmapLoader.loadBitmap(context, R.raw.ice_sprite_right);
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        if (leftTopBitmap != null && !leftTopBitmap.isRecycled() && rightBitmap != null && !rightBitmap.isRecycled()) {
            leftTopRect.set(getTransformedRect(matrix, leftTopBitmap.getWidth(), leftTopBitmap.getHeight(), 64, 186));
            rightRect.set(getTransformedRect(matrix, rightBitmap.getWidth(), rightBitmap.getHeight(), 750, 640));
            // Unlike the other two rectangles, this x position passes through scaleForScreenAspect
            // before the transform.
            lowerRect.set(getTransformedRect(matrix, leftTopBitmap.getWidth(), leftTopBitmap.getHeight(), (int) scaleForScreenAspect(940), 451));
        }
    }

    @Override
    protected void onRecycle() {
        recycleBitmap(leftTopBitmap);
        recycleBitmap(rightBitmap);
    }
}
