/*
 * Shows an hourly forecast as a horizontal strip of up to 24 hour cells plus a line chart. The
 * layout it inflates depends on the current mode. setData copies the city's hourly list into
 * hourlyWeather and finds the hottest and coldest positions. It then hands the list to the chart
 * and refreshes the adapter. The nested adapter reads the outer fields (hourlyWeather, maxIndex,
 * minIndex, city, backgroundRes, clickListener) when binding. Every horizontal scroll of the
 * RecyclerView is forwarded to the scroll view, so the chart moves with the cells; both use the
 * same itemWidth.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.content.res.TypedArray;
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

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;

import app.city.manager.CityManager;
import app.weather.icon.IconManager;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class HoursWeatherView extends FrameLayout {
    /**
     * Shared list that both the chart and the adapter read; setData caps it at 24 entries and only
     * replaces it when WeatherUtils reports a change.
     */
    private final List<OneHoursWeather> hourlyWeather = new ArrayList<>();
    private final int hotColor;
    private final int coolColor;
    private final int itemWidth;
    private final int chartHeight;
    private final int chartLineColor;
    private final int chartTextColor;
    private final float chartTextSize;
    private final int backgroundRes;
    private HorizontalScrollView scrollView;
    private HoursAdapter adapter;
    private HoursWeatherChart chart;
    private RecyclerView recyclerView;
    private City city;
    private boolean hasData = false;
    /**
     * Positions of the hottest and coldest hour in hourlyWeather, read by bind to color the
     * temperature text.
     */
    private int maxIndex = 0;
    private int minIndex = 0;
    private OnHourClickListener clickListener;

    public HoursWeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoursWeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Forcing left-to-right keeps hour 0 at the left in every locale, so the dx forwarded from
        // the RecyclerView moves the scroll view in the same direction.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        hotColor = getResources().getColor(R.color.chart_line_hot_color);
        coolColor = getResources().getColor(R.color.chart_line_cool_color);
        // Seven cells fill the screen width minus 16dp. For example, a 1080px screen at density 3
        // gives (1080 - 48) / 7 = 147px per cell.
        itemWidth = (ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(context, 16)) / 7;
        chartHeight = ModeChecks.isModeOne() ? DensityUtils.dp2px(context, 80) : (int) getContext().getResources().getDimension(R.dimen.hours_layout_height);

        // Positions are indices into R.styleable.HoursWeatherView. Each fallback applies when the
        // attribute is absent, and -1 marks "no item background".
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HoursWeatherView);
        chartLineColor = array.getColor(R.styleable.HoursWeatherView_lineColor, Color.WHITE);
        chartTextColor = array.getColor(R.styleable.HoursWeatherView_textColor, getResources().getColor(R.color.white));
        chartTextSize = array.getDimension(R.styleable.HoursWeatherView_textSize, getResources().getDimension(R.dimen.font_size_micro));
        backgroundRes = array.getResourceId(R.styleable.HoursWeatherView_itemBackground, -1);
        array.recycle();

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this);

        scrollView = findViewById(R.id.scroll_view);

        chart = findViewById(R.id.hours_weather_chart);
        // The chart gets the same itemWidth as the cells, so each chart point sits above its hour
        // cell.
        chart.configure(chartTextColor, chartLineColor, chartTextSize, chartHeight, itemWidth);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);

        adapter = new HoursAdapter(getContext());
        adapter.setItemWidth(itemWidth);
        recyclerView.setAdapter(adapter);

        // Scrolling the list by dx scrolls the scroll view by the same dx, which keeps the chart
        // aligned with the visible cells.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollView.scrollBy(dx, 0);
            }
        });
    }

    /**
     * Maps the mode to a container layout: mode 1, modes 3 and 5, and mode 4 each have their own
     * layout, and every other mode uses the default one.
     */
    private int getLayoutRes() {
        int mode = ModeChecks.currentMode();
        int res;

        switch (mode) {
            case 1:
                res = R.layout.layout_hours_weather_bm;
                break;
            case 3:
            case 5:
                res = R.layout.layout_hours_weather;
                break;
            case 4:
                res = R.layout.layout_hours_weather_grid;
                break;
            default:
                res = R.layout.layout_hours_weather_as;
                break;

        }

        return res;

    }

    /**
     * The chart is one cell wide per hour. For example, 24 hours at 147px with scale 1 gives a
     * 3528px chart, and an empty list gives width 0.
     */
    private void setHoursWeatherChartWidth(float scale) {
        ViewGroup.LayoutParams layoutParams = chart.getLayoutParams();
        layoutParams.width = (int) (itemWidth * ListUtils.getSize(hourlyWeather) * scale);
        chart.setLayoutParams(layoutParams);
    }

    public void scrollToStart() {
        recyclerView.scrollToPosition(0);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Must be called with a non-null city; the city is also kept for bind, which formats each
     * hour's time with it.
     */
    public void setData(City city) {
        this.city = city;
        hasData = true;

        // The list, the extrema, the chart and the adapter are rebuilt only on change. The scroll
        // sync, width update and invalidate below run on every call.
        if (WeatherUtils.isHourlyWeatherChanged(hourlyWeather, this.city.getM24HoursWeather())) {
            hourlyWeather.clear();
            int size = ListUtils.getSize(this.city.getM24HoursWeather());
            if (size > 0) {
                // Only the first 24 hours are kept even if the city holds more.
                hourlyWeather.addAll(this.city.getM24HoursWeather().subList(0, Math.min(size, 24)));
                // The ±1000 sentinels let the first hour set both indices. Strict comparisons keep
                // the first occurrence on ties, so temperatures 20, 25, 25 give maxIndex 1.
                double max = -1000;
                double min = 1000;
                for (int i = 0; i < ListUtils.getSize(hourlyWeather); i++) {
                    double temperature = hourlyWeather.get(i).getTemperature();
                    if (temperature > max) {
                        max = temperature;
                        maxIndex = i;
                    }
                    if (temperature < min) {
                        min = temperature;
                        minIndex = i;
                    }

                }
            }

            chart.setData(hourlyWeather);

            adapter.notifyDataSetChanged();
        }
        // Posted to the main handler so it runs in a later message rather than during this call;
        // it shifts the scroll view by the RecyclerView's scrollX.
        MainHandler.getInstance().post(new Runnable() {

            @Override
            public void run() {
                if (scrollView != null && recyclerView != null) {
                    scrollView.scrollBy(recyclerView.getScrollX(), 0);
                }
            }
        });
        setHoursWeatherChartWidth(1f);
        invalidate();
    }

    public void setWeatherViewClick(OnHourClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnHourClickListener {
        void onItemClick(int position);
    }

    /**
     * Item count and bound data both come straight from the outer hourlyWeather list, so the list
     * must only change together with notifyDataSetChanged.
     */
    public class HoursAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private int itemWidth;

        public HoursAdapter(Context context) {
            this.context = context;
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(hourlyWeather);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((HourViewHolder) holder).bind(hourlyWeather.get(position), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The mode value is reused as the layout id: mode 1, 6 and 4 have their own cell
            // layouts, and every other mode uses the default.
            int res = ModeChecks.currentMode();
            switch (res) {
                case 1:
                    res = R.layout.item_hours_weather_icon_bm;
                    break;
                case 6:
                    res = R.layout.item_hours_weather_icon_live;
                    break;
                case 4:
                    res = R.layout.item_hours_weather_icon_grid;
                    break;
                default:
                    res = R.layout.item_hours_weather_icon;
                    break;
            }

            return new HourViewHolder(LayoutInflater.from(context).inflate(res, parent, false));
        }

        public class HourViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public AnimationDrawableView weatherIcon;
            public TextView timeText;
            public TextView temperatureText;
            public View rainfallLayout;
            public TextView rainfallText;

            HourViewHolder(View view) {
                super(view);

                // A backgroundRes of -1 means no itemBackground attribute was given, and the cell
                // keeps its layout's own background.
                if (backgroundRes != -1) {
                    view.findViewById(R.id.content).setBackgroundResource(backgroundRes);
                }

                rainfallLayout = view.findViewById(R.id.hours_rainfall_layout);
                rainfallText = view.findViewById(R.id.hours_rainfall_text);

                weatherIcon = view.findViewById(R.id.hours_weather_icon);
                timeText = view.findViewById(R.id.hours_time);
                temperatureText = view.findViewById(R.id.hours_temperature);
                view.setOnClickListener(this);

                // Inflating with the parent and attachToRoot false gives the view layout params,
                // so its width can be pinned to itemWidth to match the chart's spacing.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = itemWidth;
                view.setLayoutParams(layoutParams);
            }

            void bind(OneHoursWeather weather, int pos) {

                try {
                    boolean isSevereWeather = CityManager.getInstance().isSevereWeather(weather.getWeatherIcon(), weather.getPrecipitationProbability());
                    // INVISIBLE rather than GONE keeps the rainfall row's space, so all cells keep
                    // the same height whether or not the hour is severe.
                    rainfallLayout.setVisibility(isSevereWeather ? View.VISIBLE : View.INVISIBLE);

                    String format = String.format(getResources().getString(R.string.percent_format), weather.getPrecipitationProbability());
                    rainfallText.setText(format);

                    weatherIcon.setImageResourcePro(IconManager.getInstance().getIconForCode(weather.getWeatherIcon()));

                    if (temperatureText != null) {
                        // The max check comes first, so when one hour is both hottest and coldest
                        // (for example a single-hour list) it gets hotColor.
                        if (maxIndex == pos) {
                            temperatureText.setTextColor(hotColor);
                        } else if (minIndex == pos) {
                            temperatureText.setTextColor(coolColor);
                        } else {
                            temperatureText.setTextColor(Color.WHITE);
                        }
                        temperatureText.setText(WeatherUnits.getInstance().formatTemperature(weather.getTemperature(), false));
                    }
                    timeText.setTextColor(context.getResources().getColor(R.color.white));

                    String simpleDate = DateUtils.formatTimeWithAmPm(weather.getDate(), city, true, true);
                    // The first cell always reads as the "now" string instead of a time.
                    timeText.setText(pos == 0 ? context.getResources().getString(R.string.now) : simpleDate);
                } catch (Exception e) {
                }
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the holder
                    // is no longer bound, and that value is passed on as is.
                    clickListener.onItemClick(getAdapterPosition());
                }
            }
        }
    }
}
