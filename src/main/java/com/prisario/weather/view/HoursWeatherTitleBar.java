/*
 * Shows the hourly forecast as one strip of columns, plus a chart that collapses as the outer page
 * scrolls. setWeatherData fills a single hours list that both the adapter and the chart read. A
 * column click or setWeatherIndex stores the previous and the new index and starts one 300 ms
 * animator. Its fraction drives the scroll and a floating background, which slides from the old
 * column to the new one. While it runs, the selected column's own background is cleared; once it
 * ends or is cancelled, the floater hides and the column gets its background back. A configuration
 * change inflates the layout again and replays the data and the selection.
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

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.prisario.weather.view.chart.HoursTempFellTempChart;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * The hourly twin of DaysWeatherTitleBar: a horizontally scrolling strip of hour columns, each a
 * sixth of the screen width, with the time, the weather icon, the rain chance and a temperature /
 * feels-like chart below. A floating background slides to the selected hour.
 */
public class HoursWeatherTitleBar extends FrameLayout {
    public int topIconHeight;
    public int chartHeight;
    /**
     * Integer sixth of the screen width, e.g. 1080 px gives 180 px; used for columns, chart
     * spacing and all scroll maths.
     */
    public int itemWidth;

    private HorizontalScrollView scrollView;
    private HoursWeatherTitleAnimBg animationBackground;

    private RecyclerView hourIconList;
    private HourWeatherAdapter hourAdapter;
    private View tempChartLayout;
    private HoursTempFellTempChart tempChart;
    private View tempChartInstruction;

    private City city;
    /**
     * Never replaced, only cleared and refilled, so the adapter and chart always read the current
     * hours.
     */
    private final List<OneHoursWeather> hours;
    private ValueAnimator scrollAnimator;

    private OnHoursCheckListener hoursCheckListener;
    private int selectedIndex;
    private int previousIndex;
    /**
     * Scroll offset when the current animation started; the scroll and the floater's start both
     * interpolate from it.
     */
    private int scrollStartX = 0;

    public HoursWeatherTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HoursWeatherTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forced left-to-right, as in DaysWeatherTitleBar, so lefts computed as index * itemWidth
        // hold in every locale.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        hours = new ArrayList<>();
        topIconHeight = context.getResources().getDimensionPixelSize(R.dimen.days_weather_title_top_icon_height);
        chartHeight = context.getResources().getDimensionPixelSize(R.dimen.hours_weather_title_chart_height);
        itemWidth = ScreenUtils.getScreenWidth(context) / 6;
        inflate(context, R.layout.layout_hours_weather_title_bar, this);
        initViews();
    }

    /**
     * Resetting the collapse to 0 also sets the chart width to itemWidth per hour, so the chart
     * matches the new hour count.
     */
    private void refreshViews() {
        tempChart.setData(hours);
        hourAdapter.notifyDataSetChanged();
        setTempChartAnimation(0);
    }

    private void initViews() {
        animationBackground = findViewById(R.id.animation_background);
        animationBackground.setItemWidth(itemWidth);
        scrollView = findViewById(R.id.hours_weather_title_scroll);

        hourIconList = findViewById(R.id.hour_icon_layout);
        hourIconList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        hourAdapter = new HourWeatherAdapter(getContext());
        hourIconList.setAdapter(hourAdapter);

        tempChartLayout = findViewById(R.id.hours_temp_chart_layout);
        tempChart = findViewById(R.id.hours_temp_chart);
        tempChart.setItemWidth(itemWidth);
        tempChartInstruction = findViewById(R.id.hours_temp_chart_instruction);
    }

    private boolean hasNoData() {
        return city == null || hours.size() == 0;
    }

    /**
     * index is passed to getChildAt, so it counts attached child views; a column with no attached
     * view is skipped silently.
     */
    private void updateItemBackground(int index, boolean hasChecked) {
        if (hourIconList != null && hourIconList.getChildCount() > 0) {
            View view = hourIconList.getChildAt(index);
            if (view != null) {
                RecyclerView.ViewHolder holder = hourIconList.getChildViewHolder(view);
                if (holder instanceof HourWeatherAdapter.HourViewHolder) {
                    if (hasChecked) {
                        holder.itemView.setBackgroundResource(R.drawable.hours_weather_title_bg);
                    } else {
                        holder.itemView.setBackground(null);
                    }
                }
            }
        }
    }

    /**
     * The animator is built once. Cancelling a running one fires its cancel and end callbacks
     * before start fires onAnimationStart again, so a new selection picks up the current scroll as
     * its start.
     */
    private void startScrollAnimation() {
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
     * Example with itemWidth 180: selecting hour 10 scrolls to 180 * 7.5 = 1350, and selecting
     * hours 0 to 2 scrolls to 0.
     */
    private void setScrollDistance(float fraction) {
        // Target scroll puts the selected column 2.5 columns from the left, the middle of six.
        float fx = itemWidth * Math.max(0, selectedIndex - 2.5f);
        scrollView.smoothScrollTo((int) (scrollStartX + (fx - scrollStartX) * fraction), 0);

        // On-screen left of the previous column when the animation started; the floater slides
        // from here.
        int startLeft = previousIndex * itemWidth - scrollStartX;
        int endLeft;
        if (selectedIndex < 3) {
            endLeft = selectedIndex * itemWidth;
            endLeft = (int) (startLeft + (endLeft - startLeft) * fraction);
        } else if (selectedIndex > hours.size() - 1 - 3) {
            endLeft = selectedIndex + 5 - (hours.size() - 1);
            endLeft = (int) (startLeft + (endLeft * itemWidth - startLeft) * fraction);
        } else {
            endLeft = (int) (startLeft + (2.5f * itemWidth - startLeft) * fraction);
        }
        animationBackground.setLeftX(endLeft);
    }

    /**
     * A null city leaves the current city and hours in place. For a non-null city the views are
     * refreshed with the new list, an empty one included.
     */
    public void setWeatherData(City city, List<OneHoursWeather> weatherHours) {
        if (city != null) {
            this.city = city;
            hours.clear();
            if (ListUtils.getSize(weatherHours) > 0) {
                hours.addAll(weatherHours);
            }
            refreshViews();
        }
        // Run even for a null city, so the instruction and floater follow whether data is already
        // held.
        tempChartInstruction.setVisibility(hasNoData() ? GONE : VISIBLE);
        animationBackground.setVisibility(!hasNoData() ? VISIBLE : GONE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again because the width changed; every view field is looked up
        // afresh by initViews.
        itemWidth = ScreenUtils.getScreenWidth(getContext()) / 6;
        removeAllViews();
        inflate(getContext(), R.layout.layout_hours_weather_title_bar, this);
        initViews();
        refreshViews();
        // Passing the stored index makes previous and selected the same column, so the floater
        // just settles back onto it.
        setWeatherIndex(selectedIndex);
    }

    public void setOnHoursCheckListener(OnHoursCheckListener onHoursCheckListener) {
        this.hoursCheckListener = onHoursCheckListener;
    }

    /**
     * Collapses the chart by |dy| pixels; alpha reaches 0 at |dy| == chartHeight. The hour list
     * and the floating background shrink by the same amount.
     */
    public void setTempChartAnimation(int dy) {
        // Example: chartHeight 300 and dy -120 give collapse 120, height 180 and alpha 0.6; any
        // |dy| of 300 or more hides the chart fully.
        int collapse = Math.min(chartHeight, Math.abs(dy));
        ViewGroup.LayoutParams params = tempChartLayout.getLayoutParams();
        params.width = itemWidth * hours.size();
        params.height = chartHeight - collapse;
        tempChartLayout.setLayoutParams(params);

        float alpha = 1 - (float) collapse / chartHeight;
        tempChartLayout.setAlpha(alpha);
        tempChartInstruction.setAlpha(alpha);

        ViewGroup.LayoutParams params2 = animationBackground.getLayoutParams();
        // The floater covers the icon row plus whatever height the chart still has.
        params2.height = chartHeight - collapse + topIconHeight;
        animationBackground.setLayoutParams(params2);
    }

    public void setWeatherIndex(int index) {
        // With no data the indices stay as they were and nothing animates.
        if (hasNoData()) {
            return;
        }
        // The old column's own background is removed before the floating one takes over.
        updateItemBackground(selectedIndex, false);
        previousIndex = selectedIndex;
        selectedIndex = index;
        startScrollAnimation();
    }

    public class HourWeatherAdapter extends RecyclerView.Adapter<HourWeatherAdapter.HourViewHolder> {
        private final Context context;

        public HourWeatherAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(hours);
        }

        @Override
        public void onBindViewHolder(HourViewHolder holder, int index) {
            holder.bind(hours.get(index));
        }

        @Override
        public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HourViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hours_title_layout, parent, false));
        }

        class HourViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView timeText;
            AppCompatImageView rainIcon;
            TextView rainText;
            AnimationDrawableView weatherIcon;

            HourViewHolder(View itemView) {
                super(itemView);
                timeText = itemView.findViewById(R.id.hours_time);
                rainIcon = itemView.findViewById(R.id.rain_icon);
                rainText = itemView.findViewById(R.id.rain_text);
                weatherIcon = itemView.findViewById(R.id.weather_icon);
                itemView.setOnClickListener(this);
                // Width is taken from the outer itemWidth when the holder is created; holders from
                // before a width change go away with the re-inflated list.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = itemWidth;
                itemView.setLayoutParams(params);
            }

            void bind(OneHoursWeather hour) {
                // The first column is the current hour.
                if (getAdapterPosition() == 0) {
                    timeText.setTextColor(getResources().getColor(R.color.today_color));
                    timeText.setText(getResources().getString(R.string.now));
                } else {
                    timeText.setTextColor(Color.WHITE);
                    timeText.setText(DateUtils.formatTimeWithAmPm(hour.getDate(), city, true, true));
                }
                // Rain icon and percentage appear only for severe weather; INVISIBLE keeps their
                // space so the columns stay aligned.
                boolean isSevere = CityManager.getInstance().isSevereWeather(hour.getWeatherIcon(), hour.getPrecipitationProbability());
                rainIcon.setVisibility(isSevere ? View.VISIBLE : View.INVISIBLE);
                rainText.setVisibility(isSevere ? View.VISIBLE : View.INVISIBLE);
                rainText.setText(String.format(getResources().getString(R.string.percent_format), hour.getPrecipitationProbability()));
                weatherIcon.setImageResourcePro(IconManager.getInstance().getIconForCode(hour.getWeatherIcon()));
            }

            @Override
            public void onClick(View v) {
                // The adapter position is both animated to and reported to the listener, in that
                // order.
                int index = getAdapterPosition();
                setWeatherIndex(index);
                if (hoursCheckListener != null) {
                    hoursCheckListener.onHourChecked(index);
                }
            }
        }
    }

    public interface OnHoursCheckListener {
        void onHourChecked(int index);
    }
}
