/*
 * Shows the UV index as two trend cards, a daily one over the city's 10-day list and an hourly one
 * over its 24-hour list, with a "D"/"H" switch choosing which is visible. initView configures the
 * switch, builds the daily card in layoutView with key 5 and the hourly card in
 * trending_conditions_layout_2 with key 6, and keeps both charts in fields. onCheckChanged hides
 * one layout, shows the other and restarts the shown chart's animation. Each card also shows a
 * "more" icon, tinted by its current UV value, that opens the UV level dialog.
 */
package app.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.HorizontalRadioLayout;
import com.prisario.weather.view.aqi.AqiHelper;
import com.prisario.weather.view.chart.TrendingConditionsView;

import weather.local.weather.forecast.channel.R;

public class UvIndexFragment extends BaseChartFragment {

    private HorizontalRadioLayout indexSwitch;

    private View secondLayout;

    /**
     * Null until setupCard reaches the assignment; it stays null if an earlier step throws.
     */
    private TrendingConditionsView<OneDayWeather> dayChart;

    private TrendingConditionsView<OneHoursWeather> hourChart;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chart_uvi_live;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(view, inflater, savedInstanceState);
        indexSwitch = view.findViewById(R.id.index_switch);
        indexSwitch.setBackgroundColor(0x33ffffff);
        indexSwitch.setThemeColor(0xffcc34e7);
        indexSwitch.setTextSelectedColor(Color.WHITE);
        indexSwitch.setTextUnselectColor(Color.WHITE);
        // Position 0 ("D") maps to the daily card and position 1 ("H") to the hourly card in
        // onCheckChanged.
        indexSwitch.setItems(new String[]{"D", "H"}, 0);
        indexSwitch.setVisibility(View.VISIBLE);
        indexSwitch.setOnCheckChangeListener(this);
        setupCard(layoutView, 5);
        // secondLayout has to be assigned before any switch event, because onCheckChanged changes
        // its visibility without a null check.
        secondLayout = view.findViewById(R.id.trending_conditions_layout_2);
        setupCard(secondLayout, 6);
        titleView.setText(R.string.uvi_tip);
        contentView.setText(R.string.uv_index_describe);
    }


    @Override
    public void onCheckChanged(HorizontalRadioLayout radioLayout, int position) {
        // Only events from indexSwitch swap the cards; the base class still receives every event.
        super.onCheckChanged(radioLayout, position);
        if (indexSwitch == radioLayout) {
            TrendingConditionsView shownChart;
            if (position == 0) {
                layoutView.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                shownChart = dayChart;
            } else {
                layoutView.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the hidden card's space in the layout, so the two cards can swap
                // without changing the layout's size.
                secondLayout.setVisibility(View.VISIBLE);
                shownChart = hourChart;
            }
            // Either chart can be null if its card's setup failed, so the animation is only
            // started when the chart exists.
            if (shownChart != null) {
                shownChart.startAnimation();
            }
        }

    }


    private void setupCard(View view, int index) {
        BackgroundUtils.setTrendingBackground(city, view);
        AppCompatImageView iconView = view.findViewById(com.google.android.material.R.id.icon);
        TextView titleView = view.findViewById(com.google.android.material.R.id.title);
        TextView contentView = view.findViewById(R.id.content);
        try {
            // The index selects the data source (5 for daily, 6 for hourly) and is also passed on
            // to selectItem; other values only set the background.
            switch (index) {
                case 5: {
                    iconView.setImageResource(R.drawable.glance_uv_index);
                    titleView.setText(getResources().getText(R.string.uv_index));
                    OneDayWeather weather = city.getM10DayWeather().get(0);
                    // Example: with category C and UV value 7 on the first day, the content reads
                    // the today string, then ": C Lv 7".
                    contentView.setText(new StringBuilder(getResources().getText(R.string.today)).append(": ")
                            .append(weather.getUVIndexCategory()).append(" Lv ").append(weather.getUVIndexValue()));
                    ImageView moreView = view.findViewById(R.id.more);
                    moreView.setVisibility(View.VISIBLE);
                    moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WeatherUtils.showUviLevelDialog(activity);
                        }
                    });
                    // The tint colour is looked up from the same UV value shown in the text, so
                    // the icon's colour follows the current level.
                    moreView.setColorFilter(AqiHelper.getUvColor(activity, weather.getUVIndexValue()), PorterDuff.Mode.SRC_IN);
                    dayChart = view.findViewById(R.id.trending_conditions_view);
                    dayChart.setCity(city);
                    dayChart.selectItem(index, 0xffcc34e7, isDaytime);
                    dayChart.setItemList(city.getM10DayWeather());
                    break;
                }
                case 6: {
                    iconView.setImageResource(R.drawable.glance_uv_index);
                    titleView.setText(getResources().getText(R.string.uv_index));
                    // The hourly card reports the first hourly entry, which can differ from the
                    // first day's value shown on the other card.
                    OneHoursWeather weather = city.getM24HoursWeather().get(0);
                    contentView.setText(new StringBuilder(getResources().getText(R.string.today)).append(": ")
                            .append(weather.getUVIndexCategory()).append(" Lv ").append(weather.getUVIndexValue()));
                    ImageView moreView = view.findViewById(R.id.more);
                    moreView.setVisibility(View.VISIBLE);
                    moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WeatherUtils.showUviLevelDialog(activity);
                        }
                    });
                    moreView.setColorFilter(AqiHelper.getUvColor(activity, weather.getUVIndexValue()), PorterDuff.Mode.SRC_IN);
                    hourChart = view.findViewById(R.id.trending_conditions_view);
                    hourChart.setCity(city);
                    hourChart.selectItem(index, 0xffcc34e7, isDaytime);
                    hourChart.setItemList(city.getM24HoursWeather());
                    break;
                }
            }


        } catch (Exception e) {
            // ignore
        }
    }

}
