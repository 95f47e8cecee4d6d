/*
 * Keeps the overcast scene's drifting clouds and backdrop and only replaces the background with a
 * two-color top-to-bottom gradient.
 */
package app.weather.scene.overcast;

import android.graphics.drawable.GradientDrawable;

public class CloudyScene extends OvercastScene {
    @Override
    protected GradientDrawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {-0xa3a09e, -0xc4bab3});
    }
}
