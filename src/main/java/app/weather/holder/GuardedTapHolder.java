/*
 * Drops every click when WeatherUtils.isNotTabletDevice() is true, and otherwise hands it
 * unchanged to WeatherIconHolder's handling.
 */
package app.weather.holder;

import android.view.View;

import com.prisario.weather.utils.WeatherUtils;

public class GuardedTapHolder extends WeatherIconHolder {
    public GuardedTapHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View v) {
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        super.onClick(v);
    }
}
