/*
 * Night fog scene: FogScene's drawing over a gradient whose bottom color matches the night fog
 * background color.
 */
package weather.scene.fog;

import android.graphics.drawable.GradientDrawable;

public class FogNightScene extends FogScene {
    @Override
    protected GradientDrawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff292e39, 0xff111e25});
    }
}
