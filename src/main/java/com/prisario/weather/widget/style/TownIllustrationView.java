/*
 * Fills the town-illustration widget view using the realistic icon set. It shows the current icon
 * and temperature, city name, location marker and two forecast rows. When the forecast has at
 * least one day, the first row shows day 0 labelled with the localized today string and a short
 * time. The second row shows day 1 if it exists, and otherwise repeats day 0. setCity then hands
 * the city to BaseView.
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

public class TownIllustrationView extends BaseView {
    private final AppCompatImageView mCurrentWeatherIcon;
    private final TextView mCurrentTemp;
    private final AppCompatImageView mLocationIcon;
    private final TextView mCityName;
    private final AppCompatImageView mWeatherIcon1;
    private final TextView mDate1;
    private final TextView mTemp1;
    private final AppCompatImageView mWeatherIcon2;
    private final TextView mDate2;
    private final TextView mTemp2;

    public TownIllustrationView(Context context) {
        this(context, null);
    }

    public TownIllustrationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TownIllustrationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCurrentTemp = findViewById(R.id.current_temp);
        mLocationIcon = findViewById(R.id.location);
        mCityName = findViewById(R.id.city_name);
        mWeatherIcon1 = findViewById(R.id.weather_icon_1);
        mDate1 = findViewById(R.id.weather_date_1);
        mTemp1 = findViewById(R.id.weather_temp_1);
        mWeatherIcon2 = findViewById(R.id.weather_icon_2);
        mDate2 = findViewById(R.id.weather_date_2);
        mTemp2 = findViewById(R.id.weather_temp_2);
    }

    /**
     * Equals 482 / 640 = 0.753125; TownIllustrationStyle passes it to isLandLayout.
     */
    public static float getBackgroundRatio() {
        return 482f / 640f;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_town_illustration_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_town_illustration_view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setCity(City city, int cellWidth, int cellHeight) {
        this.mCity = city;
        if (mCity != null) {
            CurrentWeather currentWeather = mCity.getCurrentWeather();
            // Without current weather, the icon and temperature keep their earlier content.
            if (currentWeather != null) {
                int iconRes = WidgetIcons.getWidgetIconStyleRealistic(currentWeather.getWeatherIcon());
                mCurrentWeatherIcon.setImageResource(iconRes);
                String temp = WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false);
                mCurrentTemp.setText(temp);
            }

            mLocationIcon.setVisibility(mCity.isLocation() ? VISIBLE : GONE);
            mCityName.setText(mCity.getCityName());


            // Both forecast rows sit inside this check, so an empty forecast leaves both rows
            // untouched.
            if (ListUtils.getSize(city.getM10DayWeather()) >= 1) {
                OneDayWeather oneDayWeather = city.getM10DayWeather().get(0);
                int iconRes = WidgetIcons.getWidgetIconStyleRealistic(oneDayWeather.getDaytimeWeather().getWeatherIcon());
                mWeatherIcon1.setImageResource(iconRes);
                String date1 = DateUtils.formatTimeShort(oneDayWeather.getDate(), mCity, false);
                // Joins the localized today string and the short time with a single space.
                mDate1.setText(getResources().getString(R.string.today) + " " + date1);
                mTemp1.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(oneDayWeather, false, 0));

                // With only one day, oneDayWeather and iconRes still hold day 0, so the second row
                // repeats today's icon, date and temperatures. With two or more days it shows day
                // 1.
                if (ListUtils.getSize(city.getM10DayWeather()) >= 2) {
                    oneDayWeather = city.getM10DayWeather().get(1);
                    iconRes = WidgetIcons.getWidgetIconStyleRealistic(oneDayWeather.getDaytimeWeather().getWeatherIcon());
                    mWeatherIcon2.setImageResource(iconRes);
                } else {
                    mWeatherIcon2.setImageResource(iconRes);
                }
                // Runs after both branches, so it formats whichever day oneDayWeather ended on:
                // day 1, or day 0 when only one day exists.
                String date2 = DateUtils.formatWeekMonthDay(oneDayWeather.getDate(), mCity);
                mDate2.setText(date2);
                mTemp2.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(oneDayWeather,false, 0));
            }
        }
        // Runs last, after the child views are filled, with the stored city even when it is null.
        super.setCity(mCity, cellWidth, cellHeight);
    }
}
