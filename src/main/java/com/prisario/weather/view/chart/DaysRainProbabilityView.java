/*
 * Shows a horizontal RecyclerView of per-day rain-probability histograms, sized so that six
 * columns fill the screen width minus 24dp. setData stores the city, finds today's position
 * through CityManager and passes the list to the inner adapter. At bind time that position is
 * highlighted, and after sunset it uses the evening weather. playAnimation plays the histogram
 * animation at most once per setData, through the dataLoaded flag and the adapter's timed
 * animating flag.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.DensityUtils;
import com.lb.library.MainHandler;

import app.city.manager.CityManager;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class DaysRainProbabilityView extends FrameLayout {

    private City city;
    private RainProbabilityAdapter adapter;
    private final int itemWidth;
    /**
     * Keeps its old value when a later setData gets an empty list. If indexOf finds no match it
     * becomes -1, and then no row is highlighted and no row uses evening weather.
     */
    private int todayIndex = 0;
    /**
     * Set by setData and cleared by playAnimation, so repeated playAnimation calls without new
     * data do nothing.
     */
    private boolean dataLoaded = false;

    public DaysRainProbabilityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaysRainProbabilityView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // For example, a 1080 px screen at density 3 loses 72 px to the 24dp, leaving 1008, so
        // each column is 168 px.
        itemWidth = (ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 24)) / 6;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_days_rain_probability, this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        // The width is handed to the adapter before it is attached, because each view holder's
        // constructor reads itemWidth when it is created.
        adapter = new RainProbabilityAdapter(getContext());
        adapter.setItemWidth(itemWidth);
        recyclerView.setAdapter(adapter);
    }

    public void setData(City city, List<OneDayWeather> weatherList) {
        this.city = city;
        dataLoaded = true;
        if (ListUtils.getSize(weatherList) > 0) {
            OneDayWeather today = CityManager.getInstance().findDayWeather(city,
                    weatherList);
            // Taken from the caller's list. Adapter positions match it, because setItems copies
            // the same elements in the same order.
            todayIndex = weatherList.indexOf(today);
        }
        adapter.setItems(weatherList);
    }

    public void playAnimation() {
        if (!dataLoaded) {
            return;
        }
        adapter.setAnimating(true);
        adapter.notifyDataSetChanged();
        // animating stays true for 800 ms, so any row bound in that window, for example one
        // scrolled into view, also starts its animation. Later binds only set the value.
        MainHandler.getInstance().postDelayed(() -> adapter.setAnimating(false), 800);
        dataLoaded = false;
    }

    public class RainProbabilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final List<OneDayWeather> items;
        private boolean animating = false;
        private int itemWidth;

        public RainProbabilityAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
        }

        public void setAnimating(boolean animating) {
            this.animating = animating;
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(items);
        }

        public void setItems(List<OneDayWeather> items) {
            this.items.clear();
            if (ListUtils.getSize(items) > 0) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        public void setItemWidth(int width) {
            this.itemWidth = width;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The adapter creates only one view type, so every holder it receives is a
            // RainProbabilityViewHolder.
            RainProbabilityViewHolder viewHolder = (RainProbabilityViewHolder) holder;
            viewHolder.bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_days_rain_probability, parent, false);
            return new RainProbabilityViewHolder(itemView);
        }

        class RainProbabilityViewHolder extends RecyclerView.ViewHolder {
            RainProbabilityHistogram histogram;
            TextView week, date;

            RainProbabilityViewHolder(View view) {
                super(view);
                histogram = view.findViewById(R.id.histogram);
                week = view.findViewById(R.id.week);
                date = view.findViewById(R.id.date);
                // Inflating with the parent, even without attaching, gives the item view layout
                // params, and their width is replaced by the fixed column width.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = itemWidth;
                view.setLayoutParams(params);
            }

            void bind(OneDayWeather weather) {
                // The evening weather is used only for today's row, and only once the current
                // epoch millisecond time has passed the day's getSunSet value.
                boolean isEvening =
                        getAdapterPosition() == todayIndex
                                && System.currentTimeMillis() > weather.getSunSet();
                BaseWeather dayWeather = isEvening ? weather.getEveningWeather() : weather.getDaytimeWeather();
                histogram.setHistogramValue(dayWeather.getPrecipitationProbability());
                if (animating) {
                    histogram.startAnimation();
                }
                // Both branches set colors and week text, because holders are recycled: a row once
                // bound as today would otherwise keep the highlight at another position.
                if (getAdapterPosition() == todayIndex) {
                    week.setTextColor(getResources().getColor(R.color.today_color));
                    week.setText(getResources().getString(R.string.today));
                    date.setTextColor(getResources().getColor(R.color.today_color));
                } else {
                    week.setTextColor(Color.WHITE);
                    week.setText(DateUtils.formatWeekday(weather.getDate(), city));
                    date.setTextColor(getResources().getColor(R.color.white_70));
                }
                date.setText(DateUtils.formatDayMonthSlash(weather.getDate(), city));
            }
        }
    }
}
