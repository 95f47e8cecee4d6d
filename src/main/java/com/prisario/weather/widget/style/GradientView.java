/*
 * Fills a gradient-styled widget view with one city's weather. setCity sets the current icon,
 * temperature text and phrase, the location marker, the city name, and today's date and weekday.
 * It then passes up to five forecast days to DaysAdapter. The constructor's five-column grid shows
 * those days, and each DaysHolder binds one day's daytime icon, weekday and max/min temperature.
 * mCity is assigned first in setCity because the holders read it when formatting weekdays.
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
import com.lb.library.ListUtils;

import app.weather.icon.WidgetIcons;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class GradientView extends BaseView {


    private final AppCompatImageView mCurrentWeatherIcon;
    private final TextView mCurrentTemp;
    private final AppCompatImageView mLocationIcon;
    private final TextView mCityName;
    private final TextView mDate;
    private final TextView mWeek;
    private final TextView mCurrentPhrase;

    private final DaysAdapter mDaysAdapter;


    public GradientView(Context context) {
        this(context, null);
    }

    public GradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Lookups run right after super(...), so these ids must already be children of this view, or
     * the fields hold null.
     */
    public GradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCurrentTemp = findViewById(R.id.current_temp);
        mLocationIcon = findViewById(R.id.location);
        mCityName = findViewById(R.id.city_name);
        mDate = findViewById(R.id.date);
        mWeek = findViewById(R.id.week);
        mCurrentPhrase = findViewById(R.id.current_phrase);

        RecyclerView daysRecycler = findViewById(R.id.days_recycler);
        // Five columns match the five days setCity requests.
        daysRecycler.setLayoutManager(new GridLayoutManager(context, 5));
        mDaysAdapter = new DaysAdapter(getContext());
        daysRecycler.setAdapter(mDaysAdapter);
    }

    /**
     * Ratio that GradientStyle passes to isLandLayout to choose the land layout; it is static so
     * no view is needed to read it.
     */
    public static float getBackgroundRatio() {
        return 0.603125F;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_gradient_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_gradient_view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setCity(City city, int width, int height) {
        // Assigned before binding so the holders' weekday formatting sees this city. A null city
        // skips all updates but still calls super.setCity.
        this.mCity = city;
        if (mCity != null) {
            CurrentWeather currentWeather = city.getCurrentWeather();
            if (currentWeather != null) {
                int weatherIcon = WidgetIcons.getWidgetIconStyleOne(currentWeather.getWeatherIcon());
                mCurrentWeatherIcon.setImageResource(weatherIcon);
                String temperature = WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false);
                mCurrentTemp.setText(temperature);
                mCurrentPhrase.setText(currentWeather.getWeatherPhrase());
            }
            // The marker appears only for a city flagged as a location; GONE also removes its
            // space from the layout.
            mLocationIcon.setVisibility(mCity.isLocation() ? VISIBLE : GONE);
            mCityName.setText(mCity.getCityName());
            // The date comes from the current clock, while the weekday comes from the first
            // forecast entry's date using the full weekday-name pattern. Both are skipped when the
            // forecast list is empty.
            if (ListUtils.getSize(mCity.getM10DayWeather()) >= 1){
                OneDayWeather oneDayWeather =mCity.getM10DayWeather().get(0);
                mDate.setText(DateUtils.formatDayMonthSlash(System.currentTimeMillis(),mCity));
                mWeek.setText(DateUtils.formatWithPattern(oneDayWeather.getDate(), "EEEE", mCity));
            }

            mDaysAdapter.setItemList(mCity, 5);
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
            return new DaysHolder(LayoutInflater.from(mContext).inflate(R.layout.widget_gradient_days_item, parent, false));
        }

        /**
         * Clamps to the stored days: with 10 days and itemCount 5, subList(0, 5) is added. With 2
         * days, min gives 2. A null city or an empty list changes nothing.
         */
        public void setItemList(City city, int itemCount) {
            if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
                itemCount = Math.min(itemCount, ListUtils.getSize(city.getM10DayWeather()));
                mWeatherList.addAll(city.getM10DayWeather().subList(0, itemCount));
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Non-static, so bind can use the outer view's mCity.
     */
    public class DaysHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView icon;
        private final TextView week;
        private final TextView maxMinTemp;

        DaysHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.google.android.material.R.id.icon);
            week = itemView.findViewById(R.id.week);
            maxMinTemp = itemView.findViewById(R.id.max_min_temp);
        }

        @SuppressLint("SetTextI18n")
        void bind(OneDayWeather oneDayWeather) {
            BaseWeather daytimeWeather = oneDayWeather.getDaytimeWeather();
            // Uses the style-one icon set, the same set setCity uses for the current icon.
            icon.setImageResource(WidgetIcons.getWidgetIconStyleOne(daytimeWeather.getWeatherIcon()));
            week.setText(DateUtils.formatWeekday(oneDayWeather.getDate(), mCity));
            maxMinTemp.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(oneDayWeather, false, 1));
        }
    }
}
