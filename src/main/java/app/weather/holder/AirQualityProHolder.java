/*
 * Air-quality card variant that puts a full-width, 48dp-tall AirQualityViewPro scale in the
 * container as its only child. Each index change updates that scale and tints the label background
 * with its current colour.
 */
package app.weather.holder;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.weather.view.aqi.AirQualityViewPro;
import com.lb.library.DensityUtils;

public class AirQualityProHolder extends AirQualityHolder {
    private final AirQualityViewPro airQualityView;

    public AirQualityProHolder(View itemView) {
        super(itemView);
        airQualityView = new AirQualityViewPro(itemView.getContext());
        // Plain ViewGroup params, so this scale has no margins.
        airQualityView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(itemView.getContext(), 48)));
        container.removeAllViews();
        container.addView(airQualityView);
    }

    @Override
    protected void onAqiChanged(int aqi) {
        airQualityView.setData(aqi);
        aqiTextBackground.setColorFilter(airQualityView.getCurColor(), PorterDuff.Mode.SRC_IN);
    }
}
