/*
 * Detail card for visibility: the formatted value and its unit, a second line chosen by the type
 * of the current-weather object, and cloud cover as a percent. CurrentWeatherWo, CurrentWeatherBit
 * and CurrentWeatherOpen show pressure; any other type shows ceiling through m_format. bindContent
 * returns early when the city or its current weather is missing. Clicks open the chart list.
 */
package app.weather.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prisario.weather.activity.ChartListActivity;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.CurrentWeatherBit;
import com.prisario.weather.entity.CurrentWeatherOpen;
import com.prisario.weather.entity.CurrentWeatherWo;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;

import weather.local.weather.forecast.channel.R;

public class VisibilityHolder extends DetailViewHolder {

    public VisibilityHolder(View itemView) {
        super(itemView);
        commonTitle.setText(itemView.getContext().getResources().getString(R.string.visibility));
        tipIcon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        // Mode six opens the live chart list with
        // "chart_visible"; other modes open ChartListActivity with 3.
        Context context = view.getContext();
        if (ModeChecks.isModeSix()) {
            ChartListActivity.start((Activity) context, city, "chart_visible");
        } else {
            ChartListActivity.start(context, city, 3);
        }
    }

    @Override
    protected void bindContent() {
        if (city == null || city.getCurrentWeather() == null) {
            return;
        }

        final CurrentWeather current = city.getCurrentWeather();
        contentView.setVisibility(View.VISIBLE);
        progressBar.hide();
        // Mode six uses a still icon; the other modes use the animated one.
        if (ModeChecks.isModeSix()) {
            animatedIcon.setImageResourceStill(R.drawable.ic_visibility_still);
        } else {
            animatedIcon.setImageResourceAnimated(R.drawable.ic_visibility_anim, true);
        }
        numText.setText(WeatherUnits.getInstance().formatVisibilityRaw(current.getVisibility(),false));
        unitText.setText(WeatherUnits.getInstance().getVisibilityUnit());

        if(current instanceof CurrentWeatherWo
                || current instanceof CurrentWeatherBit
                || current instanceof CurrentWeatherOpen
        ){
            nameText1.setText(itemView.getContext().getResources().getString(R.string.pressure));
            subText1.setText(WeatherUnits.getInstance().formatPressure(current.getPressure()));
        }else {
            nameText1.setText(itemView.getContext().getResources().getString(R.string.ceiling));
            // Ceiling is cast to int, so the fraction is dropped; for example, 1520.7 shows as
            // 1520.
            subText1.setText(itemView.getContext().getString(R.string.m_format, (int) current.getCeiling()));
        }
        nameText2.setText(itemView.getContext().getResources().getString(R.string.cloud_cover));
        // Cloud cover is passed as is to percent_format.
        subText2.setText(itemView.getContext().getString(R.string.percent_format, current.getCloudCover()));


    }
}
