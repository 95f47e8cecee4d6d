/*
 * Shows a horizontally scrolling daily wind strip: a DaysWindChart of speeds in a
 * HorizontalScrollView, lined up with a RecyclerView of cells showing weekday, date, a direction
 * arrow and the direction name. setData finds today's index through CityManager, then hands the
 * same list to the chart and to the adapter, each keeping its own copy. Scroll deltas from the
 * list are forwarded to the scroll view so the chart columns stay under their cells. Both use the
 * same itemWidth, a sixth of the screen width.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;

import app.city.manager.CityManager;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class DaysWindView extends FrameLayout {

    private HorizontalScrollView scrollView;
    private DaysWindChart chart;
    private DaysWindAdapter adapter;
    private City city;
    /**
     * Index of today's entry in the current list; it is -1 when CityManager's match is not in the
     * list, and then no cell is styled as today.
     */
    private int todayIndex = 0;
    private final int itemWidth;

    public DaysWindView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DaysWindView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Always six columns per screen; e.g. a 1080 px wide screen gives 180 px per day.
        itemWidth = ScreenUtils.getScreenWidth(getContext()) / 6;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_days_wind, this);
        scrollView = findViewById(R.id.scroll_view);
        chart = findViewById(R.id.chart);
        // The chart must know the column width before setData, because its own width is itemWidth
        // × days.
        chart.setItemWidth(itemWidth);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new DaysWindAdapter(getContext());
        adapter.setItemWidth(itemWidth);
        recyclerView.setAdapter(adapter);
        // The cell list is what the user drags; each dx is replayed on the scroll view so the
        // chart moves by the same pixels.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollView.scrollBy(dx, 0);
            }
        });
    }

    public void setData(City city, List<OneDayWeather> weatherList) {
        this.city = city;
        if (ListUtils.getSize(weatherList) > 0) {
            // indexOf relies on OneDayWeather equality; an empty list skips the lookup and keeps
            // the previous index.
            todayIndex = weatherList.indexOf(CityManager.getInstance().findDayWeather(city, weatherList));
        }

        // Chart and adapter receive the same list, so chart column i and cell i describe the same
        // day.
        chart.setData(weatherList);
        adapter.setDays(weatherList);
        invalidate();
    }

    public class DaysWindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final List<OneDayWeather> dayList;
        private int itemWidth;

        public DaysWindAdapter(Context context) {
            this.context = context;
            dayList = new ArrayList<>();
        }

        /**
         * The entries are copied into dayList, so later changes to the caller's list do not alter
         * the rows until setDays is called again.
         */
        public void setDays(List<OneDayWeather> list) {
            dayList.clear();
            if (ListUtils.getSize(list) > 0) {
                dayList.addAll(list);
            }
            notifyDataSetChanged();
        }

        /**
         * Has to be set before holders are created, since each holder copies this width into its
         * layout params once.
         */
        public void setItemWidth(int width) {
            itemWidth = width;
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(dayList);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((DaysWindViewHolder) holder).bind(dayList.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DaysWindViewHolder(LayoutInflater.from(context).inflate(R.layout.item_days_win, parent, false));
        }


        class DaysWindViewHolder extends RecyclerView.ViewHolder {
            DaysWindViewHolder(View itemView) {
                super(itemView);
                windText = itemView.findViewById(R.id.wind_text);
                windDirection = itemView.findViewById(R.id.wind_image);
                weekText = itemView.findViewById(R.id.week);
                dateText = itemView.findViewById(R.id.date);
                // Inflated with the parent, so the item has layout params; their width is fixed to
                // one column here.
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = itemWidth;
                itemView.setLayoutParams(layoutParams);
            }

            TextView windText;
            DaysWindDirection windDirection;
            TextView weekText;
            TextView dateText;

            /**
             * getSunSet is compared with System.currentTimeMillis, so it is treated as epoch
             * milliseconds.
             */
            void bind(OneDayWeather oneDayWeather) {
                // After today's sunset the evening wind is shown for today
                BaseWeather baseWeather = getAdapterPosition() == todayIndex && System.currentTimeMillis() > oneDayWeather.getSunSet() ?
                        oneDayWeather.getEveningWeather() : oneDayWeather.getDaytimeWeather();
                windText.setText(baseWeather.getWindDirectionName());
                // The arrow is rotated by the chosen weather's wind direction value, matching the
                // direction name shown beside it.
                windDirection.setWindDirectionValue(baseWeather.getWindDirection());
                // The same todayIndex that picks the evening weather also gives the cell the today
                // colour and label.
                if (getAdapterPosition() == todayIndex) {
                    weekText.setTextColor(getResources().getColor(R.color.today_color));
                    weekText.setText(getResources().getString(R.string.today));
                    dateText.setTextColor(getResources().getColor(R.color.today_color));
                } else {
                    weekText.setTextColor(Color.WHITE);
                    weekText.setText(DateUtils.formatWeekday(oneDayWeather.getDate(), city));
                    dateText.setTextColor(getResources().getColor(R.color.white_70));
                }
                // The date line is formatted for the city on every cell, today's included.
                dateText.setText(DateUtils.formatDayMonthSlash(oneDayWeather.getDate(), city));
            }
        }

    }
}
