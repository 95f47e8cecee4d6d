/*
 * Fills the precipitation detail card from the city's current-hour forecast. The headline shows
 * the amount and unit, the first row the chance of precipitation, and the second row the current
 * relative humidity. Binding returns early and leaves the card unchanged when the city, its
 * current weather, its 24-hour list or the current-hour entry is missing. A tap opens the chart
 * list on the rainfall chart.
 */
package app.weather.holder;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import app.city.manager.CityManager;
import com.prisario.weather.activity.ChartListActivity;
import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.ListUtils;

import weather.local.weather.forecast.channel.R;

public class PrecipitationViewHolder extends DetailViewHolder {
    public PrecipitationViewHolder(@NonNull View itemView) {
        super(itemView);
        commonTitle.setText(itemView.getContext().getResources().getString(R.string.precipitation));
        // The tip icon that the parent sets up is hidden on this card.
        tipIcon.setVisibility(View.GONE);
    }


    @Override
    protected void bindContent() {
        if (city == null || city.getCurrentWeather() == null) return;
        CurrentWeather currentWeather = city.getCurrentWeather();
        // The current-hour entry is looked up for a city with 24-hour data, so a list of size zero
        // ends binding here.
        if (ListUtils.getSize(city.getM24HoursWeather()) == 0) {
            return;
        }
        BaseWeather currentHourWeather = CityManager.getInstance().getCurrentHourWeather(city);
        if (currentHourWeather == null) {
            return;
        }

        // The content is shown and the progress bar hidden only once every data check has passed.
        contentView.setVisibility(View.VISIBLE);
        progressBar.hide();
        if (ModeChecks.isModeSix()) {
            animatedIcon.setImageResourceStill(R.drawable.ic_precipitation_still);
        } else {
            animatedIcon.setImageResourceAnimated(R.drawable.ic_precipitation_anim, true);
        }
        numText.setText(WeatherUnits.getInstance().formatPrecipitationWithUnit(currentHourWeather.getPrecipitation(), false));
        // The unit label comes from the same WeatherUnits instance that formats the figure, so
        // number and label follow one unit setting.
        unitText.setText(WeatherUnits.getInstance().getPrecipitationUnit());


        nameText1.setText(itemView.getContext().getResources().getString(R.string.precipitation1));
        // Precipitation probability comes from the current hour, but the humidity below comes from
        // the current weather, so the two rows can describe different moments.
        subText1.setText(itemView.getContext().getResources().getString(R.string.percent_format,
            currentHourWeather.getPrecipitationProbability()));

        nameText2.setText(itemView.getContext().getResources().getString(R.string.humidity));
        subText2.setText(itemView.getContext().getResources().getString(R.string.percent_format,
            currentWeather.getRelativeHumidity()));
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored whenever isNotTabletDevice returns true.
        if (WeatherUtils.isNotTabletDevice()) return;

            // Mode six names the chart by string and casts the context to Activity; other modes
            // pass index 2 with the plain context.
            if (ModeChecks.isModeSix()) {
                ChartListActivity.start((Activity) v.getContext(), this.city, "chart_rainfall");
            } else {
                ChartListActivity.start(v.getContext(), this.city, 2);
            }
    }

}
