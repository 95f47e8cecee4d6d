/*
 * Adds a periodic lightning flash on top of the rain scene inherited from NightRainScene. The
 * lightning sprite is loaded after the parent's load, sized on resize from the base matrix and
 * released after the parent's recycle. Each frame the loop progress is folded into a short ramp,
 * eased by an AccelerateInterpolator and combined with the scene alpha to set the flash's opacity.
 */
package app.scene.thunder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;

import com.prisario.weather.module.scene.base.Interpolation;
import com.prisario.weather.module.scene.base.BitmapLoader;

import app.weather.scene.rain.NightRainScene;

import weather.local.weather.forecast.channel.R;

public class ThunderScene extends NightRainScene {

    private Bitmap lightningSprite;
    private Rect lightningRect = new Rect();
    private AccelerateInterpolator fadeInterpolator = new AccelerateInterpolator();

    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        // Rain is drawn first so the flash paints over it.
        super.drawForeground(canvas, paint);

        float progress = getLoopProgress(1000, 5000);
        if (progress <= 1.5f && lightningSprite != null && !lightningSprite.isRecycled()) {
            // Triangle wave over the cycle; only its lower half yields a visible flash
            if (progress < 0.5f) {
                // For progress 0.1 this gives 0.2, doubled below to 0.4 and eased to 0.16 before
                // lerpInt; progress 0.3 gives 0.6, which drops to 0 and leaves the flash unseen.
                progress = progress * 2;
            } else {
                progress = 1 - (progress - 0.5f) * 2;
            }
            if (progress < 0.5) progress *= 2;
            else progress = 0;
            paint.setAlpha(Interpolation.lerpInt(fadeInterpolator.getInterpolation(progress), 0, 255));
            // Applied after the flash alpha so the flash also fades with the scene alpha.
            paint.setAlpha((int) (alpha * paint.getAlpha()));
            canvas.drawBitmap(lightningSprite, null, lightningRect, paint);
        }
    }

    @Override
    protected void onLoad(Context context) {
        super.onLoad(context);
        lightningSprite = BitmapLoader.loadBitmap(context, R.raw.thunder_sprite_lightning);
    }

    @Override
    protected void onResize(int width, int height) {
        super.onResize(width, height);
        if (lightningSprite != null && !lightningSprite.isRecycled()) {
            lightningRect.set(getTransformedRect(matrix, lightningSprite.getWidth(), lightningSprite.getHeight(), lightningSprite.getWidth() / 2, lightningSprite.getHeight() / 2));
        }
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        recycleBitmap(lightningSprite);
    }

    @Override
    protected boolean isNight() {
        return true;
    }
}
