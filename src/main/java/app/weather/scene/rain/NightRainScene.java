/*
 * Adds a static cloud sprite on top of the rain scene and reports night, which makes the base
 * class pick the night gradient and the night ripple sprite. Every hook calls its super version
 * first. As a result the rain layers load, size and recycle together with the cloud, and the cloud
 * is drawn over the streaks and ripples.
 */
package app.weather.scene.rain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.prisario.weather.module.scene.base.BitmapLoader;

import weather.local.weather.forecast.channel.R;

public class NightRainScene extends RainScene {
    private Bitmap cloudBitmap;
    private final Rect cloudRect = new Rect();

    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        super.drawForeground(canvas, paint);
        // Cloud opacity is 180 out of 255, scaled by the scene alpha.
        paint.setAlpha((int) (180 * alpha));
        if (cloudBitmap != null && !cloudBitmap.isRecycled()) {
            canvas.drawBitmap(cloudBitmap, null, cloudRect, paint);
        }
    }

    @Override
    protected void onLoad(Context context) {
        super.onLoad(context);
        cloudBitmap = BitmapLoader.loadBitmap(context, R.raw.rain_sprite_cloud);
    }

    @Override
    protected void onResize(int width, int height) {
        super.onResize(width, height);
        if (cloudBitmap != null && !cloudBitmap.isRecycled()) {
            cloudRect.set(getTransformedRect(matrix, cloudBitmap.getWidth(), cloudBitmap.getHeight(), 360, 235));
        }
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        recycleBitmap(cloudBitmap);
    }

    @Override
    protected boolean isNight() {
        return true;
    }
}
