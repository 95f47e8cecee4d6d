/*
 * Adds nine twinkling stars to the ice scene, on the same two gradient colors the night rain scene
 * uses. Stars are placed once in the constructor and receive the scene matrix on every resize.
 * Each frame they are drawn after the ice sprites with one shared star bitmap. onRecycle empties
 * the list and only the constructor fills it, so a recycled instance draws no stars afterwards.
 */
package app.weather.scene.snow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import app.scene.sunny.Sparkle;

import com.prisario.weather.module.scene.base.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class SunnyScene extends SnowScene {
    private Bitmap starBitmap;
    private final List<Sparkle> stars = new ArrayList<>();

    public SunnyScene() {
        stars.add(Sparkle.create(105, 287, 26));
        stars.add(Sparkle.create(175, 387, 18));
        stars.add(Sparkle.create(98, 487, 14));
        stars.add(Sparkle.create(125, 587, 12));

        stars.add(Sparkle.create(286, 635, 16));
        stars.add(Sparkle.create(423, 564, 24));

        stars.add(Sparkle.create(578, 458, 18));
        stars.add(Sparkle.create(658, 752, 14));

        stars.add(Sparkle.create(425, 466, 8));
    }

    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        // The stars go over the ice sprites, and the paint may still carry the screen blend mode
        // set there.
        super.drawForeground(canvas, paint);
        for (int i = 0; i < stars.size(); i++) {
            Sparkle star = stars.get(i);
            // each star is phase-shifted by its index so they don't twinkle in sync
            float t = getPingPongProgressAt(10000, true, (float) i / stars.size());
            star.draw(canvas, starBitmap, t, paint);
        }
    }

    @Override
    protected GradientDrawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {-0xe8dbd4, -0xc2bbac});
    }

    @Override
    protected void onLoad(Context context) {
        super.onLoad(context);
        starBitmap = BitmapLoader.loadBitmap(context, R.raw.sunny_sprite_star);
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        for (Sparkle star : stars) {
            star.transform(matrix);
        }
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        stars.clear();
    }

}
