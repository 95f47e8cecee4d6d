/*
 * Card showing a multi-day rain probability chart built from the city's daily list. It can be
 * dragged except in mode four. updateContent shows the chart, hides the progress bar and passes
 * the data only when a city with at least one daily entry is bound. Otherwise no view is changed,
 * and the progress bar stays as it was.
 */
package app.weather.holder;

import android.view.View;

import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.view.chart.DaysRainProbabilityView;
import com.lb.library.ListUtils;

import weather.local.weather.forecast.channel.R;

public class RainProbabilityHolder extends WeatherCardHolder {

    private final DaysRainProbabilityView rainProbabilityView;

    public RainProbabilityHolder(View itemView) {
        super(itemView);
        rainProbabilityView = itemView.findViewById(R.id.days_rainfall_view);
        commonTitle.setText(itemView.getContext().getResources().getString(R.string.days_rainfall_probability));
    }

    @Override
    public boolean isDraggable() {
        return !ModeChecks.isModeFour();
    }

    @Override
    public void updateContent() {
        if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
            rainProbabilityView.setVisibility(View.VISIBLE);
            progressBar.hide();

            rainProbabilityView.setData(city, city.getM10DayWeather());
        }
    }
}
