/*
 * Builds the apparent-temperature detail screen. After the base chart fragment inflates its views,
 * setupCard fills the card held in layoutView with an icon, a title with the unit in brackets, the
 * first hourly feel temperature and a trend chart over the city's 24-hour list. initView then sets
 * the screen-level title and description. It reads city and isDaytime from the base class, so it
 * depends on super.initView having run first.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.view.chart.TrendingConditionsView;

import weather.local.weather.forecast.channel.R;

public class ApparentTemperatureFragment extends BaseChartFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chart_default_live;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(view, inflater, savedInstanceState);
        setupCard(layoutView);
        titleView.setText(R.string.apparent_temperature);
        contentView.setText(R.string.apparent_temperature_describe);
    }

    private void setupCard(View view) {
        BackgroundUtils.setTrendingBackground(city, view);
        AppCompatImageView iconView = view.findViewById(com.google.android.material.R.id.icon);
        // These locals shadow the base fields of the same name, so here they reach the card's own
        // title and content, not the screen-level views set in initView.
        TextView titleView = view.findViewById(com.google.android.material.R.id.title);
        TextView contentView = view.findViewById(R.id.content);
        // Any exception, such as an empty hourly list at get(0), ends setup silently and skips
        // every step after the failing one.
        try {
            iconView.setImageResource(R.drawable.glance_apparent_temperature);
            titleView.setText(new StringBuilder(getResources().getText(R.string.apparent_temperature)).append("(").append(WeatherUnits.getInstance().getTemperatureUnit()).append(")"));
            OneHoursWeather oneHoursWeather = city.getM24HoursWeather().get(0);
            contentView.setText(new StringBuilder(getResources().getText(R.string.today)).append(": ")
                    .append(WeatherUnits.getInstance().formatTemperatureFull(oneHoursWeather.getFeelTemperature(), false, false)));
            TrendingConditionsView conditionsView = view.findViewById(R.id.trending_conditions_view);
            conditionsView.setCity(city);
            conditionsView.selectItem(0, 0xfff1c723, isDaytime);
            conditionsView.setItemList(city.getM24HoursWeather());
        } catch (Exception e) {
            // ignore
        }
    }
}
