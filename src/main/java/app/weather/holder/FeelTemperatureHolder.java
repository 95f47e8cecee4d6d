/*
 * Detail card for feels-like temperature. The current feels-like value is the main number, with
 * today's minimum and maximum feels-like values below it. bindContent fills the card only when the
 * city has current weather, a 10-day list and a today entry from CityManager. Otherwise it returns
 * and leaves the card unchanged.
 */
package app.weather.holder;

import android.content.res.Resources;
import android.view.View;

import app.city.manager.CityManager;
import com.prisario.weather.activity.ChartListActivity;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;

import weather.local.weather.forecast.channel.R;

public class FeelTemperatureHolder extends DetailViewHolder {

    public FeelTemperatureHolder(View itemView) {
        super(itemView);
        final Resources resources = itemView.getContext().getResources();
        commonTitle.setText(resources.getString(R.string.feel_temperature_2));

        tipIcon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        // Opens the chart list for this city at index 0.
        ChartListActivity.start(view.getContext(), city, 0);
    }

    @Override
    protected void bindContent() {
        if (city == null || city.getCurrentWeather() == null) {
            return;
        }

        final CurrentWeather current = city.getCurrentWeather();
        // The 10-day list must exist before CityManager is asked for today's entry.
        if(city.getM10DayWeather()==null){
            return;
        }
        OneDayWeather oneDayWeather = CityManager.getInstance().getTodayWeather(city);
        if(oneDayWeather==null){
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        progressBar.hide();
        animatedIcon.setImageResourceAnimated(R.drawable.ic_feels_like_temperature_anim, true);
        numText.setText(WeatherUnits.getInstance().formatTemperature(current.getFeelTemperature(),false));
        // The unit label is left empty on this card.
        unitText.setText("");

        nameText1.setText(itemView.getContext().getResources().getString(R.string.min));
        subText1.setText(WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMinFeelTemperature(),false));

        nameText2.setText(itemView.getContext().getResources().getString(R.string.max));
        subText2.setText(WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMaxFeelTemperature(),false));


    }
}
