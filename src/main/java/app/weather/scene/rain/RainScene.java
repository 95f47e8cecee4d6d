/*
 * Base for the rain scenes: each frame it draws a flickering rain backdrop, eight falling streaks
 * and twenty ripples over the inherited background. Subclasses answer isNight, which picks both
 * the gradient colors and the ripple sprite. onResize fills the streak and ripple lists only while
 * they are empty and the backdrop bitmap is live, so particles are built once per load. onRecycle
 * clears them for the next load.
 */
package app.weather.scene.rain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.prisario.weather.module.scene.base.BaseScene;
import com.prisario.weather.module.scene.base.BitmapLoader;
import com.prisario.weather.module.scene.base.Interpolation;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public abstract class RainScene extends BaseScene {
    private Bitmap dropBitmap, backgroundBitmap;
    private Bitmap rippleBitmap;
    private final List<RainStreak> streaks = new ArrayList<>();
    private final List<RainRipple> ripples = new ArrayList<>();
    private Rect backgroundRect = new Rect();

    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        super.drawForeground(canvas, paint);

        // For the backdrop flicker, the ping-pong progress is mapped to an opacity of 0 to 0.6,
        // then scaled by the scene alpha. For example, progress 0.5 at scene alpha 1 gives 0.3,
        // which is a paint alpha of 76.
        paint.setAlpha((int) (255 * Interpolation.lerpFloat(getPingPongProgress(100, true), 0, 0.6f)));
        paint.setAlpha((int) (paint.getAlpha() * alpha));
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(backgroundBitmap, null, backgroundRect, paint);
        }

        // Each streak and ripple sets the paint alpha itself. They are drawn after the backdrop,
        // so they sit on top of it.
        for (RainStreak streak : streaks) {
            streak.draw(canvas, width, height, paint);
        }

        for (RainRipple ripple : ripples) {
            ripple.draw(canvas, width, height, paint);
        }
    }

    protected abstract boolean isNight();

    @Override
    protected GradientDrawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                isNight() ? new int[]{-0xe8dbd4, -0xc2bbac} : new int[]{-0xd2ad96, -0xd2ad96});
    }

    @Override
    protected void onLoad(Context context) {
        super.onLoad(context);
        dropBitmap = BitmapLoader.loadBitmap(context, R.raw.rain_sprite_rain);
        backgroundBitmap = BitmapLoader.loadBitmap(context, R.raw.rain_sprite_rain_bg);
        rippleBitmap = BitmapLoader.loadBitmap(context, isNight() ? R.raw.rain_sprite_ripple_night : R.raw.rain_sprite_ripple_day);
    }

    @Override
    protected void onResize(int width, int height) {
        super.onResize(width, height);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundRect.set(getTransformedRect(matrix, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), 360, 540));
            // Later resizes keep the existing particles. They still receive the current width and
            // height on every draw, so respawns follow the new size.
            if (streaks.isEmpty()) {
                for (int i = 0; i < 8; i++) {
                    streaks.add(RainStreak.create(dropBitmap, width, height));
                }
            }
            if (ripples.isEmpty()) {
                for (int i = 0; i < 20; i++) {
                    ripples.add(RainRipple.create(rippleBitmap, width, height));
                }
            }
        }
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        streaks.clear();
        ripples.clear();
        recycleBitmap(dropBitmap);
        recycleBitmap(backgroundBitmap);
        recycleBitmap(rippleBitmap);
    }

}
