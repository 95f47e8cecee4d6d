/*
 * Shows precipitation as two daily trend cards, one for probability and one for amount, with a
 * two-icon switch choosing which card is visible. initView configures the switch, builds the first
 * card in layoutView with key 2 and the second in trending_conditions_layout_2 with key 3, and
 * keeps both charts in fields. onCheckChanged later swaps the two layouts and replays the
 * animation of the chart now shown. Both cards read the daytime part of the first entry in the
 * city's 10-day list.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.view.HorizontalRadioLayout;
import com.prisario.weather.view.chart.TrendingConditionsView;

import weather.local.weather.forecast.channel.R;

public class PrecipitationChartFragment extends BaseChartFragment {

    private HorizontalRadioLayout indexSwitch;

    private View secondLayout;

    /**
     * Assigned inside setupCard only if setup reaches that line; it stays null when an earlier
     * step throws, which is why onCheckChanged checks it.
     */
    private TrendingConditionsView<OneDayWeather> probabilityChart;

    private TrendingConditionsView<OneDayWeather> amountChart;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chart_uvi_live;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(view, inflater, savedInstanceState);
        indexSwitch = view.findViewById(R.id.index_switch);
        indexSwitch.setBackgroundColor(0x33ffffff);
        indexSwitch.setThemeColor(getResources().getColor(R.color.chart_line_cool_color));
        indexSwitch.setTextSelectedColor(Color.WHITE);
        indexSwitch.setTextUnselectColor(Color.WHITE);
        // Icon order sets the positions handled in onCheckChanged: position 0 shows probability,
        // any other position shows amount.
        indexSwitch.setIcons(new int[]{R.drawable.ic_precipitation_probability, R.drawable.ic_precipitation}, 0);
        indexSwitch.setVisibility(View.VISIBLE);
        indexSwitch.setOnCheckChangeListener(this);
        // layoutView, titleView and contentView come from the base class, so this block must run
        // after super.initView.
        setupCard(layoutView, 2);
        // onCheckChanged uses secondLayout without a null check, so it has to be set here before
        // the user can toggle the switch.
        secondLayout = view.findViewById(R.id.trending_conditions_layout_2);
        setupCard(secondLayout, 3);
        titleView.setText(R.string.precipitation2);
        contentView.setText(R.string.precipitation_describe);
    }


    @Override
    public void onCheckChanged(HorizontalRadioLayout radioLayout, int position) {
        // The base handler always runs first; only events from indexSwitch go on to swap the
        // cards.
        super.onCheckChanged(radioLayout, position);
        if (indexSwitch == radioLayout) {
            TrendingConditionsView shownChart;
            if (position == 0) {
                layoutView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden card's space in the layout.
                secondLayout.setVisibility(View.INVISIBLE);
                shownChart = probabilityChart;
            } else {
                layoutView.setVisibility(View.INVISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                shownChart = amountChart;
            }
            // Null when that card's setup threw before its chart field was assigned, so no
            // animation is started.
            if (shownChart != null) {
                shownChart.startAnimation();
            }
        }

    }


    /**
     * The locals below shadow the base title and content fields and refer only to the card passed
     * in.
     */
    private void setupCard(View view, int index) {
        BackgroundUtils.setTrendingBackground(city, view);
        AppCompatImageView iconView = view.findViewById(com.google.android.material.R.id.icon);
        TextView titleView = view.findViewById(com.google.android.material.R.id.title);
        TextView contentView = view.findViewById(R.id.content);
        try {
            // index picks the card content and is also passed to selectItem as the chart's
            // selector; any value other than 2 or 3 leaves the card with only its background set.
            switch (index) {
                case 2: {
                    iconView.setImageResource(R.drawable.milo_glance_precipitation_probability_mono);
                    titleView.setText(new StringBuilder(getResources().getText(R.string.precipitation_probability)).append("(%)"));
                    // Example: if the first 10-day entry has a daytime probability of 40, the
                    // content reads the today string, then ": 40%".
                    OneDayWeather oneDayWeather = city.getM10DayWeather().get(0);
                    contentView.setText(new StringBuilder(getResources().getText(R.string.today)).append(": ")
                            .append(oneDayWeather.getDaytimeWeather().getPrecipitationProbability()).append("%"));
                    probabilityChart = view.findViewById(R.id.trending_conditions_view);
                    probabilityChart.setCity(city);
                    // The selection colour comes from a resource, unlike the literal colours used
                    // in the other chart fragments.
                    probabilityChart.selectItem(index, getResources().getColor(R.color.chart_text_color_light), isDaytime);
                    probabilityChart.setItemList(city.getM10DayWeather());
                    break;
                }
                case 3: {
                    iconView.setImageResource(R.drawable.ic_precipitation);
                    titleView.setText(new StringBuilder(getResources().getText(R.string.precipitation)).append("(").append(WeatherUnits.getInstance().getPrecipitationUnit()).append(")"));
                    OneDayWeather oneDayWeather = city.getM10DayWeather().get(0);
                    contentView.setText(new StringBuilder(getResources().getText(R.string.today)).append(": ")
                            .append(WeatherUnits.getInstance().formatPrecipitation(oneDayWeather.getDaytimeWeather().getPrecipitation())));
                    amountChart = view.findViewById(R.id.trending_conditions_view);
                    amountChart.setCity(city);
                    amountChart.selectItem(index, getResources().getColor(R.color.chart_text_color_light), isDaytime);
                    amountChart.setItemList(city.getM10DayWeather());
                    break;
                }
            }


        } catch (Exception e) {
            // ignore
        }
    }

}
