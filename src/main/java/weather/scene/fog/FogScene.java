/*
 * Draws the fog foreground: a single fog bitmap slid sideways across the view, with a second copy
 * half a cycle out of phase, over a flat background. onLoad decodes the bitmap and onResize
 * computes its bounds from the base matrix. drawForeground offsets a scratch rect each frame, so
 * the stored bounds stay fixed.
 */
package weather.scene.fog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.prisario.weather.module.scene.base.BaseScene;
import com.prisario.weather.module.scene.base.BitmapLoader;
import com.prisario.weather.module.scene.base.Interpolation;

import weather.local.weather.forecast.channel.R;

public class FogScene extends BaseScene {
    private Bitmap fogBitmap;
    private final Rect fogBounds = new Rect();
    private final Rect drawBounds = new Rect();

    public FogScene() {
        setElapsedTime(40000);
    }


    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        // Fog draws at no more than 102 of 255 alpha, for example 51 when the scene alpha is 0.5.
        paint.setAlpha((int) (102 * alpha));


        if (fogBitmap != null && !fogBitmap.isRecycled()) {
            float progress = getPingPongProgress(120000, false);
            int x = Interpolation.lerpInt(progress, width, -Math.max(fogBounds.width(), width));
            drawBounds.set(fogBounds);
            drawBounds.offsetTo(x, drawBounds.top);
            canvas.drawBitmap(fogBitmap, null, drawBounds, paint);

            // extra copies half a cycle ahead and behind, each shifted up
            float nextProgress = progress + 0.5f;
            // As in the cloudy scene, only progress below 0.5 draws the copy ahead and only
            // progress above 0.5 draws the copy behind. The shift is therefore 50 pixels up from
            // fogBounds, never 100.
            if (nextProgress < 1f) {
                x = Interpolation.lerpInt(nextProgress, width, -Math.max(fogBounds.width(), width));
                drawBounds.offsetTo(x, drawBounds.top - 50);
                canvas.drawBitmap(fogBitmap, null, drawBounds, paint);
            }

            float previousProgress = progress - 0.5f;
            if (previousProgress > 0f) {
                x = Interpolation.lerpInt(previousProgress, width, -Math.max(fogBounds.width(), width));
                drawBounds.offsetTo(x, drawBounds.top -50);
                canvas.drawBitmap(fogBitmap, null, drawBounds, paint);
            }
        }

    }

    @Override
    protected GradientDrawable createDrawable() {
        // Both stops are equal, so the fill is flat; the color matches SceneFactory's daytime
        // background for icon 11.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff4f636e, 0xff4f636e});
    }

    @Override
    protected void onLoad(Context context) {
        fogBitmap = BitmapLoader.loadBitmap(context, R.raw.fog_sprite_cloud);
    }

    @Override
    public void onResize(int w, int h) {
        super.onResize(w, h);

        if (fogBitmap != null && !fogBitmap.isRecycled()) {
            fogBounds.set(
                    getTransformedRect(matrix, fogBitmap.getWidth(), fogBitmap.getHeight(), 360, 640));
        }
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        recycleBitmap(fogBitmap);
    }
}
