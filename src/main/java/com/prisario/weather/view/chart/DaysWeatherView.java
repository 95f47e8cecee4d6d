/*
 * Shows a multi-day forecast as a horizontal strip of day cells above a DaysTempChart that draws
 * the high and low curves. Each cell shows the weekday, date, day and night icons, and
 * precipitation chance. The cells live in a RecyclerView and the chart in a separate
 * HorizontalScrollView. Both use the same itemWidth, and every horizontal scroll of the list is
 * replayed on the scroll view so each chart column stays under its cell. setData reads the city's
 * daily list, checks whether any day or night has severe weather, sizes the chart, and refreshes
 * both the chart and the adapter.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.city.manager.CityManager;
import app.weather.icon.IconManager;

import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * 10日天气图
 */
public class DaysWeatherView extends FrameLayout {
    private DayAdapter adapter;
    /**
     * Shared list that the adapter reads and the chart receives. setData replaces its contents in
     * full.
     */
    private final List<OneDayWeather> days;
    private OnItemClickListener itemClickListener;
    private HorizontalScrollView scrollView;
    private RecyclerView recyclerView;
    private DaysTempChart tempChart;
    private City city;
    /**
     * Pixel width of one day cell and one chart column, fixed at construction from the screen
     * width.
     */
    private final int itemWidth;
    private boolean dataLoaded = false;
    /**
     * Background resource for each cell's content view, or -1 when the attribute is not set.
     */
    private final int backgroundResId;

    /**
     * True when at least one day has severe daytime weather. It decides whether the daytime rain
     * row is shown at all and how much bottom margin the chart gets.
     */
    private boolean hasDayRain = false;
    private boolean hasNightRain = false;
    /**
     * Adapter position labeled as today. setData always sets it to 0, so the first entry is shown
     * as today.
     */
    private int todayPosition;

    public DaysWeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaysWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forced left-to-right so the list and the chart both start from the left and their
        // columns match, even in right-to-left locales.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        days = new ArrayList<>();
        // Screens at least 390dp wide fit six cells, narrower ones five. Example: a 1080 px wide
        // screen at 411dp gives six cells of 180 px.
        int dayViews = ScreenUtils.getScreenWidthDp(context) >= 390 ? 6 : 5;
        itemWidth = ScreenUtils.getScreenWidth(context) / dayViews;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DaysWeatherView);
        backgroundResId = a.getResourceId(R.styleable.DaysWeatherView_itemBackground, -1);
        // The TypedArray is recycled as soon as the single attribute has been read.
        a.recycle();
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_days_weather, this);
        scrollView = findViewById(R.id.scroll_view);
        tempChart = findViewById(R.id.temp_chart);
        // The chart needs itemWidth before its first setData, because its point x positions are
        // computed there.
        tempChart.setItemWidth(itemWidth);
        recyclerView = findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DayAdapter(getContext());
        // Set before setAdapter, because each DayViewHolder reads the adapter's itemWidth in its
        // constructor.
        adapter.setItemWidth(itemWidth);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Replays each list scroll on the chart's scroll view. Only this direction is synced,
            // so the chart follows the list.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollView.scrollBy(dx, 0);
            }
        });
    }

    private void setDaysTempChartWidth(float percent) {
        ViewGroup.LayoutParams layoutParams = tempChart.getLayoutParams();
        // The chart width covers every day's column. With percent 1 and ten days of 180 px it is
        // 1800 px.
        layoutParams.width = (int) (itemWidth * ListUtils.getSize(days) * percent);
        tempChart.setLayoutParams(layoutParams);
    }

    public void resetScroll() {
        // Both containers are reset together so they stay aligned.
        recyclerView.scrollToPosition(0);
        scrollView.scrollTo(0, 0);
    }

    public void setData(City city) {
        // The city is stored before the change check, so cells bound later format dates with it
        // even when the list is unchanged.
        this.city = city;
        // Nothing is rebuilt when the daily list matches the one already shown.
        if (!WeatherUtils.isDailyWeatherChanged(days, city.getM10DayWeather())) {
            return;
        }
        dataLoaded = true;
        days.clear();
        if (ListUtils.getSize(this.city.getM10DayWeather()) > 0) {
            days.addAll(this.city.getM10DayWeather());
        }
        todayPosition = 0;
        if (ListUtils.getSize(days) > 0) {
            hasDayRain = false;
            hasNightRain = false;
            for (OneDayWeather dayWeather : days) {
                BaseWeather baseWeather = dayWeather.getDaytimeWeather();
                // Once a flag is set, the short-circuit skips the remaining severe-weather checks
                // for that half of the day.
                if (!hasDayRain && CityManager.getInstance().isSevereWeather(baseWeather.getWeatherIcon(), baseWeather.getPrecipitationProbability())) {
                    hasDayRain = true;
                }
                baseWeather = dayWeather.getEveningWeather();
                if (!hasNightRain && CityManager.getInstance().isSevereWeather(baseWeather.getWeatherIcon(), baseWeather.getPrecipitationProbability())) {
                    hasNightRain = true;
                }
            }
        }

        FrameLayout.LayoutParams layoutParams = (LayoutParams) scrollView.getLayoutParams();
        // Leaves room below the scroll view for the icon row plus 8dp, and 16dp more when the
        // daytime rain row is shown.
        layoutParams.bottomMargin = (hasDayRain ? DensityUtils.dp2px(getContext(), 16) : 0)
                + getResources().getDimensionPixelSize(R.dimen.days_weather_view_icon_size)
                + DensityUtils.dp2px(getContext(), 8);
        scrollView.setLayoutParams(layoutParams);

        // The chart gets the same list, so its columns match the cells by index.
        tempChart.setData(days);
        adapter.notifyDataSetChanged();
        // Resized after the data change, because the width depends on the day count.
        setDaysTempChartWidth(1);
    }

    public void setItemClick(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Binds each entry of the outer days list to a cell of fixed width.
     */
    public class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        /**
         * Shadows the outer view's itemWidth. Holders read this copy.
         */
        private int itemWidth;

        public DayAdapter(Context context) {
            this.context = context;
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        @Override
        public int getItemCount() {
            // Reads the outer list directly, so the view only picks up a changed count after
            // notifyDataSetChanged.
            return ListUtils.getSize(DaysWeatherView.this.days);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((DayViewHolder) holder).bind(days.get(position));
        }

        /**
         * The cell is inflated with the parent but not attached, so it already carries layout
         * params for the holder constructor to resize.
         */
        @Override
        public @NonNull
        RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_days_title_layout_main, parent, false));
        }

        public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView weekText, dateText;
            LinearLayout dayRainLayout, nightRainLayout;
            TextView dayRainText, nightRainText;
            public AnimationDrawableView dayIconView;
            public AnimationDrawableView nightIconView;

            DayViewHolder(View v) {
                super(v);
                // The background is applied only when the view was given an itemBackground
                // attribute.
                if (backgroundResId != -1) {
                    v.findViewById(R.id.content).setBackgroundResource(backgroundResId);
                }
                weekText = v.findViewById(R.id.week);
                dateText = v.findViewById(R.id.date);

                dayRainLayout = v.findViewById(R.id.day_rainfall_layout);
                dayRainText = v.findViewById(R.id.day_rainfall);
                dayIconView = v.findViewById(R.id.day_weather_icon);

                nightRainLayout = v.findViewById(R.id.night_rainfall_layout);
                nightRainText = v.findViewById(R.id.night_rainfall);
                nightIconView = v.findViewById(R.id.night_weather_icon);

                v.setOnClickListener(this);
                // This width overrides the layout file so every cell matches a chart column.
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.width = itemWidth;
                v.setLayoutParams(layoutParams);
            }

            void bind(OneDayWeather oneDayWeather) {
                // The cell at todayPosition gets the today label and color instead of a weekday.
                if (getAdapterPosition() == todayPosition) {
                    weekText.setTextColor(getResources().getColor(R.color.today_color));
                    weekText.setText(getResources().getString(R.string.today));
                    dateText.setTextColor(getResources().getColor(R.color.today_color));
                } else {
                    weekText.setTextColor(0xffffffff);
                    weekText.setText(DateUtils.formatWeekday(oneDayWeather.getDate(), city));
                    dateText.setTextColor(getResources().getColor(R.color.white_70));
                }
                dateText.setText(DateUtils.formatDayMonthSlash(oneDayWeather.getDate(), city));

                BaseWeather baseWeather = oneDayWeather.getDaytimeWeather();
                boolean isSevere = CityManager.getInstance().isSevereWeather(baseWeather.getWeatherIcon(), baseWeather.getPrecipitationProbability());
                // The rain row has three states. It is GONE in every cell when no day has severe
                // daytime weather. It is INVISIBLE on calm days when some other day is severe, so
                // rows keep the same height. It is VISIBLE on severe days.
                dayRainLayout.setVisibility(hasDayRain ? (isSevere ? VISIBLE : INVISIBLE) : GONE);
                // The percentage text is set even when the row is hidden.
                String text = String.format(getResources().getString(R.string.percent_format), baseWeather.getPrecipitationProbability());
                dayRainText.setText(text);

                baseWeather = oneDayWeather.getEveningWeather();
                isSevere = CityManager.getInstance().isSevereWeather(baseWeather.getWeatherIcon(), baseWeather.getPrecipitationProbability());
                // Same three-state rule as the day row, driven by hasNightRain and the evening
                // weather.
                nightRainLayout.setVisibility(hasNightRain ? (isSevere ? VISIBLE : INVISIBLE) : GONE);
                text = String.format(getResources().getString(R.string.percent_format), baseWeather.getPrecipitationProbability());
                nightRainText.setText(text);

                dayIconView.setImageResourcePro(IconManager.getInstance().getIconForCode(oneDayWeather.getDaytimeWeather().getWeatherIcon()));
                nightIconView.setImageResourcePro(IconManager.getInstance().getIconForCode(oneDayWeather.getEveningWeather().getWeatherIcon()));
            }

            /**
             * Reports the adapter position, which is also the index into the days list.
             */
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(this.getAdapterPosition());
                }
            }
        }

    }

    /**
     * Receives the index of the tapped day in the list passed to setData.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
