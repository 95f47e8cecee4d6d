/*
 * Shows a horizontally scrolling strip of daily forecasts, one column of itemWidth per day, with a
 * daytime row, an evening row and a max/min temperature chart, all fed from the days list this
 * view owns. setWeatherData copies the data and refreshes the adapters and chart. Tapping a
 * daytime column calls setWeatherIndex, which clears the old highlight and runs a 300 ms animation
 * that scrolls the strip and slides a moving highlight from the previous column to the new one.
 * When that animation ends or is cancelled, the moving highlight is hidden and the chosen daytime
 * item gets a static background. The inner adapter reads days, city, todayIndex and the listener
 * directly from this view.
 */
package com.prisario.weather.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.city.manager.CityManager;
import app.weather.icon.IconManager;

import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.prisario.weather.view.chart.DaysMaxMinTempChart;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class DaysWeatherTitleBar extends FrameLayout {
    /**
     * Pixel heights read from dimens in the constructor; setTempChartAnimation sums them to size
     * the chart, the daytime row and the moving highlight.
     */
    public int topIconHeight;
    public int bottomIconHeight;
    public int chartHeight;
    public int lineHeight;
    /**
     * A sixth of the screen width, so six columns fill the visible strip; recomputed in
     * onConfigurationChanged.
     */
    public int itemWidth;

    private HorizontalScrollView scrollView;
    private HoursWeatherTitleAnimBg animationBackground;

    private RecyclerView dayIconList;
    private DayWeatherAdapter dayAdapter;
    private DayWeatherAdapter nightAdapter;
    private View tempChartLayout;
    private DaysMaxMinTempChart maxMinTempChart;
    private View tempChartInstruction;

    private City city;
    private final List<OneDayWeather> days;
    private ValueAnimator scrollAnimator;

    private OnHoursCheckListener dayCheckListener;
    /**
     * Column that carries the highlight; previousIndex below is the column the highlight animation
     * starts from.
     */
    private int selectedIndex;
    private int previousIndex;
    /**
     * Scroll X captured when the animation starts, used as the origin for interpolating both the
     * scroll and the highlight.
     */
    private int scrollStartX = 0;
    /**
     * Position in days whose daytime cell is labelled as today; -1 when the day CityManager
     * matches is not in the list.
     */
    private int todayIndex = 0;

    public DaysWeatherTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DaysWeatherTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Columns are placed at index * itemWidth from the left; forcing LTR keeps that arithmetic
        // and the scroll offsets valid in right-to-left locales.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        days = new ArrayList<>();
        topIconHeight = context.getResources().getDimensionPixelSize(R.dimen.days_weather_title_top_icon_height);
        bottomIconHeight = context.getResources().getDimensionPixelSize(R.dimen.days_weather_title_bottom_icon_height);
        chartHeight = context.getResources().getDimensionPixelSize(R.dimen.days_weather_title_chart_height);
        lineHeight = context.getResources().getDimensionPixelSize(R.dimen.days_weather_title_line_height);
        itemWidth = ScreenUtils.getScreenWidth(context) / 6;
        inflate(context, R.layout.layout_days_weather_title_bar, this);
        initViews();
    }

    /**
     * Pushes the current days to the chart and both rows, then resets the chart to full size with
     * dy 0.
     */
    private void refreshViews() {
        maxMinTempChart.setData(days);
        dayAdapter.notifyDataSetChanged();
        nightAdapter.notifyDataSetChanged();
        setTempChartAnimation(0);
    }

    /**
     * Rebinds every view field; also called after re-inflation in onConfigurationChanged, so the
     * fields then point at the new views.
     */
    private void initViews() {
        animationBackground = findViewById(R.id.animation_background);
        animationBackground.setItemWidth(itemWidth);
        scrollView = findViewById(R.id.days_weather_title_scroll);

        // view type 0: daytime row, 1: evening row
        dayIconList = findViewById(R.id.day_icon_layout);
        dayIconList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // View type 0 makes daytime holders; the evening adapter below uses type 1.
        dayAdapter = new DayWeatherAdapter(getContext(), 0);
        dayAdapter.setItemWidth(itemWidth);
        dayIconList.setAdapter(dayAdapter);

        RecyclerView rvNightIcon = DaysWeatherTitleBar.this.findViewById(R.id.night_icon_layout);
        rvNightIcon.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        this.nightAdapter = new DayWeatherAdapter(getContext(), 1);
        this.nightAdapter.setItemWidth(this.itemWidth);
        rvNightIcon.setAdapter(this.nightAdapter);

        this.tempChartLayout = findViewById(R.id.max_min_temp_chart_layout);
        maxMinTempChart = findViewById(R.id.max_min_temp_chart);
        maxMinTempChart.setItemWidth(itemWidth);
        tempChartInstruction = findViewById(R.id.max_min_temp_chart_instruction);
    }

    /**
     * True until a non-null city has been given and the list holds at least one day.
     */
    private boolean hasNoData() {
        return city == null || days == null || days.size() == 0;
    }

    /**
     * Only the daytime row is highlighted. index is used as a child index of the RecyclerView, not
     * an adapter position; nothing happens when no child exists there or the holder is not a
     * daytime one.
     */
    private void updateItemBackground(int index, boolean hasChecked) {
        if (dayIconList != null && dayIconList.getChildCount() > 0) {
            View view = dayIconList.getChildAt(index);
            if (view != null) {
                RecyclerView.ViewHolder holder = dayIconList.getChildViewHolder(view);
                if (holder instanceof DayWeatherAdapter.DayViewHolder) {
                    if (hasChecked) {
                        holder.itemView.setBackgroundResource(R.drawable.hours_weather_title_bg);
                    } else {
                        holder.itemView.setBackground(null);
                    }
                }
            }
        }
    }

    private void startScrollAnimation() {
        // The animator is created once and reused. If it is still running it is cancelled, which
        // runs the cancel and end callbacks and briefly puts the static highlight on the new
        // selectedIndex before the start callback clears it again.
        if (scrollAnimator == null) {
            scrollAnimator = ValueAnimator.ofFloat(0, 1);
            scrollAnimator.setDuration(300);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setScrollDistance((Float) animation.getAnimatedValue());
                }
            });
            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    animationBackground.setVisibility(View.GONE);
                    updateItemBackground(selectedIndex, true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animationBackground.setVisibility(View.GONE);
                    updateItemBackground(selectedIndex, true);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    // Capturing the scroll at start lets a restarted animation continue from
                    // wherever the previous one left the strip.
                    scrollStartX = scrollView.getScrollX();
                    animationBackground.setVisibility(View.VISIBLE);
                    updateItemBackground(selectedIndex, false);
                }
            });
        } else if (scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        scrollAnimator.start();
    }

    /**
     * fraction runs from 0 to 1. The target scroll fx puts the selected column's centre,
     * (selectedIndex + 0.5) * itemWidth, at the middle of the six-column viewport, 3 * itemWidth,
     * and is clamped at 0 for the first columns. With itemWidth 180 and selectedIndex 5, fx = 450;
     * at fraction 0.5 from scroll 0 the strip is sent to 225.
     */
    private void setScrollDistance(float fraction) {
        float fx = itemWidth * Math.max(0, selectedIndex - 2.5f);

        scrollView.smoothScrollTo((int) (scrollStartX + (fx - scrollStartX) * fraction), 0);

        // The previous column's left edge on screen, measured against the scroll captured at
        // animation start.
        int startLeft = previousIndex * itemWidth - scrollStartX;
        int endLeft;
        // For the first three columns fx is 0, so the highlight ends at selectedIndex * itemWidth.
        if (selectedIndex < 3) {
            endLeft = selectedIndex * itemWidth;
            endLeft = (int) (startLeft + (endLeft - startLeft) * fraction);
        } else if (selectedIndex > days.size() - 1 - 3) {
            endLeft = selectedIndex + 5 - (days.size() - 1);
            endLeft = (int) (startLeft + (endLeft * itemWidth - startLeft) * fraction);
        } else {
            // Any other column is centred, its left edge at 2.5 * itemWidth.
            endLeft = (int) (startLeft + (2.5f * itemWidth - startLeft) * fraction);
        }
        animationBackground.setLeftX(endLeft);
    }


    /**
     * A null city leaves the current city and days in place. For a non-null city the views are
     * refreshed with the new list, an empty one included.
     */
    public void setWeatherData(City city, List<OneDayWeather> weatherDays) {
        if (city != null) {
            this.city = city;
            days.clear();
            // ListUtils.getSize guards a null list, which, like an empty one, leaves days empty.
            if (ListUtils.getSize(weatherDays) > 0) {
                days.addAll(weatherDays);
            }
            refreshViews();
        }
        if (ListUtils.getSize(days) > 0) {
            // Recomputed whenever days is non-empty, even when city is null; with an empty list
            // todayIndex keeps its old value.
            todayIndex = days.indexOf(CityManager.getInstance().findDayWeather(this.city, days));
        }
        // Both visibilities follow hasNoData, so the chart instruction and the moving highlight
        // show and hide together.
        tempChartInstruction.setVisibility(hasNoData() ? GONE : VISIBLE);
        animationBackground.setVisibility(!hasNoData() ? VISIBLE : GONE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The width is recomputed from the new screen width, then the whole layout is re-inflated
        // and rebound. setWeatherIndex(selectedIndex) restores the highlight, animating from the
        // same column because previousIndex becomes selectedIndex.
        itemWidth = ScreenUtils.getScreenWidth(getContext()) / 6;
        removeAllViews();
        inflate(getContext(), R.layout.layout_days_weather_title_bar, this);
        initViews();
        refreshViews();
        setWeatherIndex(selectedIndex);
    }

    public void setOnHoursCheckListener(OnHoursCheckListener onHoursCheckListener) {
        this.dayCheckListener = onHoursCheckListener;
    }

    /**
     * Only the size of dy counts. The chart, the daytime row and the highlight shrink by |dy>
     * pixels and alpha falls linearly: with chartHeight 300, dy -150 gives alpha 0.5. The chart
     * width itemWidth * days.size() spans every column.
     */
    public void setTempChartAnimation(int dy) {
        ViewGroup.LayoutParams params = tempChartLayout.getLayoutParams();
        params.width = itemWidth * days.size();
        params.height = chartHeight + bottomIconHeight - Math.abs(dy);
        tempChartLayout.setLayoutParams(params);

        float alpha = 1 - (float) Math.abs(dy) / chartHeight;
        tempChartLayout.setAlpha(alpha);
        tempChartInstruction.setAlpha(alpha);

        ViewGroup.LayoutParams params1 = dayIconList.getLayoutParams();
        // The daytime row and the highlight share one height (top icons, line, chart and bottom
        // icons), so the highlight covers the whole column.
        params1.height = chartHeight + bottomIconHeight - Math.abs(dy) + topIconHeight + lineHeight;
        dayIconList.setLayoutParams(params1);

        ViewGroup.LayoutParams params2 = animationBackground.getLayoutParams();
        params2.height = chartHeight + bottomIconHeight - Math.abs(dy) + topIconHeight + lineHeight;
        animationBackground.setLayoutParams(params2);
    }

    /**
     * No range check on index; returns unchanged while hasNoData is true.
     */
    public void setWeatherIndex(int index) {
        if (hasNoData()) {
            return;
        }
        // 清除上一个被选中item背景
        updateItemBackground(selectedIndex, false);
        previousIndex = selectedIndex;
        selectedIndex = index;
        startScrollAnimation();
    }

    /**
     * Inner adapter; its item count and binding read the outer days list, so it must be notified
     * after days changes. Each row has one instance with a fixed view type.
     */
    public class DayWeatherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final int viewType;

        /**
         * Must be set before holders are created, since their constructors read it to fix each
         * item's width.
         */
        private int itemWidth;

        public DayWeatherAdapter(Context context, int viewType) {
            this.context = context;
            this.viewType = viewType;
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(days);
        }

        @Override
        public int getItemViewType(int position) {
            return this.viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
            if (holder instanceof DayViewHolder) {
                ((DayViewHolder) holder).bind(days.get(index));
            }
            if (holder instanceof NightViewHolder) {
                ((NightViewHolder) holder).bind(days.get(index));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 gives evening holders; any other value gives daytime ones.
            if (viewType == 1) {
                return new NightViewHolder(LayoutInflater.from(context).inflate(R.layout.item_days_title_layout_night, parent, false));
            }
            return new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_days_title_layout_day, parent, false));
        }

        class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView weekText;
            TextView dateText;
            AppCompatImageView rainIcon;
            TextView rainText;
            AnimationDrawableView weatherIcon;

            DayViewHolder(View itemView) {
                super(itemView);
                weekText = itemView.findViewById(R.id.week);
                dateText = itemView.findViewById(R.id.date);
                rainIcon = itemView.findViewById(R.id.rain_icon);
                rainText = itemView.findViewById(R.id.rain_text);
                weatherIcon = itemView.findViewById(R.id.weather_icon);
                itemView.setOnClickListener(this);
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = itemWidth;
                itemView.setLayoutParams(params);
            }

            void bind(OneDayWeather day) {
                // Today is chosen by adapter position; that cell shows the today string and
                // today_color on both texts.
                if (getAdapterPosition() == todayIndex) {
                    weekText.setTextColor(getResources().getColor(R.color.today_color));
                    weekText.setText(getResources().getString(R.string.today));
                    dateText.setTextColor(getResources().getColor(R.color.today_color));
                } else {
                    weekText.setTextColor(Color.WHITE);
                    weekText.setText(DateUtils.formatWeekday(day.getDate(), city));
                    dateText.setTextColor(getResources().getColor(R.color.white_70));
                }
                dateText.setText(DateUtils.formatDayMonthSlash(day.getDate(), city));

                BaseWeather weather = day.getDaytimeWeather();
                // The rain icon and percentage show only when CityManager rates the weather
                // severe; INVISIBLE rather than GONE keeps every cell the same layout.
                boolean isSevere = CityManager.getInstance().isSevereWeather(weather.getWeatherIcon(), weather.getPrecipitationProbability());
                rainIcon.setVisibility(isSevere ? View.VISIBLE : View.INVISIBLE);
                rainText.setVisibility(isSevere ? View.VISIBLE : View.INVISIBLE);
                rainText.setText(String.format(getResources().getString(R.string.percent_format), weather.getPrecipitationProbability()));
                weatherIcon.setImageResourcePro(IconManager.getInstance().getIconForCode(day.getDaytimeWeather().getWeatherIcon()));
            }

            @Override
            public void onClick(View v) {
                // The selection moves first, then the listener is told the same index.
                int index = getAdapterPosition();
                setWeatherIndex(index);
                if (dayCheckListener != null) {
                    dayCheckListener.onDayChecked(index);
                }
            }
        }

        /**
         * Evening holders register no click listener, so only the daytime row or a direct
         * setWeatherIndex call changes the selection.
         */
        class NightViewHolder extends RecyclerView.ViewHolder {
            AppCompatImageView rainIcon;
            TextView rainText;
            AnimationDrawableView weatherIcon;

            NightViewHolder(View itemView) {
                super(itemView);
                rainIcon = itemView.findViewById(R.id.rain_icon);
                rainText = itemView.findViewById(R.id.rain_text);
                weatherIcon = itemView.findViewById(R.id.weather_icon);
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = itemWidth;
                itemView.setLayoutParams(params);
            }

            void bind(OneDayWeather oneDayWeather) {
                BaseWeather weather = oneDayWeather.getEveningWeather();
                boolean isSevere = CityManager.getInstance().isSevereWeather(weather.getWeatherIcon(), weather.getPrecipitationProbability());
                rainIcon.setVisibility(isSevere ? View.VISIBLE : View.INVISIBLE);
                rainText.setVisibility(isSevere ? View.VISIBLE : View.INVISIBLE);
                rainText.setText(String.format(getResources().getString(R.string.percent_format), weather.getPrecipitationProbability()));
                weatherIcon.setImageResourcePro(IconManager.getInstance().getIconForCode(oneDayWeather.getEveningWeather().getWeatherIcon()));
            }
        }
    }

    /**
     * Receives the adapter position of a tapped daytime column, after the highlight has started
     * moving.
     */
    public interface OnHoursCheckListener {
        void onDayChecked(int index);
    }
}
