/*
 * Draws a night sky over a dark gradient: an optional moon, a looping meteor streak, sixty
 * twinkling stars and four sprites that loop along cubic paths. The paths and their sprites are
 * built once in the constructor, while onLoad loads the four bitmaps and rebuilds the star list.
 * onResize then hands the base matrix to the streak, each star and each path sprite and places the
 * moon, so it must follow onLoad for the stars and moon to be placed. drawForeground reads the
 * base scene's timers each frame, and onRecycle drops the stars and releases the bitmaps.
 */
package app.scene.sunny;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.prisario.weather.utils.ModeChecks;

import com.prisario.weather.module.scene.base.BaseScene;
import com.prisario.weather.module.scene.base.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class SunnyScene2 extends BaseScene {

    private Bitmap starSprite;
    private Bitmap meteorSprite;
    private Bitmap glowwormSprite;
    private Bitmap moonSprite;

    private final List<Sparkle> stars = new ArrayList<>();
    private final Streak shootingStar = Streak.create();
    private final Rect moonRect = new Rect();

    private final List<PathSprite> glowworms = new ArrayList<>();

    /**
     * Built once here rather than in onLoad, so onRecycle leaves these four path sprites in place.
     */
    public SunnyScene2() {
        glowworms.add(PathSprite.create(trailPathA()));
        glowworms.add(PathSprite.create(trailPathB()));
        glowworms.add(PathSprite.create(trailPathC()));
        glowworms.add(PathSprite.create(trailPathD()));
    }

    /**
     * Two cubic segments that end back at the start point, so the sprite loops without a jump; the
     * raw coordinates are used as they are here, and the matrix reaches the sprite later through
     * setMatrix in onResize.
     */
    private Path trailPathA() {
        Path path = new Path();
        path.moveTo(524, 1048);
        path.cubicTo(565, 1123, 678, 950, 706, 986);
        path.cubicTo(670, 1050, 563, 945, 524, 1048);
        return path;
    }

    /**
     * Starts at (520, 1044) but ends at (524, 1048), four units off its start on each axis.
     */
    private Path trailPathB() {
        Path path = new Path();
        path.moveTo(520, 1044);
        path.cubicTo(553, 1140, 798, 1202, 870, 1090);
        path.cubicTo(834, 962, 582, 957, 524, 1048);
        return path;
    }

    private Path trailPathC() {
        Path path = new Path();
        path.moveTo(500, 860);
        path.cubicTo(546, 902, 639, 811, 690, 846);
        path.cubicTo(645, 890, 573, 834, 500, 860);
        return path;
    }

    private Path trailPathD() {
        Path path = new Path();
        path.moveTo(783, 1118);
        path.cubicTo(708, 1102, 635, 1032, 632, 948);
        path.cubicTo(685, 961, 757, 1028, 783, 1118);
        return path;
    }

    @Override
    public void drawForeground(Canvas canvas, Paint paint) {
        paint.setAlpha((int) (alpha * 255));
        // Drawn first so the stars, meteor and path sprites paint over it, and only when
        // ModeChecks.isModeOne() returns true.
        if (moonSprite != null && !moonSprite.isRecycled() && ModeChecks.isModeOne()) {
            canvas.drawBitmap(moonSprite, null, moonRect, paint);
        }

        float progress = getLoopProgress(1500, 9000);
        shootingStar.draw(canvas, meteorSprite, progress, paint);
        for (int i = 0; i < stars.size(); i++) {
            Sparkle star = stars.get(i);
            // Each star gets its own phase offset i / 60, running from 0 to 59/60, so star 30 is
            // offset by 0.5 and the stars do not twinkle in step; with the list empty after
            // onRecycle the loop body never runs, so the division is never reached.
            progress = getPingPongProgressAt(5000, true, i / (float) stars.size());
            star.draw(canvas, starSprite, progress, paint);
        }

        // Each path sprite is shifted by an equal share of the cycle
        float time = getPingPongProgress(15000, false);
        for (PathSprite glowworm : glowworms) {
            // The shift is added before the first draw, so a base of 0.9 gives the four sprites
            // 1.15 wrapped to 0.15, then 0.4, 0.65 and 0.9; a value of exactly 1 is not wrapped.
            time += 1f / glowworms.size();
            if (time > 1) {
                time = time - 1;
            }
            glowworm.draw(canvas, glowwormSprite, time, paint);
        }
    }

    @Override
    protected GradientDrawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF020A26, 0xFF2D3A57});
    }

    @Override
    protected void onLoad(Context context) {
        starSprite = BitmapLoader.loadBitmap(context, R.raw.sunny_sprite_star);
        meteorSprite = BitmapLoader.loadBitmap(context, R.raw.sunny_sprite_meteor);
        glowwormSprite = BitmapLoader.loadBitmap(context, R.raw.sunny_sprite_glowworm);
        moonSprite = BitmapLoader.loadBitmap(context, R.raw.sunny_sprite_moon_night);

        // Cleared first so a repeated onLoad does not append a second set of sixty stars.
        stars.clear();
        // Raw coordinates; onResize passes matrix to each star's transform, so stars added here
        // are only placed once onResize runs afterwards.
        stars.add(Sparkle.create(684, 40, 18));
        stars.add(Sparkle.create(608, 54, 12));
        stars.add(Sparkle.create(218, 550, 24));
        stars.add(Sparkle.create(505, 618, 18));
        stars.add(Sparkle.create(630, 200, 11));
        stars.add(Sparkle.create(44, 606, 18));
        stars.add(Sparkle.create(512, 270, 8));
        stars.add(Sparkle.create(388, 316, 12));
        stars.add(Sparkle.create(140, 334, 24));
        stars.add(Sparkle.create(550, 366, 18));
        stars.add(Sparkle.create(208, 442, 11));
        stars.add(Sparkle.create(586, 468, 18));
        stars.add(Sparkle.create(420, 58, 18));
        stars.add(Sparkle.create(396, 76, 12));
        stars.add(Sparkle.create(416, 84, 24));
        stars.add(Sparkle.create(464, 98, 18));
        stars.add(Sparkle.create(456, 116, 11));
        stars.add(Sparkle.create(704, 100, 18));
        stars.add(Sparkle.create(322, 128, 18));
        stars.add(Sparkle.create(130, 156, 12));
        stars.add(Sparkle.create(204, 170, 24));
        stars.add(Sparkle.create(80, 200, 18));
        stars.add(Sparkle.create(388, 208, 11));
        stars.add(Sparkle.create(670, 212, 18));
        stars.add(Sparkle.create(306, 240, 18));
        stars.add(Sparkle.create(322, 240, 12));
        stars.add(Sparkle.create(146, 262, 24));
        stars.add(Sparkle.create(700, 266, 18));
        stars.add(Sparkle.create(174, 270, 11));
        stars.add(Sparkle.create(356, 274, 18));
        stars.add(Sparkle.create(626, 282, 18));
        stars.add(Sparkle.create(586, 294, 12));
        stars.add(Sparkle.create(66, 308, 24));
        stars.add(Sparkle.create(28, 324, 18));
        stars.add(Sparkle.create(300, 324, 11));
        stars.add(Sparkle.create(24, 342, 8));
        stars.add(Sparkle.create(118, 338, 18));
        stars.add(Sparkle.create(138, 354, 12));
        stars.add(Sparkle.create(334, 358, 24));
        stars.add(Sparkle.create(90, 148, 18));
        stars.add(Sparkle.create(210, 366, 11));
        stars.add(Sparkle.create(242, 220, 18));
        stars.add(Sparkle.create(48, 380, 18));
        stars.add(Sparkle.create(278, 388, 12));
        stars.add(Sparkle.create(464, 418, 24));
        stars.add(Sparkle.create(686, 422, 18));
        stars.add(Sparkle.create(66, 426, 11));
        stars.add(Sparkle.create(296, 438, 18));
        stars.add(Sparkle.create(10, 480, 18));
        stars.add(Sparkle.create(56, 484, 12));
        stars.add(Sparkle.create(356, 488, 24));
        stars.add(Sparkle.create(436, 492, 18));
        stars.add(Sparkle.create(278, 500, 11));
        stars.add(Sparkle.create(360, 532, 18));
        stars.add(Sparkle.create(578, 564, 18));
        stars.add(Sparkle.create(522, 568, 12));
        stars.add(Sparkle.create(682, 584, 24));
        stars.add(Sparkle.create(582, 598, 18));
        stars.add(Sparkle.create(456, 600, 11));
        stars.add(Sparkle.create(586, 700, 18));
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        shootingStar.resize(matrix, width, height);
        for (Sparkle star : stars) {
            star.transform(matrix);
        }

        for (PathSprite glowworm : glowworms) {
            glowworm.setMatrix(matrix);
        }

        if (moonSprite != null && !moonSprite.isRecycled()) {
            // The moon's x comes from scaleForScreenAspect(560), cast to int, while y stays fixed
            // at 300; when the moon sprite is missing or recycled this is skipped and moonRect is
            // left unchanged.
            moonRect.set(getTransformedRect(matrix, moonSprite.getWidth(), moonSprite.getHeight(), (int) scaleForScreenAspect(560), 300));
        }
    }

    @Override
    protected void onRecycle() {
        // The star list is emptied here and refilled by the next onLoad, unlike the path sprites
        // and streak, which persist.
        stars.clear();
        recycleBitmap(starSprite);
        recycleBitmap(meteorSprite);
        recycleBitmap(glowwormSprite);
        recycleBitmap(moonSprite);
    }
}
