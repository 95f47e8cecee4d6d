/*
 * Shows a city's daily forecast as a scrolling list with one row per day, opened at a chosen day.
 * start shows an interstitial and then launches the activity with the city key and an index;
 * initView reads the index, fills the adapter from the inherited city's daily list, requests
 * weather when that list is empty, and scrolls to the index. A DailyWeatherEvent from the event
 * bus refills the rows, and onResume switches to the current city when it differs. The adapter
 * uses one row layout for the whole list, chosen by whether the first item is a OneDayWeatherBit,
 * and tapping a row opens DaysWeatherActivity at that row's position.
 */
package com.prisario.weather.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneDayWeatherBit;
import com.prisario.weather.utils.CatchExceptionLayoutManager;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.prisario.weather.view.CustomToolbarLayout;
import com.lb.library.ListUtils;

import app.core.event.EventBus;
import app.core.weather.module.event.DailyWeatherEvent;
import com.squareup.otto.Subscribe;
import app.core.weather.module.data.WeatherRepository;
import app.weather.icon.IconManager;
import app.city.manager.AdHelper;
import app.city.manager.CityManager;
import app.city.manager.TempRemindSwitch;

import java.util.List;

import weather.local.weather.forecast.channel.R;

public class DaysWeatherDetailActivity extends BaseActivity {

    private CustomToolbarLayout toolbarLayout;
    /**
     * Row to scroll to on open, read from the "index_param" extra that start writes; it is 0 when
     * the extra is absent.
     */
    private int index;
    private WeatherAdapter adapter;

    /**
     * When there is no intent, finish is called but initView keeps running until its own city
     * check, with index left at 0.
     */
    private void readIndexFromIntent() {
        if (getIntent() != null) {
            index = getIntent().getIntExtra("index_param", 0);
        } else {
            finish();
        }
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        // Registered before the early return below, so onDestroy's unregister is balanced on every
        // path through initView.
        EventBus.getInstance().register(this);
        readIndexFromIntent();

        // Nothing can be shown without a city, so the screen closes without building the toolbar
        // or list; adapter stays null, which onEvent checks for.
        if (city == null) {
            finish();
            return;
        }
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        // The title joins the "daily" string and the city name with a middle dot; onResume builds
        // it the same way.
        String title = getResources().getString(R.string.daily) + " · " + (city == null ? "" : city.getCityName());
        toolbarLayout.setupBackToolbar(this, title);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        adapter = new WeatherAdapter(this);
        adapter.setCity(city);
        // A span count of 1 makes the grid a single column, and the lookup gives every row that
        // one span.
        GridLayoutManager layoutManager = new CatchExceptionLayoutManager(this, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // An empty daily list triggers a fetch; the rows are still set now, possibly empty, and
        // onEvent refills them when the DailyWeatherEvent for this city arrives.
        if (ListUtils.getSize(city.getM10DayWeather()) == 0) {
            WeatherRepository.getInstance().requestWeather(city);
        }
        adapter.setWeathers(city.getM10DayWeather());

        // Jumps straight to the day the caller tapped, without animating.
        recyclerView.scrollToPosition(index);
    }

    @Override
    public int getBackgroundColor() {
        // Black when the TempRemindSwitch is enabled, otherwise the near-black 0xFF131313;
        // getWindowBackgroundColor returns the same pair so the window and content match.
        return TempRemindSwitch.getInstance().getEnabled() ? Color.BLACK : 0xFF131313;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_days_weather_detail;
    }

    @Override
    public int getWindowBackgroundColor() {
        return TempRemindSwitch.getInstance().getEnabled() ? Color.BLACK : 0xFF131313;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The daily weather requested in initView has arrived: the rows are set again.
     */
    @Subscribe
    public void onEvent(DailyWeatherEvent event) {
        // Events for other cities are ignored; the null check covers the case where initView
        // finished early and never built the adapter.
        if (adapter != null && WeatherUtils.isSameCity(city, event.getCity())) {
            adapter.setWeathers(city.getM10DayWeather());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no bus event reaches the activity after it is
        // torn down.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current city may change while this screen is paused, so on return the title, adapter
        // city and rows are all replaced to follow it.
        if (WeatherUtils.isDifferentCity(CityManager.getInstance().getCurrentCity(), city)) {
            city = CityManager.getInstance().getCurrentCity();
            String title = getResources().getString(R.string.daily) + " · " + (city == null ? "" : city.getCityName());
            toolbarLayout.setTitle(title);
            adapter.setCity(city);
            // A null city leaves the rows without a list rather than calling into a null city.
            adapter.setWeathers(city == null ? null : city.getM10DayWeather());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The intent is built and started only inside the callback passed to the interstitial helper,
     * so the launch waits for that helper to invoke it; the ad-pending flag is set just before
     * startActivity.
     */
    public static void start(BaseActivity activity, City city, int index) {
        AdHelper.showFeaturesInterstitial(activity, true, () -> {
            Intent intent = new Intent(activity, DaysWeatherDetailActivity.class);
            BaseActivity.putCityParam(intent, city.getCityKey());
            intent.putExtra("index_param", index);
            AdHelper.setAdPending(true);
            activity.startActivity(intent);
        });

    }

    public static class WeatherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private City city;
        private List<OneDayWeather> weathers;
        /**
         * Shared by every row: 0 selects item_days_weather_detail and 1 selects
         * item_days_weather_detail_bit.
         */
        private int viewType = 0;

        public WeatherAdapter(Context context) {
            this.context = context;
        }

        /**
         * The row kind comes from the first element only; for example, a list whose first item is
         * a OneDayWeatherBit sets viewType to 1 and every row uses the compact layout. An empty
         * list keeps the previous viewType.
         */
        public void setWeathers(List<OneDayWeather> weathers) {
            this.weathers = weathers;
            if (ListUtils.getSize(weathers) > 0) {
                if (this.weathers.get(0) instanceof OneDayWeatherBit) {
                    viewType = 1;
                } else {
                    viewType = 0;
                }
            }
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return ListUtils.getSize(weathers);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports the same type, so the whole list uses a single layout.
            return this.viewType;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Dispatches on the holder's class, which onCreateViewHolder chose from the view type.
            if (holder instanceof WeatherViewHolder) {
                ((WeatherViewHolder) holder).bind(city, weathers.get(position), position);
            } else if (holder instanceof BitWeatherViewHolder) {
                ((BitWeatherViewHolder) holder).bind(city, weathers.get(position), position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new BitWeatherViewHolder(LayoutInflater.from(context).inflate(R.layout.item_days_weather_detail_bit, parent, false));
            } else {
                return new WeatherViewHolder(LayoutInflater.from(context).inflate(R.layout.item_days_weather_detail, parent, false));
            }
        }

        /**
         * Does not refresh the list itself; callers follow it with setWeathers, which calls
         * notifyDataSetChanged.
         */
        public void setCity(City city) {
            this.city = city;
        }
    }

    /**
     * Full row with a date header, a daytime half showing sunrise and the maximum temperature, and
     * a night half showing sunset and the minimum temperature.
     */
    public static class WeatherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View dateLayout;

        private final TextView date;
        // day weather info
        private final AnimationDrawableView icon;
        private final TextView desc;
        private final TextView sunRiseText;
        private final TextView sunRiseTime;
        private final TextView rain;
        private final TextView wind;
        private final AppCompatImageView tempIcon;
        private final TextView temp;

        /**
         * The night fields use the same view ids as the day fields but are looked up inside the
         * night_weather view, so each half finds its own copies.
         */
        private final AnimationDrawableView nightIcon;
        private final TextView nightDesc;
        private final TextView nightSunSetText;
        private final TextView nightSunSetTime;
        private final TextView nightRain;
        private final TextView nightWind;
        private final AppCompatImageView nightTempIcon;
        private final TextView nightTemp;

        private City city;
        /**
         * City and position are kept from the last bind so onClick can open the detail screen for
         * this row.
         */
        private int position;

        public WeatherViewHolder(@NonNull View itemView) {
            super(itemView);
            dateLayout = itemView.findViewById(R.id.date_layout);
            // The date header, the day half and the night half all share this listener; onClick
            // tells them apart only by the night_weather id.
            dateLayout.setOnClickListener(this);
            date = itemView.findViewById(R.id.date);

            View dayWeatherView = itemView.findViewById(R.id.day_weather);
            dayWeatherView.setOnClickListener(this);
            icon = dayWeatherView.findViewById(R.id.icon);
            desc = dayWeatherView.findViewById(R.id.desc);
            sunRiseText = dayWeatherView.findViewById(R.id.sun_rise_set_text);
            sunRiseTime = dayWeatherView.findViewById(R.id.sun_rise_set_time);
            rain = dayWeatherView.findViewById(R.id.rain);
            wind = dayWeatherView.findViewById(R.id.wind);
            tempIcon = dayWeatherView.findViewById(R.id.temp_icon);
            temp = dayWeatherView.findViewById(R.id.temp);

            View nightWeatherView = itemView.findViewById(R.id.night_weather);
            nightWeatherView.setOnClickListener(this);
            nightIcon = nightWeatherView.findViewById(R.id.icon);
            nightDesc = nightWeatherView.findViewById(R.id.desc);
            nightSunSetText = nightWeatherView.findViewById(R.id.sun_rise_set_text);
            nightSunSetTime = nightWeatherView.findViewById(R.id.sun_rise_set_time);
            nightRain = nightWeatherView.findViewById(R.id.rain);
            nightWind = nightWeatherView.findViewById(R.id.wind);
            nightTempIcon = nightWeatherView.findViewById(R.id.temp_icon);
            nightTemp = nightWeatherView.findViewById(R.id.temp);

        }

        @SuppressLint("SetTextI18n")
        public void bind(City city, OneDayWeather oneDayWeather, int position) {
            this.city = city;
            this.position = position;
            String percentFormat = itemView.getContext().getString(R.string.percent_format);
            // The date header takes the night drawable when the TempRemindSwitch is enabled,
            // matching the black background chosen by the activity.
            dateLayout.setBackgroundResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.bg_days_date_item_night : R.drawable.bg_days_date_item);

            // Shows the city's formatted date followed by the full weekday name in parentheses,
            // from the "EEEE" pattern, such as "(Monday)".
            date.setText(new StringBuilder(DateUtils.formatDateByUnit(oneDayWeather.getDate(), this.city))
                    .append(" (").append(DateUtils.formatWithPattern(oneDayWeather.getDate(), "EEEE", this.city)).append(")"));

            BaseWeather daytimeWeather = oneDayWeather.getDaytimeWeather();
            icon.setImageResourcePro(IconManager.getInstance().getIconForCode(daytimeWeather.getWeatherIcon()));
            desc.setText(daytimeWeather.getWeatherPhrase());
            String sunRiseSet = itemView.getContext().getResources().getString(R.string.sunrise);
            sunRiseText.setText(new StringBuilder(sunRiseSet).append(":"));
            sunRiseTime.setText(DateUtils.formatTimeShort(oneDayWeather.getSunRise(), this.city, true));
            // The precipitation probability is inserted into the percent_format string resource.
            rain.setText(String.format(percentFormat, daytimeWeather.getPrecipitationProbability()));
            // Wind reads as the direction name, a space, then the speed formatted by WeatherUnits.
            StringBuilder directionName = new StringBuilder(daytimeWeather.getWindDirectionName()).append(" ").append(WeatherUnits.getInstance().formatWindSpeed(daytimeWeather.getWindSpeed(), true));
            wind.setText(directionName);
            tempIcon.setImageResource(R.drawable.vector_max_temp);
            // The daytime half pairs the max-temperature icon with the day's maximum; the night
            // half below pairs the min icon with the minimum.
            temp.setText(WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMaxTemperature(),false));

            BaseWeather nightWeather = oneDayWeather.getEveningWeather();
            nightIcon.setImageResourcePro(IconManager.getInstance().getIconForCode(nightWeather.getWeatherIcon()));
            nightDesc.setText(nightWeather.getWeatherPhrase());
            String sunRiseSets = itemView.getContext().getResources().getString(R.string.sunset);
            nightSunSetText.setText(new StringBuilder(sunRiseSets).append(":"));
            nightSunSetTime.setText(DateUtils.formatTimeShort(oneDayWeather.getSunSet(), this.city, true));
            nightRain.setText(String.format(percentFormat, nightWeather.getPrecipitationProbability()));
            StringBuilder nightDirectionName = new StringBuilder(nightWeather.getWindDirectionName()).append(" ").append(WeatherUnits.getInstance().formatWindSpeed(nightWeather.getWindSpeed(), true));
            nightWind.setText(nightDirectionName);
            nightTempIcon.setImageResource(R.drawable.vector_min_temp);
            nightTemp.setText(WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMinTemperature(),false));
        }

        @Override
        public void onClick(View v) {
            // The context is cast to BaseActivity, which holds because the adapter is built with
            // the activity itself; the last argument is true only when the night half was tapped.
            DaysWeatherActivity.start((BaseActivity) itemView.getContext(), city, position, v.getId() == R.id.night_weather);
        }
    }

    /**
     * Compact row with a date header and a single weather block, with no sunrise, sunset or night
     * half.
     */
    public static class BitWeatherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View dateLayout;
        private final TextView date;
        private final AnimationDrawableView icon;
        private final TextView desc;
        private final TextView rain;
        private final TextView wind;
        private final TextView temp;

        private City city;
        private int position;

        public BitWeatherViewHolder(@NonNull View itemView) {
            super(itemView);
            dateLayout = itemView.findViewById(R.id.date_layout);
            // The date header and the weather block both open the same detail screen.
            dateLayout.setOnClickListener(this);
            date = itemView.findViewById(R.id.date);

            View dayWeatherView = itemView.findViewById(R.id.day_weather);
            dayWeatherView.setOnClickListener(this);
            icon = dayWeatherView.findViewById(R.id.icon);
            desc = dayWeatherView.findViewById(R.id.desc);
            rain = dayWeatherView.findViewById(R.id.rain);
            wind = dayWeatherView.findViewById(R.id.wind);
            temp = dayWeatherView.findViewById(R.id.temp);

        }

        @SuppressLint("SetTextI18n")
        public void bind(City city, OneDayWeather oneDayWeather, int position) {
            this.city = city;
            this.position = position;
            String percentFormat = itemView.getContext().getString(R.string.percent_format);
            dateLayout.setBackgroundResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.bg_days_date_item_night : R.drawable.bg_days_date_item);

            date.setText(new StringBuilder(DateUtils.formatDateByUnit(oneDayWeather.getDate(), this.city))
                    .append(" (").append(DateUtils.formatWithPattern(oneDayWeather.getDate(), "EEEE", this.city)).append(")"));

            BaseWeather daytimeWeather = oneDayWeather.getDaytimeWeather();
            icon.setImageResourcePro(IconManager.getInstance().getIconForCode(daytimeWeather.getWeatherIcon()));
            desc.setText(daytimeWeather.getWeatherPhrase());
            rain.setText(String.format(percentFormat, daytimeWeather.getPrecipitationProbability()));
            StringBuilder directionName = new StringBuilder(daytimeWeather.getWindDirectionName()).append(" ").append(WeatherUnits.getInstance().formatWindSpeed(daytimeWeather.getWindSpeed(), true));
            wind.setText(directionName);
            StringBuilder tempDetail = new StringBuilder();
            // The temperature reads minimum then maximum, separated by a slash: a formatted 12°
            // minimum and 20° maximum would show as "12°/20°".
            tempDetail.append(WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMinTemperature(),false)).append("/").append(WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMaxTemperature(),false));
            temp.setText(tempDetail.toString());
        }

        @Override
        public void onClick(View v) {
            // This row has no night half, so the night flag is always false.
            DaysWeatherActivity.start((BaseActivity) itemView.getContext(), city, position, false);
        }
    }
}
