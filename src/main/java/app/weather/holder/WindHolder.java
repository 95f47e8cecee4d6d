/*
 * Detail card for wind: the current speed with its unit, the matching force level, gust speed and
 * level on one line, and the direction name. A click on the tip icon or the first sub-layout opens
 * the wind level dialog, and one on the second sub-layout opens the direction dialog for the city.
 * Any other click goes to the chart list. bindContent returns early when the city or its current
 * weather is missing.
 */
package app.weather.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prisario.weather.activity.ChartListActivity;
import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;

import app.ui.dialog.WindDirectionDialog;
import app.ui.dialog.WindLevelDialog;
import weather.local.weather.forecast.channel.R;

public class WindHolder extends DetailViewHolder {

    public WindHolder(View itemView) {
        super(itemView);
        commonTitle.setText(itemView.getContext().getResources().getString(R.string.wind));
        tipIcon.setVisibility(View.VISIBLE);
        // The second value line holds the force level.
        txtLayout2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        int id = view.getId();
        // The tip icon and the first sub-layout share the wind level dialog.
        if (id == R.id.common_tip_icon || id == R.id.item_sub_layout1) {
            new WindLevelDialog(itemView.getContext()).show();
        } else if(id == R.id.item_sub_layout2) {
            new WindDirectionDialog(itemView.getContext(), city).show();
        }else {
            // Mode six opens the live chart list with "chart_wind";
            // other modes open ChartListActivity with 1.
            Context context = view.getContext();
            if (ModeChecks.isModeSix()) {
                ChartListActivity.start((Activity) context, city, "chart_wind");
            } else {
                ChartListActivity.start(context, city, 1);
            }
        }
    }


    @Override
    protected void bindContent() {
        if (city == null || city.getCurrentWeather() == null) {
            return;
        }

        final BaseWeather current = city.getCurrentWeather();
        contentView.setVisibility(View.VISIBLE);
        progressBar.hide();
        if (ModeChecks.isModeSix()) {
            animatedIcon.setImageResourceStill(R.drawable.ic_wind_still);
        } else {
            animatedIcon.setImageResourceAnimated(R.drawable.ic_wind_anim, true);
        }

        numText.setText(WeatherUnits.getInstance().formatWindSpeedFull(current.getWindSpeed(),false,false));
        unitText.setText(WeatherUnits.getInstance().getWindSpeedUnit());

        // The level comes from the same speed value through getWindSpeedLevel.
        numText2.setText(String.valueOf(WeatherUnits.getInstance().getWindSpeedLevel(current.getWindSpeed())));
        String unit2 = itemView.getContext().getResources().getString(R.string.force);
        unitText2.setText(unit2);

        nameText1.setText(itemView.getContext().getResources().getString(R.string.gust));
        String windGustFull = WeatherUnits.getInstance().formatWindSpeedFull(current.getWindGust(),true,false);
        String windGustLevel = String.valueOf(WeatherUnits.getInstance().getWindSpeedLevel(current.getWindGust()));
        // The gust line joins the formatted gust, the force word and the gust level with single
        // spaces, giving text of the form gust, space, force, space, level.
        subText1.setText(new StringBuilder(windGustFull).append(" ").append(unit2).append(" ").append(windGustLevel));

        nameText2.setText(itemView.getContext().getResources().getString(R.string.direct));
        // The direction comes as a ready-made name from the weather object.
        subText2.setText(current.getWindDirectionName());
    }
}
