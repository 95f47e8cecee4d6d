/*
 * Shows the current UV index on a card. UVIView draws the value, and the level text and tip icon
 * take the colour the view reports for it. Data is read in refreshContent after the base refresh,
 * and nothing changes if the city or its current weather is missing. In mode four the drag handle
 * is hidden and the card is not draggable. A tap on the tip row opens a UV level dialog, and any
 * other tap opens the UV chart.
 */
package app.weather.holder;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.activity.ChartListActivity;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.utils.AqiTextUtil;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.UVIView;

import weather.local.weather.forecast.channel.R;

public class UviViewHolder extends WeatherCardHolder {
    private final UVIView uviView;
    private final TextView uviLevelText;
    private final AppCompatImageView uviTipIcon;


    public UviViewHolder(@NonNull View itemView) {
        super(itemView);
        uviView = itemView.findViewById(R.id.uni_view);
        uviLevelText = itemView.findViewById(R.id.uvi_level);
        itemView.findViewById(R.id.ll_tip).setOnClickListener(this);
        uviTipIcon = itemView.findViewById(R.id.uvi_tip_img);
        commonTitle.setText(R.string.ultraviolet);
        // Hiding the drag icon matches isDraggable returning false in the same mode, so the two
        // must change together.
        if (ModeChecks.isModeFour()) {
            dragIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isDraggable() {
        return !ModeChecks.isModeFour();
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        if (city == null) return;
        CurrentWeather currentWeather = city.getCurrentWeather();
        if (currentWeather == null) return;

        contentView.setVisibility(View.VISIBLE);
        progressBar.hide();
        int value = currentWeather.getUVIndexValue();
        // The colour is read from uviView after setData, so the text and the icon tint follow the
        // colour for this value.
        uviView.setData(value);
        uviLevelText.setText(AqiTextUtil.getUviLevelText(itemView.getContext(), value));
        uviLevelText.setTextColor(uviView.getCurColor());
        // SRC_IN paints the icon entirely in that colour while keeping its shape.
        uviTipIcon.setColorFilter(uviView.getCurColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onClick(View v) {
        if (WeatherUtils.isNotTabletDevice()) return;

        // The tip row gets its own dialog. Every other view id opens the chart list, by name with
        // an Activity cast in mode six and by index 4 otherwise.
        if (v.getId() == R.id.ll_tip) {
            WeatherUtils.showUviLevelDialog(itemView.getContext());
        } else {
            if (ModeChecks.isModeSix()) {
                ChartListActivity.start((Activity) v.getContext(), this.city, "chart_uvi");
            } else {
                ChartListActivity.start(itemView.getContext(), this.city, 4);
            }
        }
    }
}
