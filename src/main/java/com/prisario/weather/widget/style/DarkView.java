/*
 * Shows one city's weather in a dark-styled widget view. setCity picks the current icon and splits
 * the current temperature into digit images with an optional minus image. It then sets the phrase
 * and city name and hands up to four forecast days to DaysAdapter. The constructor's four-column
 * grid lays those days out, and each DaysHolder binds one day's daytime icon, weekday and max/min
 * temperature. setCity stores the city in the shared mCity field before binding, because the
 * holders read that field to format weekdays.
 */
package com.prisario.weather.widget.style;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.widget.WidgetUtils;
import com.lb.library.ListUtils;

import app.weather.icon.WidgetIcons;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class DarkView extends BaseView {


    private final AppCompatImageView mCurrentWeatherIcon;
    private final TextView mCityName;
    private final TextView mCurrentPhrase;
    /**
     * Temperature image views: an optional minus sign followed by hundreds, tens and units digit
     * images, each shown or hidden by setCity.
     */
    private final AppCompatImageView mCurrentTempMinus;
    private final AppCompatImageView mCurrentTempHundred;
    private final AppCompatImageView mCurrentTempTen;
    private final AppCompatImageView mCurrentTempBit;

    private final DaysAdapter mDaysAdapter;

    public DarkView(Context context) {
        this(context, null);
    }

    public DarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Views are looked up right after super(...), so each id must already exist among this view's
     * children at that point; otherwise the field holds null and setCity would fail on it.
     */
    public DarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCityName = findViewById(R.id.city_name);
        mCurrentPhrase = findViewById(R.id.current_phrase);
        mCurrentTempMinus = findViewById(R.id.current_temp_minus);
        mCurrentTempHundred = findViewById(R.id.current_temp_hundred);
        mCurrentTempTen = findViewById(R.id.current_temp_ten);
        mCurrentTempBit = findViewById(R.id.current_temp_bit);

        RecyclerView daysRecycler = findViewById(R.id.days_recycler);
        // Four columns match the four days setCity requests, so the days fill at most one row.
        daysRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        mDaysAdapter = new DaysAdapter(getContext());
        daysRecycler.setAdapter(mDaysAdapter);
    }


    /**
     * Fixed ratio that the style class passes to isLandLayout, together with the widget size, to
     * pick the land layout. It is static so it can be read without building a view.
     */
    public static float getBackgroundRatio() {
        return 0.5859375F;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_dark_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_dark_view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setCity(City city, int width, int height) {
        // Stored first because DaysHolder.bind reads mCity when formatting each weekday. A null
        // city skips every view update but still reaches super.setCity.
        this.mCity = city;
        if (mCity != null) {
            CurrentWeather currentWeather = city.getCurrentWeather();
            if (currentWeather != null) {
                int weatherIcon = WidgetIcons.getWidgetIconStyleRealistic(currentWeather.getWeatherIcon());
                mCurrentWeatherIcon.setImageResource(weatherIcon);
                // Element 0 is a flag: 1 hides the minus image and any other value shows it. The
                // remaining elements are digits, so a length of 2, 3 or 4 gives one, two or three
                // digit images. For example, {1, 2, 5} hides the minus and hundreds images and
                // shows 2 then 5. Any other length leaves the digit images as they were.
                int[] tempArray = WidgetUtils.analysisTempString(currentWeather.getTemperature());
                mCurrentTempMinus.setVisibility(tempArray[0] == 1 ? GONE : VISIBLE);
                switch (tempArray.length) {
                    case 2:
                        mCurrentTempHundred.setVisibility(GONE);
                        mCurrentTempTen.setVisibility(GONE);
                        mCurrentTempBit.setVisibility(VISIBLE);
                        mCurrentTempBit.setImageResource(WidgetUtils.getWidgetNumberDark(tempArray[1]));
                        break;
                    case 3:
                        mCurrentTempHundred.setVisibility(GONE);
                        mCurrentTempTen.setVisibility(VISIBLE);
                        mCurrentTempBit.setVisibility(VISIBLE);
                        mCurrentTempTen.setImageResource(WidgetUtils.getWidgetNumberDark(tempArray[1]));
                        mCurrentTempBit.setImageResource(WidgetUtils.getWidgetNumberDark(tempArray[2]));
                        break;
                    case 4:
                        mCurrentTempHundred.setVisibility(VISIBLE);
                        mCurrentTempTen.setVisibility(VISIBLE);
                        mCurrentTempBit.setVisibility(VISIBLE);
                        mCurrentTempHundred.setImageResource(WidgetUtils.getWidgetNumberDark(tempArray[1]));
                        mCurrentTempTen.setImageResource(WidgetUtils.getWidgetNumberDark(tempArray[2]));
                        mCurrentTempBit.setImageResource(WidgetUtils.getWidgetNumberDark(tempArray[3]));
                        break;
                    default:
                        break;
                }
                mCurrentPhrase.setText(currentWeather.getWeatherPhrase());
            }
            mCityName.setText(mCity.getCityName());
            // Requests four days; the adapter clamps this to the forecast length.
            mDaysAdapter.setItemList(mCity, 4);
        }
        super.setCity(city, width, height);
    }

    public class DaysAdapter extends RecyclerView.Adapter<DaysHolder> {

        private final List<OneDayWeather> mWeatherList;
        private final Context mContext;

        public DaysAdapter(Context context) {
            this.mContext = context;
            mWeatherList = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(mWeatherList);
        }

        @Override
        public void onBindViewHolder(DaysHolder holder, int position) {
            holder.bind(mWeatherList.get(position));
        }

        @Override
        public DaysHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DaysHolder(LayoutInflater.from(mContext).inflate(R.layout.widget_dark_days_item, parent, false));
        }

        /**
         * Clamps itemCount so subList stays in range: with 3 stored days and itemCount 4, min
         * gives 3 and subList(0, 3) is added. A null city or an empty forecast leaves the list and
         * the recycler unchanged.
         */
        public void setItemList(City city, int itemCount) {
            if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
                itemCount = Math.min(itemCount, ListUtils.getSize(city.getM10DayWeather()));
                mWeatherList.addAll(city.getM10DayWeather().subList(0, itemCount));
                // Makes the recycler rebind every row from the updated list.
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Inner, non-static class, so bind can read the enclosing view's mCity for city-specific
     * weekday text.
     */
    public class DaysHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView icon;
        private final TextView week;
        private final TextView maxMinTemp;

        DaysHolder(View itemView) {
            super(itemView);
            // This id comes from the Material library's R, so the item layout must declare that
            // same id.
            icon = itemView.findViewById(com.google.android.material.R.id.icon);
            week = itemView.findViewById(R.id.week);
            maxMinTemp = itemView.findViewById(R.id.max_min_temp);
        }

        @SuppressLint("SetTextI18n")
        void bind(OneDayWeather oneDayWeather) {
            BaseWeather daytimeWeather = oneDayWeather.getDaytimeWeather();
            // Only the daytime weather chooses the icon, drawn in the realistic style also used
            // for the current icon.
            icon.setImageResource(WidgetIcons.getWidgetIconStyleRealistic(daytimeWeather.getWeatherIcon()));
            week.setText(DateUtils.formatWeekday(oneDayWeather.getDate(), mCity));
            maxMinTemp.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(oneDayWeather, false, 1));
        }
    }
}
