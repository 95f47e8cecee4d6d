/*
 * Renders a city's weather into a widget view: the current icon and temperature, a long-form date,
 * the city name with a location marker, and a three-column grid of daily forecasts. A style class
 * builds the view and calls setCity. setCity fills the header and passes the city to the inner
 * DaysAdapter, whose DaysHolder rows bind one day each. Icons here come from
 * WidgetIcons.getWidgetIconStyleTwo, both in the header and in the rows. Rows read the outer mCity
 * for weekday labels, so setCity sets it before filling the grid.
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

public class River3DView extends BaseView {
    private final AppCompatImageView mCurrentWeatherIcon;
    private final TextView mCurrentTemp;
    private final AppCompatImageView mLocationIcon;
    private final TextView mCityName;
    private final TextView mDate;
    /**
     * Built once in the constructor; setCity refills it through setItemList.
     */
    private final DaysAdapter mDaysAdapter;

    public River3DView(Context context) {
        this(context, null);
    }

    public River3DView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public River3DView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCurrentTemp = findViewById(R.id.current_temp);
        mLocationIcon = findViewById(R.id.location);
        mCityName = findViewById(R.id.city_name);
        mDate = findViewById(R.id.date);

        RecyclerView mDaysRecycler = findViewById(R.id.days_recycler);
        // Three spans match the limit of three days passed from setCity.
        mDaysRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        mDaysAdapter = new DaysAdapter(getContext());
        mDaysRecycler.setAdapter(mDaysAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_river_3d_view;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setCity(City city, int widgetWidth, int widgetHeight) {
        // Set first, because DaysHolder.bind formats weekdays from mCity when the grid rebinds.
        mCity = city;

        if (city != null) {
            CurrentWeather currentWeather = city.getCurrentWeather();
            if (currentWeather != null) {
                mCurrentWeatherIcon.setImageResource(WidgetIcons.getWidgetIconStyleTwo(currentWeather.getWeatherIcon()));
                mCurrentTemp.setText(WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false));
            }

            // The date header comes from the first daily entry rather than from current weather;
            // with no daily entries it keeps its earlier text.
            if (ListUtils.getSize(city.getM10DayWeather()) >= 1) {
                OneDayWeather oneDayWeather = city.getM10DayWeather().get(0);
                mDate.setText(DateUtils.formatDateSlashWeekLong(oneDayWeather.getDate(), city));
            }

            mLocationIcon.setVisibility(city.isLocation() ? VISIBLE : GONE);
            mCityName.setText(city.getCityName());

            // Caps the grid at three days: five entries show three, one entry shows one.
            mDaysAdapter.setItemList(city, 3);
        }
        // Runs after the children are filled, and also when city is null.
        super.setCity(city, widgetWidth, widgetHeight);
    }

    /**
     * Evaluates to 1424 / 2048 = 0.6953125; static so River3DStyle can read it before any view
     * exists.
     */
    public static float getBackgroundRatio() {
        return 1424f / 2048f;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_river_3d_bg;
    }

    /**
     * Inner rather than static, so holders can reach the outer mCity.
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
            // Every row uses the same item layout; the second parameter is not read.
            return new DaysHolder(LayoutInflater.from(mContext).inflate(R.layout.widget_river_3d_days_item, viewGroup, false));
        }

        /**
         * Nothing changes when city is null or has no daily entries. Otherwise it copies the first
         * min(limit, count) days, so subList stays in range, then asks the grid to rebind.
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
            // This id comes from the Material library's R class; the other two are the app's own
            // ids.
            icon = itemView.findViewById(com.google.android.material.R.id.icon);
            week = itemView.findViewById(R.id.week);
            maxMinTemp = itemView.findViewById(R.id.max_min_temp);
        }

        @SuppressLint("SetTextI18n")
        void bind(OneDayWeather weather) {
            BaseWeather baseWeather = weather.getDaytimeWeather();
            icon.setImageResource(WidgetIcons.getWidgetIconStyleTwo(baseWeather.getWeatherIcon()));
            week.setText(DateUtils.formatWeekday(weather.getDate(), mCity));
            maxMinTemp.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(weather, false, 1));
        }
    }
}
