/*
 * Shows a horizontally scrolling strip of daily forecasts: a RecyclerView of day cells (weekday,
 * date, precipitation chance, weather icon) lined up with a DaysTempChart2 held in a
 * HorizontalScrollView. setData copies the city's daily list and scans it for severe daytime
 * weather. It then gives the list to the chart, refreshes the adapter and sizes the chart to one
 * itemWidth per day, so cells and chart columns line up. The list's scroll listener forwards each
 * horizontal delta to the scroll view, which keeps the chart in step with the cells. The adapter
 * reads the outer view's dayList, todayIndex, city and rainfall flags directly, so setData fills
 * them before notifying it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;

import app.city.manager.CityManager;
import app.weather.icon.IconManager;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class DaysWeatherView2 extends FrameLayout {
    /**
     * Single list shared by the chart and the adapter; the adapter keeps no copy of its own, so
     * its rows always come from this list.
     */
    private final List<OneDayWeather> dayList;
    private HorizontalScrollView scrollView;
    private DaysTempChart2 tempChart;
    private RecyclerView recyclerView;
    private DaysWeatherAdapter adapter;
    /**
     * Width in pixels of one day column, used both for each cell's layout width and for the
     * chart's column spacing.
     */
    private final int itemWidth;
    /**
     * Reset to 0 in every accepted setData, so the first day in the list is the one labelled as
     * today.
     */
    private int todayIndex;
    private OnItemClickListener itemClickListener;
    private City city;
    private boolean dataLoaded = false;
    /**
     * True when at least one day's daytime weather counts as severe; it decides whether cells
     * reserve space for the rainfall row at all.
     */
    private boolean hasRainfall = false;
    private boolean hasRainfallSecond = false;

    public DaysWeatherView2(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DaysWeatherView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fixed left-to-right direction keeps day order and the forwarded scroll offsets matching
        // the chart's left-to-right columns in any locale.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.dayList = new ArrayList<>();
        // Six columns fit on screens at least 390dp wide and five on narrower ones; e.g. a 1080 px
        // screen at 360dp gives 1080 / 5 = 216 px per day.
        itemWidth = ScreenUtils.getScreenWidthDp(context) >= 390 ? ScreenUtils.getScreenWidth(context) / 6 : ScreenUtils.getScreenWidth(context) / 5;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_days_weather2, this);
        scrollView = findViewById(R.id.scroll_view);
        tempChart = findViewById(R.id.temp_chart2);
        // The chart gets the same column width as the cells before any data arrives, so its points
        // sit under the matching cells.
        tempChart.setItemWidth(itemWidth);
        recyclerView = findViewById(R.id.recycler_view);

        final LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DaysWeatherAdapter(getContext());
        adapter.setItemWidth(itemWidth);
        recyclerView.setAdapter(adapter);

        // The RecyclerView is the surface the user drags; each dx is replayed on the scroll view,
        // and because both use the same column width the chart moves by the same pixels as the
        // cells.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollView.scrollBy(dx, 0);
            }
        });
    }

    /**
     * Chart width is columns times days times scale, e.g. 216 × 10 × 1 = 2160 px; an empty list
     * gives width 0.
     */
    private void setDaysTempChartWidth(float scale) {
        ViewGroup.LayoutParams layoutParams = tempChart.getLayoutParams();
        layoutParams.width = (int) (itemWidth * ListUtils.getSize(dayList) * scale);
        tempChart.setLayoutParams(layoutParams);
    }

    public void setData(City city) {
        this.city = city;
        // The city is stored before this check, so an unchanged daily list skips the rebuild while
        // later binds still format dates with the new city.
        if (!WeatherUtils.isDailyWeatherChanged(dayList, city.getM10DayWeather())) return;
        dataLoaded = true;
        dayList.clear();
        // A null or empty daily list leaves dayList empty, so the chart and adapter show nothing.
        if (ListUtils.getSize(this.city.getM10DayWeather()) > 0) {
            dayList.addAll(this.city.getM10DayWeather());
        }
        todayIndex = 0;

        // The flags are recomputed only when there are days; with no days no cells are bound, so
        // their old values go unused.
        if (ListUtils.getSize(dayList) > 0) {
            hasRainfall = false;
            hasRainfallSecond = false;
            for (OneDayWeather day : dayList) {
                BaseWeather baseWeather = day.getDaytimeWeather();
                // The !hasRainfall test stops further severity lookups once one severe day has
                // been found.
                if (!hasRainfall && CityManager.getInstance().isSevereWeather(baseWeather.getWeatherIcon(),
                        baseWeather.getPrecipitationProbability())) {
                    hasRainfall = true;
                }
                BaseWeather baseWeatherSecond = day.getDaytimeWeather();
                if (!hasRainfallSecond && CityManager.getInstance().isSevereWeather(baseWeatherSecond.getWeatherIcon(),
                        baseWeatherSecond.getPrecipitationProbability())) {
                    hasRainfallSecond = true;
                }
            }
        }
        // Chart data first, then the adapter refresh, then the chart width, which is derived from
        // the new list size.
        tempChart.setData(dayList);
        adapter.notifyDataSetChanged();
        setDaysTempChartWidth(1f);
    }

    public void setItemClick(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Inner (non-static) class so bind can read the outer view's dayList, todayIndex, city and
     * hasRainfall.
     */
    public class DaysWeatherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private int itemWidth;

        public DaysWeatherAdapter(Context context) {
            this.context = context;
        }

        /**
         * Needs to be set before the first onCreateViewHolder, because each holder copies this
         * width into its layout params only when it is created.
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
            ((DaysWeatherViewHolder) holder).bind(dayList.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but not attaching gives the item RecyclerView layout
            // params, which the holder then overwrites with itemWidth.
            return new DaysWeatherViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_days_title_layout_main2, parent, false));
        }

        public class DaysWeatherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            DaysWeatherViewHolder(View itemView) {
                super(itemView);
                weekText = itemView.findViewById(R.id.week);
                dateText = itemView.findViewById(R.id.date);
                rainfallLayout = itemView.findViewById(R.id.day_rainfall_layout);
                rainfallText = itemView.findViewById(R.id.day_rainfall);
                weatherIcon = itemView.findViewById(R.id.day_weather_icon);
                itemView.setOnClickListener(this);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = itemWidth;
                itemView.setLayoutParams(layoutParams);
            }

            TextView weekText;
            TextView dateText;
            TextView rainfallText;
            LinearLayout rainfallLayout;
            public AnimationDrawableView weatherIcon;

            void bind(OneDayWeather oneDayWeather) {
                // With todayIndex at 0 only the first cell gets the today colour and label; other
                // cells show the weekday for the city.
                if (getAdapterPosition() == todayIndex) {
                    weekText.setTextColor(getResources().getColor(R.color.today_color));
                    weekText.setText(getResources().getString(R.string.today));
                    dateText.setTextColor(getResources().getColor(R.color.today_color));
                } else {
                    weekText.setTextColor(Color.WHITE);
                    weekText.setText(DateUtils.formatWeekday(oneDayWeather.getDate(), city));
                    dateText.setTextColor(getResources().getColor(R.color.white_70));
                }
                dateText.setText(DateUtils.formatDayMonthSlash(oneDayWeather.getDate(), city));
                BaseWeather baseWeather = oneDayWeather.getDaytimeWeather();
                boolean isSevere = CityManager.getInstance().isSevereWeather(baseWeather.getWeatherIcon(),
                        baseWeather.getPrecipitationProbability());
                // No severe day anywhere hides the row in every cell (GONE); otherwise non-severe
                // days keep the space empty (INVISIBLE) so all cells stay the same height.
                rainfallLayout.setVisibility(hasRainfall ? (isSevere ? VISIBLE : INVISIBLE) : GONE);
                // The daytime precipitation probability is formatted through the percent_format
                // string resource.
                String probabilityText = String.format(getResources().getString(R.string.percent_format), baseWeather.getPrecipitationProbability());
                rainfallText.setText(probabilityText);
                BaseWeather baseWeatherSecond = oneDayWeather.getEveningWeather();
                CityManager.getInstance().isSevereWeather(baseWeatherSecond.getWeatherIcon(),
                        baseWeatherSecond.getPrecipitationProbability());
                // The icon always comes from the daytime weather's icon code, mapped through
                // IconManager.
                weatherIcon.setImageResourcePro(IconManager.getInstance().getIconForCode(oneDayWeather.getDaytimeWeather().getWeatherIcon()));
            }

            @Override
            public void onClick(View v) {
                // The adapter position indexes dayList; RecyclerView reports NO_POSITION (-1) if
                // the item is no longer bound to a position.
                if (itemClickListener != null) itemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
