/*
 * Fills the first technology widget view, where the current temperature is drawn as separate digit
 * images instead of text. setCity splits the temperature with WidgetUtils.analysisTempString and
 * uses the first entry to choose a blank or minus image. The remaining entries become digit
 * images. It then fills the phrase, city name and location marker. From forecast day 0 it fills
 * today's date, high, low, weekday, icon and daily range. Finally the city goes to
 * BaseView.setCity.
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

public class Technology1View extends BaseView {
    private final AppCompatImageView mCurrentWeatherIcon;
    /**
     * Holds the sign slot, followed by hundreds, tens and units slots; setCity shows only as many
     * digit slots as the split temperature needs.
     */
    private final AppCompatImageView mCurrentTempMinus;
    private final AppCompatImageView mCurrentTempHundred;
    private final AppCompatImageView mCurrentTempTen;
    private final AppCompatImageView mCurrentTempBit;
    private final TextView mCurrentPhrase;
    private final AppCompatImageView mLocationIcon;
    private final TextView mCityName;
    private final TextView mDate;
    private final TextView mCurrentMaxTemp;
    private final TextView mCurrentMinTemp;
    private final AppCompatImageView mWeatherIcon1;
    private final TextView mDate1;
    private final TextView mTemp1;

    public Technology1View(Context context) {
        this(context, null);
    }

    public Technology1View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Technology1View(Context context, AttributeSet attrs, int defStyleAttr) {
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
        mCurrentMaxTemp = findViewById(R.id.current_max_temp);
        mCurrentMinTemp = findViewById(R.id.current_min_temp);
        mWeatherIcon1 = findViewById(R.id.weather_icon_1);
        mDate1 = findViewById(R.id.weather_date_1);
        mTemp1 = findViewById(R.id.weather_temp_1);
    }

    /**
     * Read by Technology1Style.getLayoutId for isLandLayout, so changing it changes which layout
     * that style picks.
     */
    public static float getBackgroundRatio() {
        return 0.44375F;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_technology_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_technology1_view;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setCity(City city, int cellWidth, int cellHeight) {
        this.mCity = city;
        if (mCity != null) {
            CurrentWeather currentWeather = mCity.getCurrentWeather();
            if (currentWeather != null) {
                int iconRes = WidgetIcons.getWidgetIconStyleOne(currentWeather.getWeatherIcon());
                mCurrentWeatherIcon.setImageResource(iconRes);
                // Entry 0 acts as a sign flag and each later entry is passed to
                // getWidgetNumberTechnology. The array length is therefore one more than the
                // number of digit slots used.
                int[] digits = WidgetUtils.analysisTempString(currentWeather.getTemperature());
                // A flag of exactly 1 shows the blank image; any other value shows the minus
                // image.
                mCurrentTempMinus.setImageResource(digits[0] == 1 ? R.drawable.widget_number_04_space : R.drawable.widget_number_04_minus);
                // Length 2 shows only the units slot, 3 adds tens and 4 adds hundreds. For
                // example, {1, 2, 5} hides hundreds, puts 2 in tens and 5 in units, and shows the
                // blank sign. Any other length matches no case and leaves all digit slots as they
                // were.
                switch (digits.length) {
                    case 2:
                        // GONE rather than INVISIBLE frees the hidden slots' space in the layout,
                        // so the visible digits sit together.
                        mCurrentTempHundred.setVisibility(GONE);
                        mCurrentTempTen.setVisibility(GONE);
                        mCurrentTempBit.setVisibility(VISIBLE);
                        mCurrentTempBit.setImageResource(WidgetUtils.getWidgetNumberTechnology(digits[1]));
                        break;
                    case 3:
                        mCurrentTempHundred.setVisibility(GONE);
                        mCurrentTempTen.setVisibility(VISIBLE);
                        mCurrentTempBit.setVisibility(VISIBLE);
                        mCurrentTempTen.setImageResource(WidgetUtils.getWidgetNumberTechnology(digits[1]));
                        mCurrentTempBit.setImageResource(WidgetUtils.getWidgetNumberTechnology(digits[2]));
                        break;
                    case 4:
                        mCurrentTempHundred.setVisibility(VISIBLE);
                        mCurrentTempTen.setVisibility(VISIBLE);
                        mCurrentTempBit.setVisibility(VISIBLE);
                        mCurrentTempHundred.setImageResource(WidgetUtils.getWidgetNumberTechnology(digits[1]));
                        mCurrentTempTen.setImageResource(WidgetUtils.getWidgetNumberTechnology(digits[2]));
                        mCurrentTempBit.setImageResource(WidgetUtils.getWidgetNumberTechnology(digits[3]));
                        break;
                }
                mCurrentPhrase.setText(currentWeather.getWeatherPhrase());
            }
            // These lines run whether or not current weather exists, so the name and marker track
            // the city even when the current block is stale.
            mLocationIcon.setVisibility(mCity.isLocation() ? VISIBLE : GONE);
            mCityName.setText(mCity.getCityName());

            // The header date, high and low and the single forecast row below all come from entry
            // 0, so today's data appears twice in different formats.
            if (ListUtils.getSize(city.getM10DayWeather()) >= 1) {
                OneDayWeather oneDayWeather = city.getM10DayWeather().get(0);
                String date = DateUtils.formatDateSlashWeek(oneDayWeather.getDate(), mCity);
                mDate.setText(date);
                String maxTemp = WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMaxTemperature(), false);
                mCurrentMaxTemp.setText(maxTemp);
                String minTemp = WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMinTemperature(), false);
                mCurrentMinTemp.setText(minTemp);

                int iconRes = WidgetIcons.getWidgetIconStyleOne(oneDayWeather.getDaytimeWeather().getWeatherIcon());
                mWeatherIcon1.setImageResource(iconRes);
                // In standard date patterns, EEEE is the full weekday name, unlike the
                // slash-and-week format used for the header date.
                String date1 = DateUtils.formatWithPattern(oneDayWeather.getDate(), "EEEE", mCity);
                mDate1.setText(date1);
                mTemp1.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(oneDayWeather, false, 1));
            }
        }
        // Called after all child views are written, including when city is null.
        super.setCity(mCity, cellWidth, cellHeight);
    }
}
