/*
 * Native ad card with the same behaviour as NativeAdHolder, adding nothing.
 */
package app.weather.holder;

import android.view.View;

public class NativeAdSmallHolder extends NativeAdHolder {
    public NativeAdSmallHolder(View itemView) {
        super(itemView);
    }
}
