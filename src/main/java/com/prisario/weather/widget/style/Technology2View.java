/*
 * Fills the second technology widget view. Current icon, temperature, phrase, city name and
 * location marker go into plain views, and a four-column RecyclerView lists daily forecasts.
 * setCity stores the city in mCity before it hands up to four days to DaysAdapter. Each DaysHolder
 * reads mCity from the enclosing view when it formats its weekday, so the holders depend on that
 * field being set first.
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

public class Technology2View extends BaseView {
    private final AppCompatImageView mCurrentWeatherIcon;
    private final TextView mCurrentTemp;
    private final AppCompatImageView mLocationIcon;
    private final TextView mCityName;
    private final TextView mCurrentPhrase;
    /**
     * Created once in the constructor and kept for the life of the view; setCity only feeds it
     * forecast days.
     */
    private final DaysAdapter mDaysAdapter;

    public Technology2View(Context context) {
        this(context, null);
    }

    public Technology2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Technology2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCurrentTemp = findViewById(R.id.current_temp);
        mLocationIcon = findViewById(R.id.location);
        mCityName = findViewById(R.id.city_name);
        mCurrentPhrase = findViewById(R.id.current_phrase);

        RecyclerView daysRecyclerView = findViewById(R.id.days_recycler);
        // Four columns match the four days setCity requests, so those days fill a single row.
        daysRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        mDaysAdapter = new DaysAdapter(getContext());
        daysRecyclerView.setAdapter(mDaysAdapter);
    }

    public static float getBackgroundRatio() {
        // Read by Technology2Style.getLayoutId for its isLandLayout check.
        return 0.6234375F;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_technology2_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_technology2_view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setCity(City city, int cellWidth, int cellHeight) {
        this.mCity = city;
        // With a null city neither the views nor the adapter change; only super.setCity runs.
        if (mCity != null) {
            CurrentWeather currentWeather = mCity.getCurrentWeather();
            if (currentWeather != null) {
                int iconRes = WidgetIcons.getWidgetIconStyleOne(currentWeather.getWeatherIcon());
                mCurrentWeatherIcon.setImageResource(iconRes);
                String temp = WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false);
                mCurrentTemp.setText(temp);
                mCurrentPhrase.setText(currentWeather.getWeatherPhrase());
            }
            mLocationIcon.setVisibility(mCity.isLocation() ? VISIBLE : GONE);
            mCityName.setText(mCity.getCityName());
            // Asks for four days; setItemList lowers that to the forecast size when fewer exist.
            mDaysAdapter.setItemList(mCity, 4);
        }
        super.setCity(mCity, cellWidth, cellHeight);
    }

    /**
     * Declared as a non-static inner class so that bind can reach the outer view's mCity.
     */
    public class DaysHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView icon;
        private final TextView week;
        private final TextView maxMinTemp;

        DaysHolder(View itemView) {
            super(itemView);
            // The icon id comes from the Material library's R class, not the app's own R, so the
            // item layout must use that id.
            icon = itemView.findViewById(com.google.android.material.R.id.icon);
            week = itemView.findViewById(R.id.week);
            maxMinTemp = itemView.findViewById(R.id.max_min_temp);
        }

        @SuppressLint("SetTextI18n")
        void bind(OneDayWeather item) {
            BaseWeather baseWeather = item.getDaytimeWeather();
            icon.setImageResource(WidgetIcons.getWidgetIconStyleOne(baseWeather.getWeatherIcon()));
            // mCity is the enclosing view's field, so the weekday uses the same city that setCity
            // stored.
            week.setText(DateUtils.formatWeekday(item.getDate(), mCity));
            maxMinTemp.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(item, false, 1));
        }
    }

    /**
     * Also an inner class, and built with the view's context; it owns mWeatherList and fills it
     * only through setItemList.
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
        public void onBindViewHolder(DaysHolder holder, int position) {
            holder.bind(mWeatherList.get(position));
        }

        @Override
        public DaysHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DaysHolder(LayoutInflater.from(mContext).inflate(R.layout.widget_technology2_days_item, parent, false));
        }

        /**
         * Lowers count to the forecast size and copies that many days from the start. For example,
         * asking for 4 with 3 days takes subList(0, 3), which is items 0 to 2. A null city or
         * empty forecast leaves the list unchanged and sends no change notification.
         */
        public void setItemList(City city, int count) {
            if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
                count = Math.min(count, ListUtils.getSize(city.getM10DayWeather()));
                // subList's end index is exclusive, so exactly count days are added; addAll copies
                // them into the adapter's own ArrayList instead of keeping the city's list.
                mWeatherList.addAll(city.getM10DayWeather().subList(0, count));
                // Makes the RecyclerView rebind every row, calling DaysHolder.bind for each stored
                // day.
                notifyDataSetChanged();
            }
        }
    }
}
