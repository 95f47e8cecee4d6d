package com.prisario.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.ListUtils;

import app.weather.icon.IconManager;
import app.weather.icon.WidgetIcons;

import weather.local.weather.forecast.channel.R;

/**
 * Content of the 4x1 widget, drawn off-screen into the widget's bitmap: background, current icon,
 * temperature and phrase, city name with the location marker, and today's range.
 */
public class Widget4x1View extends FrameLayout {
    protected City mCity;
    protected final AppCompatImageView mBackground;
    protected final AppCompatImageView mCurrentWeatherIcon;
    protected final TextView mCurrentTemp;
    protected final TextView mCurrentPhrase;
    protected final AppCompatImageView mLocationIcon;
    protected final TextView mCityName;
    protected final TextView mMaxMinTemp;

    public Widget4x1View(Context context) {
        this(context, null);
    }

    public Widget4x1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, getLayoutId(), this);
        mBackground = findViewById(R.id.widget_background);
        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCurrentTemp = findViewById(R.id.current_temp);
        mCurrentPhrase = findViewById(R.id.current_phrase);
        mLocationIcon = findViewById(R.id.location);
        mCityName = findViewById(R.id.city_name);
        mMaxMinTemp = findViewById(R.id.max_min_temp);
    }

    protected int getLayoutId() {
        return R.layout.widget4x1_view;
    }

    /**
     * Key of the CHANGE_SKIN background preference: the provider's class name.
     */
    protected String getWidgetKey() {
        return Widget4x1.class.getName();
    }

    /**
     * Binds the city (a null city leaves the views empty) and lays the view out at its own size,
     * which the provider reads to pick the layout and size the bitmap.
     */
    public void setCity(City city, int width, int height) {
        mCity = city;
        mBackground.setImageResource(WidgetIcons.getWidgetBackground(getWidgetKey(), city));
        if (city != null) {
            CurrentWeather currentWeather = city.getCurrentWeather();
            if (currentWeather != null) {
                mCurrentWeatherIcon.setImageResource(IconManager.getInstance().getWidgetIconResource(currentWeather.getWeatherIcon()));
                mCurrentTemp.setText(WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false));
                mCurrentPhrase.setText(currentWeather.getWeatherPhrase());
            }
            mLocationIcon.setVisibility(city.isLocation() ? VISIBLE : GONE);
            mCityName.setText(city.getCityName());
            if (ListUtils.getSize(city.getM10DayWeather()) > 0) {
                mMaxMinTemp.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(city.getM10DayWeather().get(0), true, 1));
            }
        }
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
