/*
 * Rain and snow scene: a faint cloud plus 100 falling particles over a flat gradient background.
 * onLoad decodes the cloud and three particle bitmaps and reads the screen density. The first
 * onResize with a loaded cloud places it and builds the particles, and each drawForeground
 * advances and draws every particle. onRecycle empties the particle list so the next resize
 * rebuilds it.
 */
package scene.precipitation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.prisario.weather.module.scene.base.BaseScene;
import com.prisario.weather.module.scene.base.BitmapLoader;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class RainSnowScene extends BaseScene {

    private Rect cloudRect = new Rect();
    private Bitmap cloudBitmap;
    private Bitmap snowBitmap1, snowBitmap2, snowBitmap3;
    private List<WeatherFlake> flakes = new ArrayList<>();
    private float density;

    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        // The cloud is drawn at no more than 40 of 255 alpha, scaled by scene alpha; the particles
        // then set their own alpha.
        paint.setAlpha((int) (alpha * 40));
        if (cloudBitmap != null && !cloudBitmap.isRecycled())
            canvas.drawBitmap(cloudBitmap, null, cloudRect, paint);

        // Each draw also moves its flake, so particle motion is tied to the frame rate; the
        // current width and height are passed, not the ones used at creation.
        for (WeatherFlake flake : flakes)
            flake.draw(canvas, width, height, paint);
    }

    @Override
    public long getFrameDelay() {
        // WeatherFlake speeds are distances per draw, so this delay sets how fast particles appear
        // to fall.
        return 40;
    }

    @Override
    protected GradientDrawable createDrawable() {
        // Both stops are the same color, giving a flat fill.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-15050364, -15050364});
    }

    @Override
    protected void onLoad(Context context) {
        // Stored to scale particle sizes when the flakes are created.
        density = DensityUtils.getDensity(context);
        cloudBitmap = BitmapLoader.loadBitmap(context, R.raw.rain_sprite_cloud);
        snowBitmap1 = BitmapLoader.loadBitmap(context, R.raw.snow_sprite_snow_1);
        snowBitmap2 = BitmapLoader.loadBitmap(context, R.raw.snow_sprite_snow_2);
        snowBitmap3 = BitmapLoader.loadBitmap(context, R.raw.snow_sprite_snow_3);
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        // Without the cloud bitmap, neither cloud placement nor particle creation happens.
        if (cloudBitmap == null || cloudBitmap.isRecycled())
            return;
        cloudRect.set(getTransformedRect(matrix, cloudBitmap.getWidth(), cloudBitmap.getHeight(), 360, 235));
        // Built only once; later resizes keep the existing flakes, whose starting positions came
        // from the first width and height.
        if (flakes.isEmpty()) {
            for (int i = 0; i < 100; i++) {
                // Indices 0–32 give 33 rain drops with the first bitmap, 33–49 give 17 snow flakes
                // with the third, and 50–99 give 50 rain drops with the second.
                if (i < 33)
                    flakes.add(WeatherFlake.createRain(snowBitmap1, width, height, density));
                else if (i < 50)
                    flakes.add(WeatherFlake.createSnow(snowBitmap3, width, height, density));
                else
                    flakes.add(WeatherFlake.createRain(snowBitmap2, width, height, density));
            }
        }
    }

    @Override
    protected void onRecycle() {
        // Clearing the list lets onResize build fresh particles once the bitmaps are reloaded.
        flakes.clear();
        recycleBitmap(cloudBitmap);
        recycleBitmap(snowBitmap1);
        recycleBitmap(snowBitmap2);
        recycleBitmap(snowBitmap3);
    }
}
