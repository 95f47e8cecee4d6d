/*
 * Builds the 4x4 widget's content. setCity first fills the days container with one inflated row
 * per forecast day, at most five, then passes the city to Widget4x1View.setCity. That call fills
 * the shared views and measures and lays out the whole view.
 */
package com.prisario.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.ListUtils;

import app.weather.icon.IconManager;

import weather.local.weather.forecast.channel.R;

/**
 * Content of the 4x4 widget: the 4x1 content plus one row per forecast day (up to five) with the
 * weekday, the daytime icon and the range.
 */
public class Widget4x4View extends Widget4x1View {
    private final LinearLayout mDaysLayout;

    public Widget4x4View(Context context) {
        this(context, null);
    }

    public Widget4x4View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDaysLayout = findViewById(R.id.days_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget4x4_view;
    }

    @Override
    protected String getWidgetKey() {
        return Widget4x4.class.getName();
    }

    @Override
    public void setCity(City city, int width, int height) {
        // Clearing first stops rows from an earlier call piling up when the view is bound again. A
        // null city or an empty forecast leaves the container empty.
        mDaysLayout.removeAllViews();
        if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
            // For example, a 10-day forecast gives five rows and a 3-day forecast gives three.
            int size = Math.min(5, ListUtils.getSize(city.getM10DayWeather()));
            for (OneDayWeather weather : city.getM10DayWeather().subList(0, size)) {
                View item = LayoutInflater.from(getContext()).inflate(R.layout.widget4x4_days_item, mDaysLayout, false);
                ((TextView) item.findViewById(R.id.week)).setText(DateUtils.formatWeekday(weather.getDate(), city));
                // Without daytime weather, the row's icon stays as inflated.
                if (weather.getDaytimeWeather() != null) {
                    ((AppCompatImageView) item.findViewById(R.id.icon)).setImageResource(IconManager.getInstance().getWidgetIconResource(weather.getDaytimeWeather().getWeatherIcon()));
                }
                ((TextView) item.findViewById(R.id.max_min_temp)).setText(WeatherUnits.getInstance().formatDailyTemperatureUnit(weather, true, 1));
                mDaysLayout.addView(item);
            }
        }
        // The base call comes last because it measures and lays out the view; rows added after it
        // would fall outside the measured size.
        super.setCity(city, width, height);
    }
}
