/*
 * Renders a city's weather into a widget view: the current icon and temperature, today's high and
 * low, the city name with a location marker, and a grid of daily forecasts. A style class builds
 * the view and calls setCity with the widget size. setCity fills the header views directly and
 * hands the city to the inner DaysAdapter, whose DaysHolder rows bind one day each. The holders
 * format weekday labels from the outer view's mCity, so setCity stores the city before the grid is
 * filled.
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

public class LucencyView extends BaseView {
    private final AppCompatImageView mCurrentWeatherIcon;
    private final TextView mCurrentTemp;
    private final TextView mCurrentMaxTemp;
    private final TextView mCurrentMinTemp;
    private final AppCompatImageView mLocationIcon;
    private final TextView mCityName;
    /**
     * Created once in the constructor and refilled through setItemList from setCity.
     */
    private final DaysAdapter mDaysAdapter;

    public LucencyView(Context context) {
        this(context, null);
    }

    public LucencyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LucencyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCurrentTemp = findViewById(R.id.current_temp);
        mCurrentMaxTemp = findViewById(R.id.current_max_temp);
        mCurrentMinTemp = findViewById(R.id.current_min_temp);

        mLocationIcon = findViewById(R.id.location);
        mCityName = findViewById(R.id.city_name);

        RecyclerView mDaysRecycler = findViewById(R.id.days_recycler);
        // Five spans match the limit of five days passed to setItemList, so up to five days fit in
        // one row.
        mDaysRecycler.setLayoutManager(new GridLayoutManager(context, 5));
        mDaysAdapter = new DaysAdapter(getContext());
        mDaysRecycler.setAdapter(mDaysAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_lucency_view;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setCity(City city, int widgetWidth, int widgetHeight) {
        // Stored before the null check and before the grid is filled, because DaysHolder.bind
        // reads mCity for weekday names when rows bind after notifyDataSetChanged.
        mCity = city;
        if (city != null) {
            CurrentWeather currentWeather = city.getCurrentWeather();
            if (currentWeather != null) {
                mCurrentWeatherIcon.setImageResource(WidgetIcons.getWidgetIconStyleRealistic(currentWeather.getWeatherIcon()));
                mCurrentTemp.setText(WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false));
            }

            // Today's high and low come from the first daily entry, not from currentWeather; with
            // no daily entries these two views keep their previous text.
            if (ListUtils.getSize(city.getM10DayWeather()) > 0) {
                OneDayWeather oneDayWeather = city.getM10DayWeather().get(0);
                mCurrentMaxTemp.setText(WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMaxTemperature(), false));
                mCurrentMinTemp.setText(WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMinTemperature(), false));
            }

            mLocationIcon.setVisibility(city.isLocation() ? VISIBLE : GONE);
            mCityName.setText(city.getCityName());
            // Caps the grid at five days: ten daily entries show five, three entries show three.
            mDaysAdapter.setItemList(city, 5);
        }
        // Runs after the child views are filled, and also when city is null.
        super.setCity(city, widgetWidth, widgetHeight);
    }

    /**
     * Evaluates to 1248 / 2048 = 0.609375; static so callers can read it without building the
     * view.
     */
    public static float getBackgroundRatio() {
        return 1248f / 2048f;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_lucency_bg;
    }

    /**
     * A non-static inner class, so its holders can read the outer view's mCity; rows are the first
     * days of the city's daily forecast.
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
            // Every row uses the same item layout, and the second parameter is not read. Passing
            // the parent with attachToRoot false sizes the item against the grid and leaves adding
            // it to the RecyclerView.
            return new DaysHolder(LayoutInflater.from(mContext).inflate(R.layout.widget_lucency_days_item, viewGroup, false));
        }

        /**
         * Does nothing when city is null or has no daily entries, so the current rows stay.
         * Otherwise it takes the first min(limit, count) days, which keeps subList inside the
         * list, and tells the grid to rebind.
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
            // This id comes from the Material library's R class; the other two ids are the app's
            // own.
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
