/*
 * Fills the sunset-glow widget view from a City. The constructors look up the child views once,
 * after BaseView's constructor has run. setCity writes the current icon, temperature, phrase,
 * today's date, city name and location marker into those views, then hands the city to BaseView.
 * getBackgroundRatio is static so SunsetGlowStyle can choose a layout without building a view.
 */
package com.prisario.weather.widget.style;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.ListUtils;

import app.weather.icon.WidgetIcons;

import weather.local.weather.forecast.channel.R;

public class SunsetGlowView extends BaseView {
    private final AppCompatImageView mCurrentWeatherIcon;
    private final TextView mCurrentTemp;
    private final AppCompatImageView mLocationIcon;
    private final TextView mCityName;
    private final TextView mDate;
    private final TextView mCurrentPhrase;

    public SunsetGlowView(Context context) {
        this(context, null);
    }

    public SunsetGlowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunsetGlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These lookups depend on BaseView's constructor having already added the child views;
        // findViewById returns null for an id that is not present.
        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCurrentTemp = findViewById(R.id.current_temp);
        mLocationIcon = findViewById(R.id.location);
        mCityName = findViewById(R.id.city_name);
        mDate = findViewById(R.id.date);
        mCurrentPhrase = findViewById(R.id.current_phrase);
    }


    /**
     * The same constant is read by SunsetGlowStyle.getLayoutId and passed to isLandLayout, so
     * changing it shifts when the land layout is chosen.
     */
    public static float getBackgroundRatio() {
        return 0.56875F;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_sunset_glow_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_sunset_glow_view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setCity(City city, int cellWidth, int cellHeight) {
        this.mCity = city;
        // With a null city nothing is written, the child views keep their earlier content, and
        // super.setCity still runs with null.
        if (mCity != null) {
            CurrentWeather currentWeather = mCity.getCurrentWeather();
            // Without current weather, the icon, temperature and phrase keep their old values,
            // while the date, city name and location marker below still update.
            if (currentWeather != null) {
                int iconRes = WidgetIcons.getWidgetIconStyleOne(currentWeather.getWeatherIcon());
                mCurrentWeatherIcon.setImageResource(iconRes);
                String temp = WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false);
                mCurrentTemp.setText(temp);
                mCurrentPhrase.setText(currentWeather.getWeatherPhrase());
            }

            // Only forecast day 0 is used, and only for the date line; the size check skips it
            // when the list has no entries.
            if (ListUtils.getSize(city.getM10DayWeather()) >= 1) {
                OneDayWeather oneDayWeather = city.getM10DayWeather().get(0);
                String date = DateUtils.formatDateSlashWeek(oneDayWeather.getDate(), mCity);
                mDate.setText(date);
            }

            mLocationIcon.setVisibility(mCity.isLocation() ? VISIBLE : GONE);
            mCityName.setText(mCity.getCityName());
        }
        // Runs last, after the child views are filled, with the same city now stored in mCity.
        super.setCity(mCity, cellWidth, cellHeight);
    }
}
