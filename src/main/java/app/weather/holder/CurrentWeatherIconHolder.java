/*
 * Extends the current-weather card with a center-cropped animated icon for the current weather
 * code, set after the parent refresh. When no current weather exists, the icon keeps its previous
 * image. Taps on the icon open the current weather screen, and other taps go to the parent's
 * dispatch unless WeatherUtils.isNotTabletDevice() is true.
 */
package app.weather.holder;

import android.view.View;
import android.widget.ImageView;

import app.weather.icon.IconManager;

import com.prisario.weather.activity.CurrentWeatherActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.animation.AnimationDrawableView;

import weather.local.weather.forecast.channel.R;

public class CurrentWeatherIconHolder extends CurrentWeatherHolder {

    private final AnimationDrawableView currentWeatherIcon;

    public CurrentWeatherIconHolder(View itemView) {
        super(itemView);
        currentWeatherIcon = itemView.findViewById(R.id.current_weather_icon);
        currentWeatherIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        currentWeatherIcon.setOnClickListener(this);
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        if (city != null && city.getCurrentWeather() != null) {
            BaseWeather currentWeather = city.getCurrentWeather();
            currentWeatherIcon.setImageResourcePro(IconManager.getInstance().getIconForCode(currentWeather.getWeatherIcon()));
        }
    }

    @Override
    public void onClick(View v) {
        // This guard covers every click, including the parent's routes, because super.onClick is
        // reached only after it.
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        if (v.getId() == R.id.current_weather_icon) {
            CurrentWeatherActivity.start((BaseActivity) itemView.getContext(), city);
        } else {
            super.onClick(v);
        }
    }
}
