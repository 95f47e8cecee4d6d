/*
 * Shows a daily air-quality forecast as a chart and an animated histogram, with a radio switch
 * that picks one of four series (PM2.5, PM10, O3, UV). setData stores the city and data.
 * filterItems then copies each series into its own list and drops days before today in the city's
 * time zone. refreshChart then gives the selected list to the chart and the histogram, sizes both,
 * and starts the histogram animation. The type code in selectedType (0, 1, 4 or 6) is shared by
 * getItemSize, refreshChart and onCheckChanged. The switch labels are built only from non-empty
 * lists, so the label text, not its position, maps back to a type.
 */
package com.prisario.weather.view.aqi;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.prisario.weather.entity.AirQuality;
import com.prisario.weather.entity.AirQualityDaily;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.HorizontalRadioLayout;
import com.lb.library.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import weather.local.weather.forecast.channel.R;

public class AirQualityDailyView extends LinearLayout implements HorizontalRadioLayout.OnCheckChangeListener {
    private AirQuality airQuality;
    private City city;
    private HorizontalRadioLayout typeSwitch;
    private AirQualityDailyChart chart;
    private AirQualityDailyHistogram histogram;
    private ValueAnimator animator;
    private View tipView;


    // 0: PM2.5, 1: PM10, 4: O3, 6: UV
    private int selectedType = 0;
    /**
     * Pixel width of one day column, given to both the chart and the histogram. It is recomputed
     * on every refresh and on every size change.
     */
    private int itemWidth = 0;
    /**
     * Only filterItems fills these four lists. A list is cleared only when its source series is
     * non-null, so a null series leaves that list's earlier contents in place.
     */
    private final List<AirQualityDaily> o3List = new ArrayList<>();
    private final List<AirQualityDaily> pm10List = new ArrayList<>();
    private final List<AirQualityDaily> pm25List = new ArrayList<>();
    private final List<AirQualityDaily> uviList = new ArrayList<>();


    public AirQualityDailyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirQualityDailyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Past days are dropped only when the city has a non-empty 10-day forecast; otherwise each
     * series is copied as is. airQuality is dereferenced without a check, so it must be set first.
     * An entry whose day does not parse (-1) is always kept.
     */
    private void filterItems() {
        if (city != null && city.getM10DayWeather() != null && city.getM10DayWeather().size() > 0) {
            long today = getTodayDate();
            if (airQuality.getPm10Daily() != null) {
                pm10List.clear();
                for (AirQualityDaily aqi : airQuality.getPm10Daily()) {
                    long day = parseDay(aqi.getDay());
                    // Both sides are yyyyMMdd numbers, so a plain numeric comparison follows
                    // calendar order. If getTodayDate fails it returns 0, and then no day counts
                    // as past.
                    if (day != -1 && day < today) {
                        continue;
                    }
                    pm10List.add(aqi);
                }
            }
            if (airQuality.getO3Daily() != null) {
                o3List.clear();
                for (AirQualityDaily aqi : airQuality.getO3Daily()) {
                    long day = parseDay(aqi.getDay());
                    if (day != -1 && day < today) {
                        continue;
                    }
                    o3List.add(aqi);
                }
            }
            if (airQuality.getUviDaily() != null) {
                uviList.clear();
                for (AirQualityDaily aqi : airQuality.getUviDaily()) {
                    long day = parseDay(aqi.getDay());
                    if (day != -1 && day < today) {
                        continue;
                    }
                    uviList.add(aqi);
                }
            }
            if (airQuality.getPm25Daily() != null) {
                pm25List.clear();
                for (AirQualityDaily aqi : airQuality.getPm25Daily()) {
                    long day = parseDay(aqi.getDay());
                    if (day != -1 && day < today) {
                        continue;
                    }
                    pm25List.add(aqi);
                }
            }
        } else {
            if (airQuality.getPm10Daily() != null) {
                pm10List.clear();
                pm10List.addAll(airQuality.getPm10Daily());
            }
            if (airQuality.getO3Daily() != null) {
                o3List.clear();
                o3List.addAll(airQuality.getO3Daily());
            }
            if (airQuality.getUviDaily() != null) {
                uviList.clear();
                uviList.addAll(airQuality.getUviDaily());
            }
            if (airQuality.getPm25Daily() != null) {
                pm25List.clear();
                pm25List.addAll(airQuality.getPm25Daily());
            }
        }
    }


    /**
     * Inflates the layout into this view and routes switch changes to onCheckChanged. Tapping the
     * tip view opens the UV level dialog.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_air_quality_daily, this);
        typeSwitch = findViewById(R.id.type_switch);
        typeSwitch.setOnCheckChangeListener(this);

        tipView = findViewById(R.id.tip);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeatherUtils.showUviLevelDialog(getContext());
            }
        });

        chart = findViewById(R.id.chart);
        histogram = findViewById(R.id.histogram);
        float dailyTextSize = getResources().getDimension(R.dimen.font_size_micro);
        chart.setColors(Color.WHITE, Color.WHITE, dailyTextSize, dailyTextSize);
    }

    /**
     * One animator is created lazily and reused, moving histogram progress from 0 to 1 over one
     * second. Cancelling a running animation fires onAnimationCancel, which sets progress to 1
     * just before start resets it to 0.
     */
    private void startAnimation() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    histogram.setProgress((Float) animation.getAnimatedValue());
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    histogram.setProgress(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    histogram.setProgress(1);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    histogram.setProgress(1);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else if (animator.isRunning()) {
            animator.cancel();
        }
        animator.start();
    }

    /**
     * Removes dashes and parses the rest as a number, so a dashed day string becomes an
     * eight-digit yyyyMMdd value comparable with getTodayDate. Any failure, including a null
     * string, returns -1.
     */
    private long parseDay(String dayDate) {
        long day = -1;
        try {
            day = Long.parseLong(dayDate.replace("-", ""));
        } catch (Exception ignored) {
        }
        return day;
    }

    /**
     * Formats the current time as yyyyMMdd in the city's own time zone, so "today" follows the
     * city and not the device. The English locale keeps the digits parseable by Long.parseLong.
     */
    private long getTodayDate() {
        long day = 0;
        try {
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            formatter.setTimeZone(city.getTimeZone());
            day = Long.parseLong(formatter.format(currentTime));
        } catch (Exception ignored) {
        }
        return day;
    }

    /**
     * Returns the size of the selected list but never less than 1. This keeps the division in
     * setItemWidth from hitting zero, including before any data arrives.
     */
    private int getItemSize() {
        int size = 1;
        if (airQuality != null) {
            List<AirQualityDaily> list;
            switch (selectedType) {
                default:
                case 0:
                    list = pm25List;
                    break;
                case 1:
                    list = pm10List;
                    break;
                case 4:
                    list = o3List;
                    break;
                case 6:
                    list = uviList;
                    break;
            }
            size = list.size();
        }
        return Math.max(1, size);
    }

    private void setItemWidth(int viewWidth) {
        // At most six columns share the view width. With 10 days and a width of 720, the width
        // becomes 720 / 6 = 120, so the content is 1200 wide; with 3 days it becomes 720 / 3 =
        // 240, which fills the width exactly.
        itemWidth = viewWidth / Math.min(getItemSize(), 6);
        chart.setItemWidth(itemWidth);
        histogram.setItemWidth(itemWidth);
    }

    /**
     * Binds the selected list to the chart and the histogram. The tip is shown only for UV. It
     * then recomputes the column width and sets full width, which also restarts the animation.
     */
    public void refreshChart() {
        switch (selectedType) {
            default:
            case 0:
                tipView.setVisibility(GONE);
                chart.setItemList(pm25List);
                histogram.setData(city, pm25List, selectedType);
                break;
            case 1:
                tipView.setVisibility(GONE);
                chart.setItemList(pm10List);
                histogram.setData(city, pm10List, selectedType);
                // Only the PM10 case sets a fixed histogram maximum of 100.
                histogram.setMaxValue(100);
                break;
            case 4:
                tipView.setVisibility(GONE);
                chart.setItemList(o3List);
                histogram.setData(city, o3List, selectedType);
                break;
            case 6:
                tipView.setVisibility(VISIBLE);
                chart.setItemList(uviList);
                histogram.setData(city, uviList, selectedType);
                break;
        }
        // getWidth is 0 before the first layout, which gives an itemWidth of 0. onSizeChanged
        // recomputes the column width once a real width is known.
        setItemWidth(getWidth());
        setChartWidth(1F);
    }


    /**
     * filterItems must run before refreshChart and before the labels are built, because both read
     * the filtered lists. A label is added only when its list is non-empty, and position 0 is
     * checked, so the chart shows the type of the first label.
     */
    public void setData(City city, AirQuality airQuality) {
        this.city = city;
        this.airQuality = airQuality;
        filterItems();
        // Picks the first non-empty list in label order (PM2.5, PM10, O3, UV), so it matches the
        // label checked at position 0. If every list is empty it falls back to 0 and no labels are
        // built.
        selectedType = ListUtils.getSize(pm25List) > 0 ? 0 : ListUtils.getSize(pm10List) > 0 ? 1
                : ListUtils.getSize(o3List) > 0 ? 4 : ListUtils.getSize(uviList) > 0 ? 6 : 0;
        refreshChart();
        List<String> labels = new ArrayList<>();
        if (ListUtils.getSize(pm25List) > 0) {
            labels.add("PM2.5");
        }
        if (ListUtils.getSize(pm10List) > 0) {
            labels.add("PM10");
        }
        if (ListUtils.getSize(o3List) > 0) {
            labels.add("O3");
        }
        if (ListUtils.getSize(uviList) > 0) {
            labels.add("UV");
        }
        typeSwitch.setItems(labels.toArray(new String[0]), 0);
        BackgroundUtils.setLayoutBackground(city, typeSwitch);
    }

    @Override
    public void onCheckChanged(HorizontalRadioLayout horizontalRadioLayout, int position) {
        String name = typeSwitch.getItemList()[position];
        switch (name) {
            case "PM2.5":
                if (selectedType == 0) {
                    return;
                }
                selectedType = 0;
                break;
            case "PM10":
                if (selectedType == 1) {
                    return;
                }
                selectedType = 1;
                break;
            case "O3":
                if (selectedType == 4) {
                    return;
                }
                selectedType = 4;
                break;
            case "UV":
                if (selectedType == 6) {
                    return;
                }
                selectedType = 6;
                break;
        }
        refreshChart();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setItemWidth(w);
    }

    /**
     * Both views get the width itemWidth × item count × progress: 120 × 10 × 1 gives 1200 pixels.
     * Each call also restarts the histogram animation.
     */
    public void setChartWidth(float progress) {
        ViewGroup.LayoutParams chartParams = chart.getLayoutParams();
        chartParams.width = (int) (itemWidth * getItemSize() * progress);
        chart.setLayoutParams(chartParams);
        ViewGroup.LayoutParams histogramParams = histogram.getLayoutParams();
        histogramParams.width = (int) (itemWidth * getItemSize() * progress);
        histogram.setLayoutParams(histogramParams);
        startAnimation();
    }
}
