/*
 * Builds the visibility detail screen. After the base chart fragment sets up its views, setupCard
 * fills the card in layoutView with an icon, a title with the visibility unit, the first hourly
 * visibility value and a trend chart over the city's 24-hour list. The screen-level title and
 * description are set afterwards. City and isDaytime come from the base class, so this depends on
 * super.initView having run first.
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

public class VisibilityFragment extends BaseChartFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chart_default_live;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(view, inflater, savedInstanceState);
        setupCard(layoutView);
        titleView.setText(R.string.visibility);
        contentView.setText(R.string.visibility_describe);
    }

    private void setupCard(View view) {
        BackgroundUtils.setTrendingBackground(city, view);
        AppCompatImageView iconView = view.findViewById(com.google.android.material.R.id.icon);
        // These locals shadow the base title and content fields and only touch the card's own
        // views.
        TextView titleView = view.findViewById(com.google.android.material.R.id.title);
        TextView contentView = view.findViewById(R.id.content);
        try {
            iconView.setImageResource(R.drawable.glance_visibility);
            titleView.setText(new StringBuilder(getResources().getText(R.string.visibility)).append("(").append(WeatherUnits.getInstance().getVisibilityUnit()).append(")"));
            OneHoursWeather oneHoursWeather = city.getM24HoursWeather().get(0);
            // The unit is appended after the formatted number here, and it also appears in
            // brackets in the title.
            contentView.setText(new StringBuilder(getResources().getText(R.string.today)).append(": ")
                    .append(WeatherUnits.getInstance().formatVisibilityDecimal(oneHoursWeather.getVisibility()))
                    .append(WeatherUnits.getInstance().getVisibilityUnit()));
            TrendingConditionsView conditionsView = view.findViewById(R.id.trending_conditions_view);
            conditionsView.setCity(city);
            // The selector 4 and the colour are passed unchanged to the chart.
            conditionsView.selectItem(4, 0xfffd882b, isDaytime);
            conditionsView.setItemList(city.getM24HoursWeather());
        } catch (Exception e) {
            // ignore
        }
    }
}
