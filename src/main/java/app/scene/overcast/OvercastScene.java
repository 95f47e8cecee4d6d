/*
 * Animates a cloud sprite drifting across a top-to-bottom gradient, plus a copy drawn 80 units
 * lower and half a cycle out of phase. onLoad loads the sprite after the base load, onResize sizes
 * cloudRect from the base matrix, and onRecycle releases the bitmap after the base recycle. The
 * null and isRecycled checks skip drawing and sizing when the sprite failed to load or has been
 * released.
 */
package app.scene.overcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.prisario.weather.module.scene.base.BaseScene;
import com.prisario.weather.module.scene.base.Interpolation;
import com.prisario.weather.module.scene.base.BitmapLoader;

import weather.local.weather.forecast.channel.R;

public class OvercastScene extends BaseScene {

    private Bitmap cloudSprite;
    private final Rect cloudRect = new Rect();
    private final Rect cloudDrawRect = new Rect();

    public OvercastScene() {
        // 65000 is half of the 130000 period that drawForeground passes to getPingPongProgress.
        setElapsedTime(65000);
    }

    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        paint.setAlpha((int) (alpha * 255));
        if (cloudSprite != null && !cloudSprite.isRecycled()) {
            float progress = getPingPongProgress(130000, false);
            // lerpInt takes width as one end and minus the larger of cloud and screen width as the
            // other, so at that end the cloud sits wholly left of the screen.
            int left = Interpolation.lerpInt(progress, width, -Math.max(cloudRect.width(), width));
            // Reset from cloudRect each frame, since the offsets below move cloudDrawRect.
            cloudDrawRect.set(cloudRect);
            cloudDrawRect.offsetTo(left, cloudDrawRect.top);
            canvas.drawBitmap(cloudSprite, null, cloudDrawRect, paint);

            // Extra clouds half a cycle ahead and behind, moved further down
            float nextProgress = progress + 0.5f;
            // Only one extra copy is drawn per frame: progress 0.3 gives 0.8 here and -0.2 below,
            // so just this branch runs, and at exactly 0.5 neither branch runs.
            if (nextProgress < 1) {
                left = Interpolation.lerpInt(nextProgress, width, -Math.max(cloudRect.width(), width));
                cloudDrawRect.offsetTo(left, cloudDrawRect.top + 80);
                canvas.drawBitmap(cloudSprite, null, cloudDrawRect, paint);
            }
            float previousProgress = progress - 0.5f;
            if (previousProgress > 0) {
                left = Interpolation.lerpInt(previousProgress, width, -Math.max(cloudRect.width(), width));
                cloudDrawRect.offsetTo(left, cloudDrawRect.top + 80);
                canvas.drawBitmap(cloudSprite, null, cloudDrawRect, paint);
            }
        }
    }

    @Override
    protected GradientDrawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF0C6ACB, 0xFF003B78});
    }

    @Override
    protected void onLoad(Context context) {
        super.onLoad(context);
        cloudSprite = BitmapLoader.loadBitmap(context, R.raw.overcast_sprite_cloud);
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        if (cloudSprite != null && !cloudSprite.isRecycled()) {
            // Needs onLoad to have run first; otherwise cloudRect keeps its old or empty bounds.
            cloudRect.set(getTransformedRect(matrix, cloudSprite.getWidth(), cloudSprite.getHeight(), 325, 223));
        }
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        recycleBitmap(cloudSprite);
    }
}
