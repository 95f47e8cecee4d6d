/*
 * Abstract card holder that shows current conditions, today's tip and min/max, an AQI badge, the
 * first weather alert and two later forecast days. bind stores the city in the inherited city
 * field and then calls refreshContent (current conditions, or a delayed loading hint),
 * updateContent (daily data, which in turn calls bindDayOneWeather and bindDayTwoWeather),
 * onBindHeader (AQI) and onBindFooter (alerts). Each step reads city, so it must be set first.
 * Clicks are routed by view id to detail screens or a dialog, and some routes depend on
 * ModeChecks.
 */
package app.weather.holder;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.city.manager.CityManager;
import app.ui.dialog.WindDirectionDialog;
import app.weather.icon.IconManager;
import app.weather.icon.WidgetIcons;

import com.prisario.weather.activity.AirQualityDetailsActivity;
import com.prisario.weather.activity.AlertListActivity;
import com.prisario.weather.activity.ChartListActivity;
import com.prisario.weather.activity.CurrentWeatherActivity;
import com.prisario.weather.activity.DaysWeatherActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.AirQuality;
import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.lb.library.ListUtils;
import com.lb.library.executor.BackgroundExecutor;

import weather.local.weather.forecast.channel.R;

public abstract class CurrentWeatherHolder extends WeatherCardHolder {

    /**
     * Made visible only by the delayed task that refreshContent schedules while current weather is
     * missing.
     */
    private final View gettingWeatherDataView;
    private final TextView currentWeatherText;
    private final TextView currentTemperatureText;
    /**
     * Hidden while the "--" placeholder is shown, so no unit appears next to a missing value.
     */
    private final View currentTemperatureUnit;

    private final View aqiBackgroundView;
    private final AppCompatImageView aqiIconView;
    private final TextView aqiTextView;

    private final View tempLayout;
    private final TextView maxTempText;
    private final TextView minTempText;
    private final TextView relativeHumidityText;
    private final TextView windSpeedText;
    private final TextView realFeelTempText;

    private final View weatherTipLayout;
    private final TextView weatherTipText;

    private final View alertLayout;
    private final TextView alertText;

    private final View mainTwoDaysLayout;

    private final TextView dayOneDateText;
    private final TextView dayOneTemperatureText;
    private final View dayOneRainfallLayout;
    private final TextView dayOneRainfallText;
    private final AnimationDrawableView dayOneWeatherIcon;

    private final TextView dayTwoDateText;
    private final TextView dayTwoTemperatureText;
    private final View dayTwoRainfallLayout;
    private final TextView dayTwoRainfallText;
    private final AnimationDrawableView dayTwoWeatherIcon;

    /**
     * currentWeatherText and currentTemperatureText are dereferenced directly here, so every
     * layout used with this holder must contain them.
     */
    public CurrentWeatherHolder(View itemView) {
        super(itemView);
        gettingWeatherDataView = itemView.findViewById(R.id.getting_your_weather_data);
        currentWeatherText = itemView.findViewById(R.id.current_weather);
        currentWeatherText.setOnClickListener(this);
        currentTemperatureText = itemView.findViewById(R.id.current_temperature);
        currentTemperatureText.setOnClickListener(this);
        currentTemperatureUnit = itemView.findViewById(R.id.current_temperature_unit);

        aqiBackgroundView = itemView.findViewById(R.id.aqi_background_view);
        setClickListenerSafe(aqiBackgroundView, this);
        setClickListenerSafe(itemView.findViewById(R.id.aqi_click_view), this);
        aqiIconView = itemView.findViewById(R.id.aqi_icon_view);
        aqiTextView = itemView.findViewById(R.id.aqi_text_view);

        tempLayout = itemView.findViewById(R.id.temp_layout);
        setClickListenerSafe(tempLayout, this);
        maxTempText = itemView.findViewById(R.id.current_max_temp);
        minTempText = itemView.findViewById(R.id.current_min_temp);
        setClickListenerSafe(itemView.findViewById(R.id.current_relative_humidity_click), this);
        relativeHumidityText = itemView.findViewById(R.id.current_relative_humidity);
        setClickListenerSafe(itemView.findViewById(R.id.current_wind_speed_click), this);
        windSpeedText = itemView.findViewById(R.id.current_wind_speed);
        setClickListenerSafe(itemView.findViewById(R.id.current_real_feel_temp_click), this);
        realFeelTempText = itemView.findViewById(R.id.current_real_feel_temp);

        weatherTipLayout = itemView.findViewById(R.id.weather_tip_layout);
        weatherTipText = itemView.findViewById(R.id.weather_tip);

        alertLayout = itemView.findViewById(R.id.layout_alert);
        setClickListenerSafe(alertLayout, this);
        alertText = itemView.findViewById(R.id.alert_text);

        mainTwoDaysLayout = itemView.findViewById(R.id.layout_main_two_days);

        setClickListenerSafe(itemView.findViewById(R.id.layout_day_one), this);
        dayOneDateText = itemView.findViewById(R.id.day_one_date);
        dayOneTemperatureText = itemView.findViewById(R.id.day_one_temperature);
        dayOneRainfallLayout = itemView.findViewById(R.id.layout_day_one_rainfall);
        dayOneRainfallText = itemView.findViewById(R.id.day_one_rainfall);
        dayOneWeatherIcon = itemView.findViewById(R.id.day_one_weather_icon);

        setClickListenerSafe(itemView.findViewById(R.id.layout_day_two), this);
        dayTwoDateText = itemView.findViewById(R.id.day_two_date);
        dayTwoTemperatureText = itemView.findViewById(R.id.day_two_temperature);
        dayTwoRainfallLayout = itemView.findViewById(R.id.layout_day_two_rainfall);
        dayTwoRainfallText = itemView.findViewById(R.id.day_two_rainfall);
        dayTwoWeatherIcon = itemView.findViewById(R.id.day_two_weather_icon);
    }

    /**
     * Builds "weekday(day/month)" and dims only the bracketed part with 0x99 alpha white (about
     * 60% opacity). For a weekday string of length 3, the span runs from index 3 to the end, so
     * the weekday itself keeps the view's own color.
     */
    private SpannableStringBuilder buildDateTitle(OneDayWeather weather) {
        String date = DateUtils.formatWeekday(weather.getDate(), city);
        StringBuilder sb = new StringBuilder(date);
        sb.append("(").append(DateUtils.formatDayMonthSlash(weather.getDate(), city)).append(")");
        SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#99ffffff")), date.length(), sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Returns null both when no city is bound and when the city has no air quality, so callers
     * check only one condition.
     */
    public AirQuality airQuality() {
        return city == null ? null : city.getAirQuality();
    }

    protected void bindDayOneWeather() {
        // Picks the second daily entry, or the last one if the list is shorter. With size 1 this
        // gives 0, and with size 2 or more it gives 1. The list must not be empty, which
        // updateContent checks before calling.
        int position = Math.min(ListUtils.getSize(city.getM10DayWeather()) - 1, 1);
        OneDayWeather oneDayWeather = city.getM10DayWeather().get(position);
        setTextSafe(dayOneDateText, buildDateTitle(oneDayWeather));
        setTextSafe(dayOneTemperatureText, WeatherUnits.getInstance().formatDailyTemperature(oneDayWeather));

        // Uses daytime conditions until the current time passes that day's sunset, and evening
        // conditions afterwards. For a future day whose sunset is still ahead, this always picks
        // daytime.
        BaseWeather weather = System.currentTimeMillis() < oneDayWeather.getSunSet() ? oneDayWeather.getDaytimeWeather() : oneDayWeather.getEveningWeather();
        boolean isSevere = CityManager.getInstance().isSevereWeather(oneDayWeather.getWeatherIcon(), weather.getPrecipitationProbability());
        // INVISIBLE keeps the rainfall row's space, so the date and temperature do not shift
        // between severe and normal days.
        setVisibilitySafe(dayOneRainfallLayout, isSevere ? View.VISIBLE : View.INVISIBLE);
        // Precipitation probability format string
        String format = itemView.getContext().getResources().getString(R.string.precipitation_probability_format);
        setTextSafe(dayOneRainfallText, String.format(format, weather.getPrecipitationProbability()));

        // The icon always comes from the daytime weather, even when the rainfall figure above
        // comes from the evening weather.
        setAnimatedIcon(dayOneWeatherIcon, IconManager.getInstance().getIconForCode(oneDayWeather.getDaytimeWeather().getWeatherIcon()));
    }

    protected void bindDayTwoWeather() {
        // Same lookup as day one, capped at index 2. With exactly 2 entries this gives 1, so both
        // rows show the same day.
        int position = Math.min(ListUtils.getSize(city.getM10DayWeather()) - 1, 2);
        OneDayWeather oneDayWeather = city.getM10DayWeather().get(position);
        setTextSafe(dayTwoDateText, buildDateTitle(oneDayWeather));
        setTextSafe(dayTwoTemperatureText, WeatherUnits.getInstance().formatDailyTemperature(oneDayWeather));

        BaseWeather weather = System.currentTimeMillis() < oneDayWeather.getSunSet() ? oneDayWeather.getDaytimeWeather() : oneDayWeather.getEveningWeather();
        boolean isSevere = CityManager.getInstance().isSevereWeather(oneDayWeather.getWeatherIcon(), weather.getPrecipitationProbability());
        setVisibilitySafe(dayTwoRainfallLayout, isSevere ? View.VISIBLE : View.INVISIBLE);
        // Precipitation probability format string
        String format = itemView.getContext().getResources().getString(R.string.precipitation_probability_format);
        setTextSafe(dayTwoRainfallText, String.format(format, weather.getPrecipitationProbability()));

        setAnimatedIcon(dayTwoWeatherIcon, IconManager.getInstance().getIconForCode(oneDayWeather.getDaytimeWeather().getWeatherIcon()));
    }

    @Override
    public void bind(City city) {
        // city is assigned before the four binding steps because each of them reads it.
        this.city = city;
        refreshContent();
        updateContent();
        onBindHeader();
        onBindFooter();
    }

    @Override
    public void onBindHeader() {
        // An AQI of 0 counts as no data and hides the badge, just like a null air-quality object.
        if (airQuality() == null || airQuality().getAqi() == 0) {
            setVisibilitySafe(aqiBackgroundView, View.INVISIBLE);
        } else {
            setVisibilitySafe(aqiBackgroundView, View.VISIBLE);
            BackgroundUtils.setRoundBackground(city, aqiBackgroundView);
            aqiTextView.setText(itemView.getContext().getString(R.string.number_format, airQuality().getAqi()));
            aqiTextView.setSelected(true);
            aqiIconView.setImageResource(WidgetIcons.getAqiIcon(airQuality().getAqi()));
        }
    }

    @Override
    public void onBindFooter() {
        super.onBindFooter();
        // Only the first alert's description is shown. GONE, unlike the INVISIBLE used elsewhere,
        // removes the row's space when there are no alerts.
        if (city != null && ListUtils.getSize(city.getAlerts()) > 0) {
            setVisibilitySafe(alertLayout, View.VISIBLE);
            setTextSafe(alertText, city.getAlerts().get(0).getDescription());
        } else {
            setVisibilitySafe(alertLayout, View.GONE);
        }
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        // While current weather is missing, the two-day panel is removed and a hint task is
        // scheduled to run after 1000 ms.
        if (city == null || city.getCurrentWeather() == null) {
            setVisibilitySafe(mainTwoDaysLayout, View.GONE);
            // Show the loading hint only if weather data is still missing after a second
            BackgroundExecutor.executeDelayed("ShowGettingWeatherHint" + hashCode(), new Runnable() {
                @Override
                public void run() {
                    currentTemperatureText.setText("--");
                    setVisibilitySafe(currentTemperatureUnit, View.GONE);
                    gettingWeatherDataView.setVisibility(View.VISIBLE);
                }
            }, 1000);
        } else {
            BackgroundExecutor.cancel("ShowGettingWeatherHint" + hashCode());
            // Hides the hint directly as well, because the delayed task may already have run and
            // shown it.
            gettingWeatherDataView.setVisibility(View.GONE);

            CurrentWeather currentWeather = city.getCurrentWeather();
            // In mode one, the converted temperature is rounded to a bare number: for example,
            // 21.6 becomes "22". Other modes use formatTemperature with false as the second
            // argument.
            String temperatureText = ModeChecks.isModeOne() ? String.valueOf(Math.round(WeatherUnits.getInstance().convertTemperature(currentWeather.getTemperature()))) : WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false);
            currentTemperatureText.setText(temperatureText);
            setVisibilitySafe(currentTemperatureUnit, View.VISIBLE);
            currentWeatherText.setText(currentWeather.getWeatherPhrase());

            String format = itemView.getContext().getResources().getString(R.string.percent_format);
            setTextSafe(relativeHumidityText, String.format(format, currentWeather.getRelativeHumidity()));

            // Wind text is the formatted speed, a space, then the direction name.
            String windSpeedText = WeatherUnits.getInstance().formatWindSpeed(currentWeather.getWindSpeed(), true) + " " + currentWeather.getWindDirectionName();
            setTextSafe(this.windSpeedText, windSpeedText);
            setTextSafe(realFeelTempText, WeatherUnits.getInstance().formatTemperature(currentWeather.getFeelTemperature(), false));

            BackgroundUtils.setRoundBackground(city, tempLayout);
            BackgroundUtils.setAlertBackground(city, alertLayout);
            setVisibilitySafe(mainTwoDaysLayout, View.VISIBLE);
            BackgroundUtils.setModuleColorBackground(city, mainTwoDaysLayout);
        }
    }

    @Override
    public void updateContent() {
        // With no city or an empty daily list, nothing here runs, so the tip, min/max and two-day
        // views keep what they showed before.
        if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
            // The first daily entry supplies the tip and the max/min temperatures. The later
            // entries feed the two day rows through bindDayOneWeather and bindDayTwoWeather.
            final OneDayWeather oneDayWeather = city.getM10DayWeather().get(0);

            // An empty or null tip hides its layout with INVISIBLE, keeping the space reserved.
            if (TextUtils.isEmpty(oneDayWeather.getWeatherTip())) {
                setVisibilitySafe(weatherTipLayout, View.INVISIBLE);
            } else {
                setVisibilitySafe(weatherTipLayout, View.VISIBLE);
                setTextSafe(weatherTipText, oneDayWeather.getWeatherTip());
            }
            setVisibilitySafe(tempLayout, View.VISIBLE);
            maxTempText.setText(WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMaxTemperature(), false));
            minTempText.setText(WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMinTemperature(), false));

            bindDayOneWeather();
            bindDayTwoWeather();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.current_temperature || vId == R.id.current_weather) {
            CurrentWeatherActivity.start((BaseActivity) itemView.getContext(), city);
        } else if (vId == R.id.temp_layout) {
            int currentMode = ModeChecks.currentMode();
            // Modes 1, 3, 4 and 5 open the wind direction dialog, and every other mode opens the
            // current weather screen instead.
            if (currentMode == 1 || currentMode == 3 || currentMode == 4 || currentMode == 5) {
                new WindDirectionDialog(itemView.getContext(), city).show();
            } else {
                CurrentWeatherActivity.start((BaseActivity) itemView.getContext(), city);
            }
        } else if (vId == R.id.aqi_background_view) {
            // The badge opens AQI details only after a successful load. The separate
            // aqi_click_view route below checks only for mode six.
            if (airQuality() != null && airQuality().isLoadSuccessful()) {
                AirQualityDetailsActivity.start((BaseActivity) itemView.getContext(), city);
            }
        } else if (vId == R.id.layout_alert) {
            if (city != null) {
                AlertListActivity.start((BaseActivity) itemView.getContext(), city);
            }
        } else if (vId == R.id.layout_day_one) {
            if (city != null) {
                // Uses the same index formula as bindDayOneWeather, so the detail screen opens on
                // the day the row shows. With an empty list this passes -1.
                int position = Math.min(ListUtils.getSize(city.getM10DayWeather()) - 1, 1);
                DaysWeatherActivity.start((BaseActivity) itemView.getContext(), city, position, false);
            }
        } else if (vId == R.id.layout_day_two) {
            if (city != null) {
                // Mirrors bindDayTwoWeather's index, capped at 2.
                int position = Math.min(ListUtils.getSize(city.getM10DayWeather()) - 1, 2);
                DaysWeatherActivity.start((BaseActivity) itemView.getContext(), city, position, false);
            }
        } else if (vId == R.id.current_real_feel_temp_click) {
            // The three chart routes and the extra AQI route act only in mode six. In other modes
            // these taps do nothing.
            if (ModeChecks.isModeSix()) {
                ChartListActivity.start((Activity) itemView.getContext(), city, "chart_real_feel_temp");
            }
        } else if (vId == R.id.current_wind_speed_click) {
            if (ModeChecks.isModeSix()) {
                ChartListActivity.start((Activity) itemView.getContext(), city, "chart_wind");
            }
        } else if (vId == R.id.current_relative_humidity_click) {
            if (ModeChecks.isModeSix()) {
                ChartListActivity.start((Activity) itemView.getContext(), city, "chart_humidity");
            }
        } else if (vId == R.id.aqi_click_view) {
            if (ModeChecks.isModeSix()) {
                AirQualityDetailsActivity.start((BaseActivity) itemView.getContext(), city);
            }
        }
    }

    /**
     * Empty overrides: this card shows no city name or title tip.
     */
    @Override
    public void bindCityName() {
    }

    @Override
    public void bindTitleTip() {
    }
}
