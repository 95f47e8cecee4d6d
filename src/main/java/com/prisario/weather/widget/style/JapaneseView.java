/*
 * Fills a Japanese-styled widget view with one city's weather. setCity sets the current icon,
 * temperature and humidity from the current weather. It takes rain probability from CityManager's
 * current-hour weather, and today's date and max/min from the first forecast day. It also shows
 * the location marker and city name, then hands up to five forecast days to DaysAdapter. The
 * five-column grid shows those days through DaysHolder. setCity assigns mCity before binding,
 * because each holder reads it to format its weekday.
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

import app.city.manager.CityManager;
import app.weather.icon.WidgetIcons;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class JapaneseView extends BaseView {


    private final AppCompatImageView mCurrentWeatherIcon;
    private final TextView mCurrentTemp;
    private final AppCompatImageView mLocationIcon;
    private final TextView mCityName;
    private final TextView mDate;

    private final TextView mCurrentMaxTemp;
    private final TextView mCurrentMinTemp;
    private final TextView mCurrentHumidity;
    private final TextView mCurrentRainfall;

    private final DaysAdapter mDaysAdapter;


    public JapaneseView(Context context) {
        this(context, null);
    }

    public JapaneseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Lookups follow super(...) directly, so every id must already be a child of this view, or its
     * field stays null.
     */
    public JapaneseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mCurrentWeatherIcon = findViewById(R.id.current_weather_icon);
        mCurrentTemp = findViewById(R.id.current_temp);
        mLocationIcon = findViewById(R.id.location);
        mCityName = findViewById(R.id.city_name);
        mDate = findViewById(R.id.date);
        mCurrentMaxTemp = findViewById(R.id.current_max_temp);
        mCurrentMinTemp = findViewById(R.id.current_min_temp);
        mCurrentHumidity = findViewById(R.id.current_humidity);
        mCurrentRainfall = findViewById(R.id.current_rainfall);

        RecyclerView daysRecycler = findViewById(R.id.days_recycler);
        // Five columns match the five days passed to setItemList.
        daysRecycler.setLayoutManager(new GridLayoutManager(context, 5));
        mDaysAdapter = new DaysAdapter(getContext());
        daysRecycler.setAdapter(mDaysAdapter);
    }


    public static float getBackgroundRatio() {
        // The float literal forces float division, about 0.767; with two int literals Java would
        // truncate the result to 0. JapaneseStyle passes this value to isLandLayout.
        return 982f / 1280;
    }

    @Override
    protected int getBackgroundId() {
        return R.drawable.widget_japanese_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_japanese_view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setCity(City city, int width, int height) {
        // Set first so the holders' weekday text uses this city. A null city skips every update
        // but still calls super.setCity.
        this.mCity = city;
        if (mCity != null) {
            CurrentWeather currentWeather = city.getCurrentWeather();
            if (currentWeather != null) {
                int weatherIcon = WidgetIcons.getWidgetIconStyleOne(currentWeather.getWeatherIcon());
                mCurrentWeatherIcon.setImageResource(weatherIcon);
                String temperature = WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false);
                mCurrentTemp.setText(temperature);
                // Humidity is inserted into the percent_format string resource. It is skipped,
                // together with the icon and temperature, when there is no current weather.
                mCurrentHumidity.setText(String.format(getContext().getString(R.string.percent_format), currentWeather.getRelativeHumidity()));
            }

            // Rain probability comes from the current hour's weather found through CityManager,
            // not from currentWeather. The text is left unchanged when no such hour exists.
            BaseWeather baseWeather = CityManager.getInstance().getCurrentHourWeather(city);
            if (baseWeather != null) {
                mCurrentRainfall.setText(String.format(getContext().getString(R.string.percent_format), baseWeather.getPrecipitationProbability()));
            }

            // The date text uses the current clock, while today's max and min come from the first
            // forecast entry. All three are skipped when the list is empty.
            if (ListUtils.getSize(mCity.getM10DayWeather()) > 0) {
                OneDayWeather oneDayWeather =mCity.getM10DayWeather().get(0);
                mDate.setText(DateUtils.formatDateSlashWeekLong(System.currentTimeMillis(),mCity));
                String maxTemp = WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMaxTemperature(),false);
                mCurrentMaxTemp.setText(maxTemp);
                String minTemp = WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMinTemperature(),false);
                mCurrentMinTemp.setText(minTemp);
            }
            // The marker shows only for a city flagged as a location; GONE frees its layout space.
            mLocationIcon.setVisibility(mCity.isLocation() ? VISIBLE : GONE);
            mCityName.setText(mCity.getCityName());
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
            return new DaysHolder(LayoutInflater.from(mContext).inflate(R.layout.widget_japanese_days_item, parent, false));
        }

        /**
         * Clamps itemCount to the stored days so subList stays valid: with 3 days and itemCount 5,
         * subList(0, 3) is added. A null city or no days leaves the adapter unchanged.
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
     * Non-static inner class, so bind can reach the outer view's mCity.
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
            // The icon comes from the daytime weather in the style-one set, matching the current
            // icon.
            icon.setImageResource(WidgetIcons.getWidgetIconStyleOne(daytimeWeather.getWeatherIcon()));
            week.setText(DateUtils.formatWeekday(oneDayWeather.getDate(), mCity));
            maxMinTemp.setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(oneDayWeather, false, 1));
        }
    }
}
