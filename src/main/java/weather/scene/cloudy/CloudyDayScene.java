/*
 * Daytime cloudy scene that keeps all of CloudyScene's cloud drawing and only swaps its background
 * gradient.
 */
package weather.scene.cloudy;

import android.graphics.drawable.GradientDrawable;

public class CloudyDayScene extends CloudyScene {

    @Override
    protected GradientDrawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff0c6acb, 0xff003b78});
    }
}
