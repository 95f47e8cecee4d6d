/*
 * Renders a city's weather with the current temperature drawn as separate digit images and a minus
 * image rather than as text. It also shows the condition phrase, city name, today's date, and two
 * forecast slots. setCity fills every view directly, with no adapter.
 * WidgetUtils.analysisTempString splits the temperature into a sign entry and digits, and
 * getWidgetNumberMetal turns each digit into an image resource. MetalStyle reads the static
 * background ratio to choose between its two layouts.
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
import com.prisario.weather.widget.WidgetUtils;
import com.lb.library.ListUtils;

import app.weather.icon.WidgetIcons;

import weather.local.weather.forecast.channel.R;

public class MetalView extends BaseView {
    private final AppCompatImageView mCurrentWeatherIcon;
    /**
     * The sign and three digit places; setCity shows only as many places as the temperature needs.
     */
    private final AppCompatImageView mCurrentTempMinus;
    private final AppCompatImageView mCurrentTempHundred;
    private final AppCompatImageView mCurrentTempTen;
    private final AppCompatImageView mCurrentTempBit;
    private final TextView mCurrentPhrase;
    private final AppCompatImageView mLocationIcon;
    private final TextView mCityName;
    private final TextView mDate;
    private final AppCompatImageView mWeatherIcon1;
    private final TextView mDate1;
    private final TextView mTemp1;
    private final AppCompatImageView mWeatherIcon2;
    private final TextView mDate2;
    private final TextView mTemp2;

    public MetalView(Context context) {
        this(context, null);
    }

    public MetalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MetalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCurrentTempMinus = findViewById(R.id.current_temp_minus);
        mCurrentTempHundred = findViewById(R.id.current_temp_hundred);
        mCurrentTempTen = findViewById(R.id.current_temp_ten);
        mCurrentTempBit = findViewById(R.id.current_temp_bit);
        mCurrentPhrase = findViewById(R.id.current_phrase);

        mLocationIcon = findViewById(R.id.location);
        mCityName = findViewById(R.id.city_name);
        mDate = findViewById(R.id.date);

        mWeatherIcon1 = findViewById(R.id.weather_icon_1);
        mDate1 = findViewById(R.id.weather_date_1);
        mTemp1 = findViewById(R.id.weather_temp_1);

        mWeatherIcon2 = findViewById(R.id.weather_icon_2);
        mDate2 = findViewById(R.id.weather_date_2);
        mTemp2 = findViewById(R.id.weather_temp_2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_metal_view;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setCity(City city, int widgetWidth, int widgetHeight) {
        // Assigned before the null check, so the field matches the last call even when city is
        // null.
        mCity = city;

        if (city != null) {
            CurrentWeather currentWeather = city.getCurrentWeather();
            if (currentWeather != null) {
                mCurrentWeatherIcon.setImageResource(WidgetIcons.getWidgetIconStyleMetal(currentWeather.getWeatherIcon()));

                // First entry decides the minus sign, the rest are the digits
                int[] temps = WidgetUtils.analysisTempString(currentWeather.getTemperature());
                // A first entry of 1 hides the minus image; any other value shows it.
                mCurrentTempMinus.setVisibility(temps[0] == 1 ? GONE : VISIBLE);
                // The length is one more than the digit count. For example {1, 7} shows only the
                // units image with 7, {0, 1, 2} shows the minus, tens 1 and units 2, and four
                // entries fill hundreds, tens and units. Any other length matches no case, so the
                // digit images keep their earlier visibility and images.
                switch (temps.length) {
                    case 2:
                        mCurrentTempHundred.setVisibility(GONE);
                        mCurrentTempTen.setVisibility(GONE);
                        mCurrentTempBit.setVisibility(VISIBLE);
                        mCurrentTempBit.setImageResource(WidgetUtils.getWidgetNumberMetal(temps[1]));
                        break;
                    case 3:
                        mCurrentTempHundred.setVisibility(GONE);
                        mCurrentTempTen.setVisibility(VISIBLE);
                        mCurrentTempBit.setVisibility(VISIBLE);
                        mCurrentTempTen.setImageResource(WidgetUtils.getWidgetNumberMetal(temps[1]));
                        mCurrentTempBit.setImageResource(WidgetUtils.getWidgetNumberMetal(temps[2]));
                        break;
                    case 4:
                        mCurrentTempHundred.setVisibility(VISIBLE);
                        mCurrentTempTen.setVisibility(VISIBLE);
                        mCurrentTempBit.setVisibility(VISIBLE);
                        mCurrentTempHundred.setImageResource(WidgetUtils.getWidgetNumberMetal(temps[1]));
                        mCurrentTempTen.setImageResource(WidgetUtils.getWidgetNumberMetal(temps[2]));
                        mCurrentTempBit.setImageResource(WidgetUtils.getWidgetNumberMetal(temps[3]));
                        break;
                }
                mCurrentPhrase.setText(currentWeather.getWeatherPhrase());
            }

            mLocationIcon.setVisibility(city.isLocation() ? VISIBLE : GONE);
            mCityName.setText(city.getCityName());

            // The date header and the first slot both come from the first daily entry; with no
            // daily entries the date and both slots keep their earlier content.
            if (ListUtils.getSize(city.getM10DayWeather()) >= 1) {
                OneDayWeather oneDayWeather = city.getM10DayWeather().get(0);
                mDate.setText(DateUtils.formatDateSlashWeek(oneDayWeather.getDate(), city));
                mWeatherIcon1.setImageResource(WidgetIcons.getWidgetIconStyleMetal(oneDayWeather.getDaytimeWeather().getWeatherIcon()));
                mDate1.setText(DateUtils.formatDayMonthSlash(oneDayWeather.getDate(), city));
                mTemp1.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(oneDayWeather, false, 1));

                // With exactly one daily entry, oneDayWeather still holds day 0, so the second
                // slot shows the first day's icon and date.
                if (ListUtils.getSize(city.getM10DayWeather()) >= 2) {
                    oneDayWeather = city.getM10DayWeather().get(1);
                    mWeatherIcon2.setImageResource(WidgetIcons.getWidgetIconStyleMetal(oneDayWeather.getDaytimeWeather().getWeatherIcon()));
                    mDate2.setText(DateUtils.formatDayMonthSlash(oneDayWeather.getDate(), city));
                } else {
                    mWeatherIcon2.setImageResource(WidgetIcons.getWidgetIconStyleMetal(oneDayWeather.getDaytimeWeather().getWeatherIcon()));
                    mDate2.setText(DateUtils.formatDayMonthSlash(oneDayWeather.getDate(), city));
                }
                // Uses whichever day oneDayWeather holds after the branch: the second day when
                // there is one, otherwise the first.
                mTemp2.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(oneDayWeather, false, 1));
            }
        }
        // Runs last, and also when city is null.
        super.setCity(city, widgetWidth, widgetHeight);
    }

    /**
     * A plain literal rather than a pixel fraction; MetalStyle passes it to isLandLayout together
     * with the widget size.
     */
    public static float getBackgroundRatio() {
        return 0.4265625f;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_metal_bg;
    }
}
