/*
 * Draws a horizontally scrolling trend chart for a list of hourly or daily weather items, with one
 * tappable date cell per item underneath. setItemList copies the items, computes three axis values
 * and the drawing bounds for the metric chosen by selectedIndex, and passes them to the chart,
 * text and indicator children. onMeasure and onSizeChanged split the usable width into five item
 * slots, and the chart, the text and the date cells all use that slot width. Scrolling the
 * RecyclerView of date cells moves the HorizontalScrollView that holds the chart and text by the
 * same amount. computeScale reads selectedIndex, so selectItem must be called before setItemList
 * for the bounds to match the chosen metric.
 */
package com.prisario.weather.view.chart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.entity.OneHoursWeatherBit;
import com.prisario.weather.entity.OneHoursWeatherOpen;
import com.prisario.weather.entity.OneHoursWeatherWo;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * T is expected to be an OneHoursWeather or OneDayWeather type; for any other item, getMetricValue
 * returns 0 and formatDate returns an empty label.
 */
public class TrendingConditionsView<T> extends FrameLayout {
    private final List<T> items;
    private final Context context;
    private TrendingConditionsChart<T> chart;
    private TrendingConditionsText<T> text;
    private HorizontalScrollView scrollView;
    private City city;
    /**
     * Stays 0 until the view is measured; while it is 0, the adapter reports no cells and
     * setItemList skips resizing.
     */
    private float itemWidth = 0;
    /**
     * Metric index from 0 to 8, read by getMetricValue and computeScale.
     */
    private int selectedIndex = 0;
    /**
     * Bounds passed to the chart and text; after computeScale they cover more than the labelled
     * axis range.
     */
    private double maxValue;
    private double minValue;
    /**
     * Values shown on the three indicator lines, top to bottom.
     */
    private int axisTop;
    private int axisMiddle;
    private int axisBottom;
    private TrendingConditionsIndicate indicate;
    private ItemAdapter adapter;
    private ValueAnimator animator;
    private OnItemClickListener listener;

    public TrendingConditionsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendingConditionsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forces left-to-right layout so item x positions and the forwarded scroll deltas keep the
        // same direction under right-to-left locales.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        this.context = context;
        this.items = new ArrayList<>();
        initViews();
    }

    /**
     * An hourly item shows day/month when it falls on the city's current day and a time with AM/PM
     * otherwise; a daily item always shows day/month.
     */
    private String formatDate(T item, boolean isTodayItem) {
        if (item instanceof OneHoursWeather) {
            long time = ((OneHoursWeather) item).getDate();
            return isTodayItem ?
                    DateUtils.formatDayMonthSlash(time, city) :
                    DateUtils.formatTimeWithAmPm(time, city, true, true);
        } else if (item instanceof OneDayWeather) {
            long date = ((OneDayWeather) item).getDate();
            return DateUtils.formatDayMonthSlash(date, city);
        }
        return "";
    }

    /**
     * Maps the metric index to a value read from the item and converted to the user's units where
     * WeatherUnits is used. It returns 0 whenever the item's type does not carry that metric, for
     * example a daily item at index 0. Indexes 5 and 6 both read the UV index.
     */
    public static <K> double getMetricValue(int selectedIndex, K item) {
        switch (selectedIndex) {
            case 0:
                if (item instanceof OneHoursWeather) {
                    return WeatherUnits.getInstance().convertTemperature(((OneHoursWeather) item).getFeelTemperature());
                }
                break;
            case 1:
                if (item instanceof OneHoursWeather) {
                    return WeatherUnits.getInstance().convertWindSpeed(((OneHoursWeather) item).getWindSpeed());
                }
                break;
            case 2:
                if (item instanceof OneDayWeather) {
                    return ((OneDayWeather) item).getDaytimeWeather().getPrecipitationProbability();
                }
                break;
            case 3:
                if (item instanceof OneDayWeather) {
                    return WeatherUnits.getInstance().convertPrecipitation(((OneDayWeather) item).getDaytimeWeather().getPrecipitation());
                }
                break;
            case 4:
                if (item instanceof OneHoursWeather) {
                    return WeatherUnits.getInstance().convertVisibility(((OneHoursWeather) item).getVisibility());
                }
                break;
            case 5:
            case 6:
                if (item instanceof OneHoursWeather) {
                    return ((OneHoursWeather) item).getUVIndexValue();
                } else if (item instanceof OneDayWeather) {
                    return ((OneDayWeather) item).getUVIndexValue();
                }
                break;
            case 7:
                if (item instanceof OneHoursWeather) {
                    return ((OneHoursWeather) item).getRelativeHumidity();
                }
                break;
            case 8:
                // Pressure is read only from these three hourly subtypes; any other item gives 0.
                if (item instanceof OneHoursWeatherBit) {
                    return ((OneHoursWeatherBit) item).getPressure();
                } else if (item instanceof OneHoursWeatherOpen) {
                    return ((OneHoursWeatherOpen) item).getPressure();
                } else if (item instanceof OneHoursWeatherWo) {
                    return ((OneHoursWeatherWo) item).getPressure();
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Starts from sentinels of -1000 and 1000, so an empty list leaves maxValue at -1200 after the
     * 1.2 stretch. An index outside 0..8 matches no case and leaves the axis fields at their
     * previous values.
     */
    private void computeScale() {
        maxValue = -1000;
        minValue = 1000;
        for (int i = 0; i < ListUtils.getSize(items); i++) {
            T t = items.get(i);
            maxValue = Math.max(maxValue, getMetricValue(selectedIndex, t));
            minValue = Math.min(minValue, getMetricValue(selectedIndex, t));
        }
        // 温度取整到5的倍数，其它指标从0开始
        maxValue *= 1.2f;
        switch (selectedIndex) {
            case 0:
                int result = (int) maxValue;
                result = result / 10 * 10;
                // Rounds the stretched maximum to a multiple of 5. With a highest feel temperature
                // of 23: 23 × 1.2 = 27.6, so result is 20, and 7.6 ≥ 7.5 moves it to 30. A gap of
                // 2.5 or less keeps the lower ten, and a gap between the two limits adds 5.
                if (!(maxValue - (double) result <= 2.5d)) {
                    if (maxValue - (double) result >= 7.5d) {
                        result = result + 10;
                    } else {
                        result = result + 5;
                    }
                }
                axisTop = result;
                // The step between axis lines is at least 3 so they never overlap. Continuing with
                // a minimum of 14: offset = 30 − 14 = 16, giving axes 30/14/−2. The bounds become
                // 46 and −2, so a step of headroom is left above the top line.
                int offset = Math.max(3, axisTop - (int) minValue);
                axisMiddle = axisTop - offset;
                axisBottom = axisTop - offset * 2;
                maxValue = axisTop + offset;
                minValue = axisBottom;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // A floor of 6 keeps a scale of at least 0/3/6 with an upper bound of 9, which is
                // also what an empty list gets. With a stretched maximum of 8.4: (int) 8.4 = 8, so
                // result is 4, and the axes are 8/4/0 with an upper bound of 12. An odd integer
                // part rounds result up.
                maxValue = Math.max(6, maxValue);
                result = (int) maxValue / 2;
                if ((int) maxValue % 2 == 1) result++;
                maxValue = 3 * result;
                minValue = 0;
                axisTop = 2 * result;
                axisMiddle = result;
                axisBottom = 0;
                break;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Inflates the layout into this view itself; the findViewById calls below depend on that.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_trending_conditions, this);
        scrollView = findViewById(R.id.scroll_view);
        chart = findViewById(R.id.trending_conditions_chart);
        text = findViewById(R.id.trending_conditions_text);
        indicate = findViewById(R.id.trending_conditions_indicate);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter = new ItemAdapter(getContext()));
        // Forwards each horizontal delta of the date row to the scroll view so the chart stays
        // under its dates. The text child then gets the absolute scroll offset.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollView.scrollBy(dx, 0);
                text.setScrollDistance(scrollView.getScrollX());
            }
        });
    }

    /**
     * −1 marks an item type that has no date, which is never treated as today.
     */
    private boolean isToday(T t) {
        long time = -1;
        if (t instanceof OneHoursWeather) {
            time = ((OneHoursWeather) t).getDate();
        }
        if (t instanceof OneDayWeather) {
            time = ((OneDayWeather) t).getDate();
        }
        return time != -1 && DateUtils.isSameDay(time, city);
    }

    /**
     * Chart and text widths are itemWidth times the item count, so 24 items at 180 px give 4320
     * px. The casts assume the layout gives both children FrameLayout layout params.
     */
    private void updateChildWidths() {
        // 设置子View的宽度
        LayoutParams layoutParams = (LayoutParams) chart.getLayoutParams();
        layoutParams.width = (int) (itemWidth * ListUtils.getSize(items));
        chart.setLayoutParams(layoutParams);
        LayoutParams layoutParams2 = (LayoutParams) text.getLayoutParams();
        layoutParams2.width = layoutParams.width;
        text.setLayoutParams(layoutParams2);
    }

    /**
     * Only colours and text mode change here; the scale and data stay as they are until the next
     * setItemList.
     */
    public void selectItem(int index, int color, boolean isDaytime) {
        this.selectedIndex = index;
        chart.applyColors(index, color, isDaytime);
        text.setType(selectedIndex, isDaytime);
        indicate.setDaytime(isDaytime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Five item slots fit the width left after padding and 60 dp. At 1080 px with no padding
        // and a density of 3, that is (1080 − 180) / 5 = 180 px. When items exist, the child
        // widths are updated and the date cells are rebound on every measure pass.
        itemWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - DensityUtils.dp2px(getContext(), 60)) / 5.0F;
        if (ListUtils.getSize(items) > 0) {
            updateChildWidths();
            chart.setItemWidth(itemWidth);
            text.setItemWidth(itemWidth);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same slot computation as onMeasure, driven by the new width.
        itemWidth = (w - getPaddingLeft() - getPaddingRight() - DensityUtils.dp2px(getContext(), 60)) / 5.0F;
        if (ListUtils.getSize(items) > 0) {
            updateChildWidths();
            chart.setItemWidth(itemWidth);
            text.setItemWidth(itemWidth);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The animator is built once and reused. Progress runs from 1 to 0 over 300 ms and is set to 0
     * on end or cancel. A running animation is cancelled first, so each call restarts from 1.
     */
    public void startAnimation() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    chart.setAnimationProgress(value);
                    text.setAnimationProgress(value);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                    super.onAnimationCancel(animation);
                    chart.setAnimationProgress(0);
                    text.setAnimationProgress(0);
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    super.onAnimationEnd(animation);
                    chart.setAnimationProgress(0);
                    text.setAnimationProgress(0);
                }
            });
        } else if (animator.isRunning()) {
            animator.cancel();
        }
        animator.start();
    }

    public void setCity(City city) {
        this.city = city;
    }

    /**
     * Below API 23 only the first 24 items are kept. A null or empty list leaves items empty,
     * which still runs computeScale with its sentinel bounds. When the view is not measured yet,
     * widths are applied later by onMeasure or onSizeChanged.
     */
    public void setItemList(List<T> itemList) {
        items.clear();
        if (ListUtils.getSize(itemList) > 0) {
            items.addAll(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && ListUtils.getSize(itemList) > 24 ? itemList.subList(0, 24) : itemList);
        }
        computeScale();
        indicate.setLabels(String.valueOf(axisTop), String.valueOf(axisMiddle), String.valueOf(axisBottom));
        chart.setData(items, maxValue, minValue);
        text.setData(items, maxValue, minValue);
        if (itemWidth > 0) {
            updateChildWidths();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds one date cell per item in items, reading the outer view's itemWidth and items
     * directly.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private final Context context;

        public ItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell's width is set when its holder is created. bind applies the current width
            // again, so holders that already exist follow a resize.
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_trending_conditions, parent, false), itemWidth);
        }

        @Override
        public int getItemCount() {
            // Reports no cells until a width is known, so no cells are created at zero width.
            return itemWidth == 0 ? 0 : ListUtils.getSize(items);
        }
    }

    /**
     * Holds one date cell and forwards taps to the outer listener.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        public TextView dateView;

        ItemViewHolder(@NonNull View itemView, float itemWidth) {
            super(itemView);
            this.dateView = itemView.findViewById(R.id.date);
            itemView.setOnClickListener(this);
            ViewGroup.LayoutParams layoutParams = dateView.getLayoutParams();
            // The width is truncated to whole pixels, for example 180.6 becomes 180.
            layoutParams.width = (int) itemWidth;
            dateView.setLayoutParams(layoutParams);
        }

        /**
         * A resize after the holder was created is picked up here, because the stored width is
         * compared with the current slot width on every bind.
         */
        void bind(T t, int position) {
            boolean isToday = isToday(t);
            ViewGroup.LayoutParams layoutParams = dateView.getLayoutParams();
            if (layoutParams.width != (int) itemWidth) {
                layoutParams.width = (int) itemWidth;
                dateView.setLayoutParams(layoutParams);
            }
            dateView.setTextColor(context.getResources().getColor(R.color.white));
            dateView.setText(formatDate(t, isToday));
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Passes the adapter position unchanged, which RecyclerView reports as NO_POSITION
                // (−1) while the holder's position is not settled.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * A null listener turns off click reporting.
     */
    public void setWeatherViewClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
