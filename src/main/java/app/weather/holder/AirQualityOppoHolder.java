/*
 * Air-quality card variant that replaces the container's children with an AirQualityViewOppo
 * scale. Each index change updates that scale and tints the label background with the scale's
 * current colour.
 */
package app.weather.holder;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.weather.view.aqi.AirQualityViewOppo;
import com.lb.library.DensityUtils;

public class AirQualityOppoHolder extends AirQualityHolder {
    private final AirQualityViewOppo airQualityView;

    public AirQualityOppoHolder(View itemView) {
        super(itemView);
        airQualityView = new AirQualityViewOppo(itemView.getContext());
        // The strip is 12dp tall, with a 12dp top margin and 24dp side margins, all converted to
        // pixels for this context.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(itemView.getContext(), 12));
        layoutParams.topMargin = DensityUtils.dp2px(itemView.getContext(), 12);
        layoutParams.leftMargin = DensityUtils.dp2px(itemView.getContext(), 24);
        layoutParams.rightMargin = DensityUtils.dp2px(itemView.getContext(), 24);
        airQualityView.setLayoutParams(layoutParams);
        container.removeAllViews();
        container.addView(airQualityView);
    }

    @Override
    protected void onAqiChanged(int aqi) {
        // setData is called before getCurColor is read, so the tint is taken after the scale has
        // the new value.
        airQualityView.setData(aqi);
        aqiTextBackground.setColorFilter(airQualityView.getCurColor(), PorterDuff.Mode.SRC_IN);
    }
}
