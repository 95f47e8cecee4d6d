/*
 * Card showing a multi-day wind chart. The unit label is set once in the constructor from the
 * current wind-speed unit, wrapped in brackets. The chart becomes visible once the city's 10-day
 * list is non-empty.
 */
package app.weather.holder;

import android.view.View;
import android.widget.TextView;

import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.view.chart.DaysWindView;
import com.lb.library.ListUtils;

import weather.local.weather.forecast.channel.R;

public class DaysWindHolder extends WeatherCardHolder {
    private final DaysWindView daysWindView;

    public DaysWindHolder(View itemView) {
        super(itemView);
        daysWindView = itemView.findViewById(R.id.days_wind_view);
        // Read only here, so a later unit change shows only in a newly built holder.
        final String unit = itemView.getContext().getResources().getString(R.string.brackets_format, WeatherUnits.getInstance().getWindSpeedUnit());
        ((TextView) itemView.findViewById(R.id.wind_unit)).setText(unit);
    }

    @Override
    public boolean isDraggable() {
        // Draggable in every mode except mode four.
        return !ModeChecks.isModeFour();
    }

    @Override
    public void updateContent() {
        // Without daily data, the chart and the progress bar are left as they were.
        if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
            daysWindView.setVisibility(View.VISIBLE);
            progressBar.hide();
            daysWindView.setData(city, city.getM10DayWeather());
        }
    }
}
