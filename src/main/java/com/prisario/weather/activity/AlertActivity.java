/*
 * Shows one weather alert in full for a city. startAlert shows an interstitial first when given an
 * Activity, and otherwise launches directly, optionally as a new task. The alert and an optional
 * next city travel as intent extras. initView reads them and closes the screen when no alert was
 * passed. On back, the next city's alert is shown through AlertHelper, which chains alerts one
 * screen at a time.
 */
package com.prisario.weather.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.weather.module.alert.AlertHelper;
import app.city.manager.AdHelper;
import app.weather.color.SceneFactory;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.view.CustomToolbarLayout;

import weather.local.weather.forecast.channel.R;

public class AlertActivity extends BaseActivity {
    private Alert alert;
    private String cityName;
    private City nextAlertCity = null;

    /**
     * Passes no next city and no new-task flag, so this path neither chains alerts nor starts a
     * new task.
     */
    public static void start(Activity activity, City city, Alert alert) {
        startAlert(activity, city, alert, null, false);
    }

    /**
     * Only an Activity context can host the interstitial. Any other context launches at once.
     */
    public static void startAlert(Context context, City city, Alert alert, City nextAlertCity, boolean startNewTask) {
        if (context instanceof Activity) {
            AdHelper.showFeaturesInterstitial((Activity) context, true, new Runnable() {
                @Override
                public void run() {
                    startAlertActivity(context, city, alert, nextAlertCity, startNewTask);
                }
            });
        } else {
            startAlertActivity(context, city, alert, nextAlertCity, startNewTask);
        }
    }

    private static void startAlertActivity(Context context, City city, Alert alert, City nextAlertCity, boolean startNewTask) {
        Intent intent = new Intent(context, AlertActivity.class);
        putCityParam(intent, city.getCityKey());
        intent.putExtra("key_alert", alert);
        intent.putExtra("key_next_alert_city", nextAlertCity);
        // A new task is needed to start an activity from a non-Activity context. setFlags replaces
        // any flags already on the intent.
        if (startNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void loadIntentData() {
        if (getIntent() != null) {
            alert = (Alert) getIntent().getSerializableExtra("key_alert");
            // Without a city the name is empty, and the toolbar then shows only the alert heading.
            cityName = city != null ? city.getCityName() : "";
            nextAlertCity = (City) getIntent().getSerializableExtra("key_next_alert_city");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        loadIntentData();
        // Finishing and returning here keeps the code below from reading fields of a null alert.
        if (null == alert) {
            finish();
            return;
        }
        ((CustomToolbarLayout) view.findViewById(R.id.custom_toolbar_layout)).setupBackToolbar(this, getString(R.string.weather_alert)
                + ((TextUtils.isEmpty(cityName) ? "" : " · " + cityName)));

        TextView alertTitle = view.findViewById(R.id.alert_title);
        TextView areaTitle = view.findViewById(R.id.area_title);
        areaTitle.setText(getResources().getString(R.string.area_description) + ":");
        TextView area = view.findViewById(R.id.area);
        TextView startTimeTitle = view.findViewById(R.id.start_time_title);
        startTimeTitle.setText(getResources().getString(R.string.star_time_description) + ":");
        TextView startTime = view.findViewById(R.id.start_time);
        TextView endTimeTitle = view.findViewById(R.id.end_time_title);
        endTimeTitle.setText(getResources().getString(R.string.end_time_description) + ":");
        TextView endTime = view.findViewById(R.id.end_time);
        ImageView alertColor = view.findViewById(R.id.alert_color);
        TextView summary = view.findViewById(R.id.summary);
        TextView description = view.findViewById(R.id.text);
        TextView source = view.findViewById(R.id.source);
        alertTitle.setText(alert.getDescription());
        area.setText(alert.getArea());
        // Start and end times are formatted as a date followed by a time, both using the city.
        startTime.setText(DateUtils.formatDateByUnit(alert.getStartTime(), city) + " " + DateUtils.formatTimeDefault(alert.getStartTime(), city));
        // An end time of 0 means none was given, so both the label and the value are hidden.
        if (alert.getEndTime() == 0) {
            endTime.setVisibility(View.GONE);
            endTimeTitle.setVisibility(View.GONE);
        } else {
            endTime.setText(DateUtils.formatDateByUnit(alert.getEndTime(), city) + " " + DateUtils.formatTimeDefault(alert.getEndTime(), city));
        }
        // The alert's color is built from its separate red, green and blue parts and tints the
        // marker icon.
        alertColor.setColorFilter(Color.rgb(alert.getColorRed(), alert.getColorGreen(), alert.getColorBlue()), PorterDuff.Mode.SRC_IN);
        summary.setText(alert.getSummery());
        description.setText(alert.getText());
        source.setText(alert.getSource());
    }

    @Override
    public int getBackgroundColor() {
        // Uses the color for the city's current weather when a city is known, and otherwise falls
        // back to SceneFactory's current color.
        if (city != null) {
            return SceneFactory.getWeatherTextColor(city.getCurrentWeather());
        } else {
            return SceneFactory.getCurrentTextColor();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert;
    }

    @Override
    public void onBackPressed() {
        // super runs first so this screen closes, then the next city's alert is requested. When no
        // next city was passed, back only closes the screen.
        super.onBackPressed();
        if (nextAlertCity == null){
            return;
        }
        AlertHelper.showAlert(nextAlertCity);
    }
}
