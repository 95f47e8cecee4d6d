/*
 * Native ad card like NativeAdHolder that can be dragged in every mode except mode four.
 */
package app.weather.holder;

import android.view.View;

import com.prisario.weather.utils.ModeChecks;

public class NativeAdWideHolder extends NativeAdHolder {
    public NativeAdWideHolder(View itemView) {
        super(itemView);
    }

    @Override
    public boolean isDraggable() {
        return !ModeChecks.isModeFour();
    }
}
