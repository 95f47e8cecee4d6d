/*
 * Renders a city's weather into a widget view: the current icon, temperature and condition phrase,
 * the city name with a location marker, and a five-column grid of daily forecasts. A style class
 * builds the view and calls setCity. setCity fills the header and passes the city to the inner
 * DaysAdapter, whose DaysHolder rows bind one day each. The rows format weekdays from the outer
 * view's mCity, which setCity sets before the grid is filled.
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

public class NaturalView extends BaseView {
    private final AppCompatImageView mCurrentWeatherIcon;
    private final TextView mCurrentTemp;
    private final AppCompatImageView mLocationIcon;
    private final TextView mCityName;
    private final TextView mCurrentPhrase;
    /**
     * Created once in the constructor; setCity refills it through setItemList.
     */
    private final DaysAdapter mDaysAdapter;

    public NaturalView(Context context) {
        this(context, null);
    }

    public NaturalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NaturalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCurrentTemp = findViewById(R.id.current_temp);
        mLocationIcon = findViewById(R.id.location);
        mCityName = findViewById(R.id.city_name);
        mCurrentPhrase = findViewById(R.id.current_phrase);

        RecyclerView mDaysRecycler = findViewById(R.id.days_recycler);
        // Five spans pair with the five-day limit in setCity, so the days fill one row.
        mDaysRecycler.setLayoutManager(new GridLayoutManager(context, 5));
        mDaysAdapter = new DaysAdapter(getContext());
        mDaysRecycler.setAdapter(mDaysAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_natural_view;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setCity(City city, int widgetWidth, int widgetHeight) {
        // Set before the grid is filled, because DaysHolder.bind reads mCity for weekday labels
        // when rows bind.
        mCity = city;
        if (city != null) {
            CurrentWeather currentWeather = city.getCurrentWeather();
            // Without current weather, the icon, temperature and phrase keep their previous
            // content while the rest of the view still updates.
            if (currentWeather != null) {
                mCurrentWeatherIcon.setImageResource(WidgetIcons.getWidgetIconStyleRealistic(currentWeather.getWeatherIcon()));
                mCurrentTemp.setText(WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false));
                mCurrentPhrase.setText(currentWeather.getWeatherPhrase());
            }
            mLocationIcon.setVisibility(city.isLocation() ? VISIBLE : GONE);
            mCityName.setText(city.getCityName());
            // At most five days: a ten-day list shows five, a two-day list shows two.
            mDaysAdapter.setItemList(city, 5);
        }
        // Runs after the children are filled, and also when city is null.
        super.setCity(city, widgetWidth, widgetHeight);
    }

    /**
     * Evaluates to 1488 / 2048 = 0.7265625; static so NaturalStyle can read it without creating a
     * view.
     */
    public static float getBackgroundRatio() {
        return 1488f / 2048f;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_natural_bg;
    }

    /**
     * Inner rather than static, so holders can read the outer mCity.
     */
    public class DaysAdapter extends RecyclerView.Adapter<DaysHolder> {
        private final Context mContext;
        private final List<OneDayWeather> mWeatherList;

        public DaysAdapter(Context context) {
            this.mContext = context;
            this.mWeatherList = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(mWeatherList);
        }

        @Override
        public void onBindViewHolder(DaysHolder daysHolder, int position) {
            daysHolder.bind(mWeatherList.get(position));
        }

        @Override
        public DaysHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // One item layout for every row; the second parameter is not read.
            return new DaysHolder(LayoutInflater.from(mContext).inflate(R.layout.widget_natural_days_item, viewGroup, false));
        }

        /**
         * Leaves the rows as they are when city is null or has no daily entries. Otherwise it
         * copies the first min(limit, count) days, so subList stays in range, and asks the grid to
         * rebind.
         */
        public void setItemList(City city, int limit) {
            if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
                int size = Math.min(limit, ListUtils.getSize(city.getM10DayWeather()));
                mWeatherList.addAll(city.getM10DayWeather().subList(0, size));
                notifyDataSetChanged();
            }
        }
    }

    public class DaysHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView icon;
        private final TextView week;
        private final TextView maxMinTemp;

        DaysHolder(View itemView) {
            super(itemView);
            // This id comes from the Material library's R class, unlike the app ids for the other
            // two views.
            icon = itemView.findViewById(com.google.android.material.R.id.icon);
            week = itemView.findViewById(R.id.week);
            maxMinTemp = itemView.findViewById(R.id.max_min_temp);
        }

        @SuppressLint("SetTextI18n")
        void bind(OneDayWeather weather) {
            BaseWeather baseWeather = weather.getDaytimeWeather();
            icon.setImageResource(WidgetIcons.getWidgetIconStyleRealistic(baseWeather.getWeatherIcon()));
            week.setText(DateUtils.formatWeekday(weather.getDate(), mCity));
            maxMinTemp.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(weather, false, 1));
        }
    }
}
