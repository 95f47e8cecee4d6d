/*
 * Offscreen book-style view showing the current icon and temperature, the first forecast day's
 * high and low, the city name with a location marker, and a five-day strip split into a two-column
 * grid and a three-column grid. setCity fills every view from the City and then calls the base
 * setCity to measure and lay out. DaysAdapter takes a slice of the forecast list and DaysHolder
 * binds one day's icon, weekday and temperature range.
 */
package com.prisario.weather.widget.style;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class BookView extends BaseView {

    private final AppCompatImageView mCurrentWeatherIcon;
    private final TextView mCurrentTemp;
    private final TextView mCurrentMaxTemp;
    private final TextView mCurrentMinTemp;
    private final AppCompatImageView mLocationIcon;
    private final TextView mCityName;

    private final DaysAdapter mDaysAdapter1;
    private final DaysAdapter mDaysAdapter2;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These lookups work because the base constructor has already inflated widget_book_view.
        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCurrentTemp = findViewById(R.id.current_temp);
        mCurrentMaxTemp = findViewById(R.id.current_max_temp);
        mCurrentMinTemp = findViewById(R.id.current_min_temp);
        mLocationIcon = findViewById(R.id.location);
        mCityName = findViewById(R.id.city_name);

        RecyclerView daysRecycler1 = findViewById(R.id.days_recycler_1);
        // The first grid holds days 0–1 in two columns; the second holds days 2–4 in three
        // columns.
        daysRecycler1.setLayoutManager(new GridLayoutManager(context, 2));
        mDaysAdapter1 = new DaysAdapter(getContext());
        daysRecycler1.setAdapter(mDaysAdapter1);

        RecyclerView daysRecycler2 = findViewById(R.id.days_recycler_2);
        daysRecycler2.setLayoutManager(new GridLayoutManager(context, 3));
        mDaysAdapter2 = new DaysAdapter(getContext());
        daysRecycler2.setAdapter(mDaysAdapter2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_book_view;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_book_bg;
    }

    /**
     * BookStyle picks the landscape layout when height divided by width is below this value.
     */
    public static float getBackgroundRatio() {
        return 0.6f;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setCity(City city, int width, int height) {
        // With a null city, every view keeps its layout default, but the view is still measured.
        mCity = city;
        if (mCity != null) {
            CurrentWeather mCurrentWeather = mCity.getCurrentWeather();
            if (mCurrentWeather != null) {
                int currentWeatherIcon = WidgetIcons.getWidgetIconStyleOne(mCurrentWeather.getWeatherIcon());
                mCurrentWeatherIcon.setImageResource(currentWeatherIcon);
                String temp = WeatherUnits.getInstance().formatTemperature(mCurrentWeather.getTemperature(), false);
                mCurrentTemp.setText(temp);
            }

            // The first forecast entry is treated as today for the high and low.
            if (ListUtils.getSize(mCity.getM10DayWeather()) > 0) {
                OneDayWeather weather = mCity.getM10DayWeather().get(0);
                String max = WeatherUnits.getInstance().formatTemperature(weather.getMaxTemperature(), false);
                mCurrentMaxTemp.setText(max);

                String min = WeatherUnits.getInstance().formatTemperature(weather.getMinTemperature(), false);
                mCurrentMinTemp.setText(min);
            }

            mLocationIcon.setVisibility(mCity.isLocation() ? View.VISIBLE : View.GONE);
            mCityName.setText(mCity.getCityName());

            // With only three forecast days, the first grid gets days 0–1 and the second gets day
            // 2 alone, because to is clamped to the list size.
            mDaysAdapter1.setItemList(mCity, 0, 2);
            mDaysAdapter2.setItemList(mCity, 2, 5);
        }
        // This must run last so measurement sees the filled-in text and lists.
        super.setCity(mCity, width, height);
    }

    public class DaysAdapter extends RecyclerView.Adapter<DaysHolder> {

        private final Context mContext;
        private final List<OneDayWeather> mWeatherList;

        public DaysAdapter(Context context) {
            mContext = context;
            mWeatherList = new ArrayList<>();
        }

        /**
         * Appends the slice from from up to, but not including, to, clamped to the list size. A
         * null city, an empty list or a from at or past the end changes nothing. For example, size
         * 4 with from 2 and to 5 adds days 2 and 3.
         */
        public void setItemList(City city, int from, int to) {
            if (city == null) {
                return;
            }
            int size = ListUtils.getSize(city.getM10DayWeather());
            if (size <= 0 || from >= size) {
                return;
            }
            to = Math.min(to, ListUtils.getSize(city.getM10DayWeather()));
            mWeatherList.addAll(city.getM10DayWeather().subList(from, to));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(mWeatherList);
        }

        @Override
        public void onBindViewHolder(@NonNull DaysHolder holder, int position) {
            holder.bind(mWeatherList.get(position));
        }

        @NonNull
        @Override
        public DaysHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DaysHolder(LayoutInflater.from(mContext).inflate(R.layout.widget_book_days_item, parent, false));
        }
    }

    public class DaysHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView icon;
        private final TextView week;
        private final TextView maxMinTemp;

        DaysHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.google.android.material.R.id.icon);
            week = itemView.findViewById(R.id.week);
            maxMinTemp = itemView.findViewById(R.id.max_min_temp);
        }

        @SuppressLint("SetTextI18n")
        void bind(OneDayWeather weather) {
            BaseWeather daytimeWeather = weather.getDaytimeWeather();
            icon.setImageResource(WidgetIcons.getWidgetIconStyleOne(daytimeWeather.getWeatherIcon()));
            week.setText(DateUtils.formatWeekday(weather.getDate(), mCity));
            maxMinTemp.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(weather, false, 1));
        }
    }
}
