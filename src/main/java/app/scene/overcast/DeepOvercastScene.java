/*
 * Gives OvercastScene's drifting cloud a darker two-color top-to-bottom gradient background.
 */
package app.scene.overcast;

import android.graphics.drawable.GradientDrawable;

public class DeepOvercastScene extends OvercastScene {

    @Override
    protected GradientDrawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF17242C, 0xFF3D4454});
    }
}
