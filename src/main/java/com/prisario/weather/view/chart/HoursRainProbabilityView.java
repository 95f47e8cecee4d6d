/*
 * Shows a horizontally scrolling row of hourly precipitation-probability bars. Each cell is one
 * sixth of the screen width less 24dp, so six cells fill the row. setDataList hands the hours to
 * the nested adapter and arms a one-shot flag. highlightToday consumes that flag: it turns the
 * adapter's highlight on, rebinds the cells so each bar starts its animation, and switches
 * highlight off again 800 ms later. setCity passes the city that DateUtils uses to format each
 * hour's label.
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

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.DateUtils;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class HoursRainProbabilityView extends FrameLayout {

    private RainProbabilityAdapter adapter;
    private final int itemWidth;
    private boolean hasNewData = false;

    public HoursRainProbabilityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoursRainProbabilityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // For example, a 1080px-wide screen at density 3 loses 72px to the 24dp margin, giving
        // (1080 - 72) / 6 = 168px per cell.
        itemWidth = (ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 24)) / 6;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_days_rain_probability, this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new RainProbabilityAdapter(getContext());
        // The width must be set before the adapter is attached, because each holder reads it once
        // when it is created and a later setItemWidth does not resize existing cells.
        adapter.setItemWidth(itemWidth);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing unless setDataList was called since the last run, so a fresh list animates once
     * only.
     */
    public void highlightToday() {
        if (!hasNewData) {
            return;
        }
        adapter.setHighlight(true);
        // Rebinding is what starts the animation, since bind only calls startAnimation while
        // highlight is true.
        adapter.notifyDataSetChanged();
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // There is no rebind here, so bars already animating finish, and cells bound after
                // the 800 ms delay do not animate.
                adapter.setHighlight(false);
            }
        }, 800);
        hasNewData = false;

    }

    public void setCity(City city) {
        adapter.setCity(city);
    }

    public void setDataList(List<OneHoursWeather> dataList) {
        hasNewData = true;
        adapter.setItems(dataList);
    }

    /**
     * Keeps its own list. setItems clears it and refills it from the given list, so a null or
     * empty list leaves the row empty.
     */
    public static class RainProbabilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private boolean highlight = false;
        private final List<OneHoursWeather> items;
        private int itemWidth;
        private City city;
        private final int todayColor;

        public RainProbabilityAdapter(Context context) {
            this.context = context;
            todayColor = context.getResources().getColor(R.color.today_color);
            this.items = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(items);
        }

        public void setHighlight(boolean highlight) {
            this.highlight = highlight;
        }

        public void setCity(City city) {
            this.city = city;
        }

        public void setItems(List<OneHoursWeather> items) {
            this.items.clear();
            if (ListUtils.getSize(items) > 0) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HourViewHolder viewHolder = (HourViewHolder) holder;
            viewHolder.bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_hours_rain_probability, parent, false);
            return new HourViewHolder(view);
        }

        class HourViewHolder extends RecyclerView.ViewHolder {
            RainProbabilityHistogram histogram;
            TextView timeView;

            HourViewHolder(View itemView) {
                super(itemView);
                histogram = itemView.findViewById(R.id.histogram);
                timeView = itemView.findViewById(R.id.time);
                // Replaces the width from the item layout with itemWidth, so every cell gets the
                // fixed width computed by the outer view.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = itemWidth;
                itemView.setLayoutParams(params);

            }

            void bind(OneHoursWeather weather) {
                histogram.setHistogramValue(weather.getPrecipitationProbability());
                if (highlight) {
                    histogram.startAnimation();
                }
                // Midnight hours are labelled with day/month in the today colour, marking where a
                // new day starts, and every other hour shows its time with AM/PM in white.
                boolean isMidnight = DateUtils.isMidnight(weather.getDate(), city);
                String timeStr = isMidnight
                        ? DateUtils.formatDayMonthSlash(weather.getDate(), city)
                        : DateUtils.formatTimeWithAmPm(weather.getDate(), city, true, true);
                timeView.setTextColor(isMidnight ? todayColor : Color.WHITE);
                timeView.setText(timeStr);
            }
        }
    }

}
