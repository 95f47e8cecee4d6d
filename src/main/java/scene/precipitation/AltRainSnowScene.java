/*
 * The same rain and snow scene as its parent, with only a different background gradient.
 */
package scene.precipitation;

import android.graphics.drawable.GradientDrawable;

public class AltRainSnowScene extends RainSnowScene {

    @Override
    protected GradientDrawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-15260628, -12762028});
    }
}
