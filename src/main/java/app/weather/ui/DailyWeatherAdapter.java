/*
 * Shows up to seven daily forecast rows for one city. Each row has a weekday name (the word for
 * today on the first row), a date, an icon, a daytime phrase, the daytime precipitation chance and
 * the max/min temperatures; the divider is hidden under the last row. setDays copies the incoming
 * list into the adapter's own list, and only when WeatherUtils reports that it differs from what
 * is shown. A tap opens DaysWeatherActivity at that day's index. The target is the adapter's city,
 * or CityManager's current city when the adapter's city has no 10-day data. The city also drives
 * date and weekday formatting.
 */
package app.weather.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.city.manager.CityManager;
import app.weather.icon.IconManager;

import com.prisario.weather.activity.DaysWeatherActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.animation.AnimationDrawableView;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

import com.lb.library.ListUtils;

public class DailyWeatherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BaseActivity activity;
    /**
     * Owned by the adapter and refilled in place, so it never aliases the caller's list.
     */
    private final List<OneDayWeather> days;
    private City city;
    /**
     * One listener is shared by every holder. It reads city when the tap happens, so a later
     * setCity also changes where taps lead.
     */
    private final DailyWeatherAdapter.OnDayClickListener dayClickListener = new DailyWeatherAdapter.OnDayClickListener() {
        @Override
        public void onDayClick(View view, int position) {
            City target = city;
            // Falls back to the current city when the adapter has no city, or when its 10-day list
            // is null or empty.
            if (null == target || null == target.getM10DayWeather() || target.getM10DayWeather().isEmpty()) {
                target = CityManager.getInstance().getCurrentCity();
            }
            // Passes the tapped row index straight through as the day to open, so row 0 opens the
            // first day in the target's data.
            DaysWeatherActivity.start(activity, target, position, false);
        }
    };

    public DailyWeatherAdapter(BaseActivity activity, City city) {
        this.activity = activity;
        this.city = city;
        this.days = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(days);
    }

    public void setDays(final List<OneDayWeather> list) {
        // Skips the clear, copy and full rebind when the days are unchanged, so repeated identical
        // updates do not redraw rows.
        if (WeatherUtils.isDailyWeatherChanged(days, list)) {
            days.clear();
            // Keeps at most the first seven entries: a list of 10 gives 7 rows, a list of 5 gives
            // 5.
            days.addAll(list.subList(0, Math.min(ListUtils.getSize(list), 7)));
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DailyWeatherAdapter.DailyViewHolder weatherItemViewHolder = (DailyWeatherAdapter.DailyViewHolder) holder;
        // Passes the total count so the holder can tell whether it is the last row and hide its
        // divider.
        weatherItemViewHolder.bind(position, days.get(position), getItemCount());
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout parameters on the item layout's root are not
        // applied; the lint annotation covers this.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_daily_weather_item, null);
        return new DailyWeatherAdapter.DailyViewHolder(view, activity, dayClickListener);
    }

    /**
     * Does not rebind. The new city is used for formatting at the next bind and as the target of
     * the next tap.
     */
    public void setCity(City city) {
        this.city = city;
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView weekView;
        private final TextView dateView;
        public final AnimationDrawableView iconView;
        private final TextView weatherView;
        private final TextView rainfallView;
        private final TextView temperatureView;
        private final BaseActivity activity;
        private final View divider;
        private final OnDayClickListener clickListener;

        public DailyViewHolder(View view, BaseActivity activity, final DailyWeatherAdapter.OnDayClickListener clickListener) {
            super(view);
            this.activity = activity;
            this.clickListener = clickListener;
            weekView = view.findViewById(R.id.week);
            dateView = view.findViewById(R.id.date);
            iconView = view.findViewById(R.id.day_weather_icon);
            weatherView = view.findViewById(R.id.daily_weather);
            rainfallView = view.findViewById(R.id.day_rainfall);
            temperatureView = view.findViewById(R.id.daily_temperature);
            divider = view.findViewById(R.id.line);
            view.setOnClickListener(this);
        }


        public void bind(int adapterPosition, OneDayWeather oneDayWeather, int count) {
            // Row 0 is labelled with the "today" string in the today color instead of a weekday
            // name; the other rows use white with a dimmer date.
            if (getAdapterPosition() == 0) {
                weekView.setTextColor(activity.getResources().getColor(R.color.today_color));
                weekView.setText(activity.getResources().getString(R.string.today));
                dateView.setTextColor(activity.getResources().getColor(R.color.today_color));
            } else {
                weekView.setTextColor(Color.WHITE);
                weekView.setText(DateUtils.formatWeekday(oneDayWeather.getDate(), city));
                dateView.setTextColor(activity.getResources().getColor(R.color.white_70));
            }
            // The date is formatted with the adapter's current city, as the weekday is above.
            dateView.setText(DateUtils.formatDayMonthSlash(oneDayWeather.getDate(), city));
            // The icon, phrase and rain chance all come from the daytime part of the day; the
            // night part is not shown.
            iconView.setImageResourcePro(IconManager.getInstance().getIconForCode(oneDayWeather.getDaytimeWeather().getWeatherIcon()));
            weatherView.setText(oneDayWeather.getDaytimeWeather().getWeatherPhrase());
            // The daytime precipitation probability is filled into the percent_format resource
            // string.
            String percent = String.format(activity.getResources().getString(R.string.percent_format), oneDayWeather.getDaytimeWeather().getPrecipitationProbability());
            rainfallView.setText(percent);
            // Shows the max and min temperatures joined by "/", both formatted through the shared
            // WeatherUnits instance.
            String temperature = WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMaxTemperature(), false) + "/" + WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMinTemperature(), false);
            temperatureView.setText(temperature);
            // The divider is hidden only on the final row, for example position 6 when there are 7
            // rows. Every other row resets it to visible, because holders are recycled.
            if (adapterPosition == count - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if (null != clickListener) {
                // The index comes from the holder's adapter position at tap time, which is the
                // value the shared listener hands to DaysWeatherActivity.
                clickListener.onDayClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * index is the tapped row's adapter position, which is also the day index that gets opened.
     */
    public interface OnDayClickListener {
        void onDayClick(View view, int index);
    }
}
